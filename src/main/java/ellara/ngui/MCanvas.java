package ellara.ngui;

import fr.lri.swingstates.canvas.CShape;
import fr.lri.swingstates.canvas.Canvas;

import java.awt.geom.Point2D;

/**
 * The canvas both component panels draw on.
 */
public class MCanvas extends Canvas {

	/**
	 * The item a press at p selects: the top-most pickable shape, or its nearest GItem ancestor
	 * (a text, connector or handle belongs to the item it is a child of), through that item's
	 * selection tag. Null when the press hits no item.
	 */
	GItem itemAt(Point2D p) {
		// pick only returns pickable shapes, so texts and lines set unpickable are never hit here.
		CShape shape = pick(p);
		while (shape != null && !(shape instanceof GItem))
			shape = shape.getParent();
		if (shape == null)
			return null;
		// The selection tag may name another item, which is how a press on a label selects its
		// transition.
		return ((GItem) shape).tagSelectItem.getItem();
	}
}
