/*
 * A 10x10 circle with a transparent fill, added to the canvas and tagged "connector", that keeps a
 * reference to its GLocation so the location can be reached from the shape.
 */
package ellara.ngui;

import fr.lri.swingstates.canvas.CEllipse;
import fr.lri.swingstates.canvas.CShape;
import fr.lri.swingstates.canvas.Canvas;

class GConnector extends CEllipse {

	private static final int SIZE = 10;
	GLocation _glocation;

	public GConnector(Canvas c, GLocation glocation) {
		super(0, 0, SIZE, SIZE);
		setTransparencyFill(0);
		_glocation = glocation;

		c.addShape(this);
		addTag("connector");
	}

	@Override
	public CShape remove() {
		// The shape leaves the canvas, and then its "connector" tag is dropped.
		super.remove();
		removeTag("connector");

		return this;
	}

	public GLocation getGLocation() {
		return _glocation;
	}

}
