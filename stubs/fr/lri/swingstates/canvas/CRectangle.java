// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.canvas;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;

public class CRectangle extends CShape {
	private final RectangularShape frame;

	public CRectangle(double x, double y, double w, double h) {
		frame = new Rectangle2D.Double(x, y, w, h);
	}

	/** A rectangle whose corners are rounded with arcs of the given width and height. */
	public CRectangle(double x, double y, double w, double h, double arcw, double arch) {
		frame = new RoundRectangle2D.Double(x, y, w, h, arcw, arch);
	}

	@Override
	Shape local() {
		return frame;
	}
}
