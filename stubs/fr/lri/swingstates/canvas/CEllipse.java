// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.canvas;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class CEllipse extends CShape {
	private final Ellipse2D frame;

	public CEllipse(double x, double y, double w, double h) {
		frame = new Ellipse2D.Double(x, y, w, h);
	}

	@Override
	Shape local() {
		return frame;
	}
}
