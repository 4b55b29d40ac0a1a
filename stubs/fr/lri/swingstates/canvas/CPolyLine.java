// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.canvas;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An open line through local points. It is never filled and is picked only on its stroke, so it
 * does not swallow clicks on the area it encloses.
 */
public class CPolyLine extends CShape {
	private final Path2D.Double path = new Path2D.Double();

	/** Forgets all points and starts again at (x, y). */
	public CPolyLine reset(double x, double y) {
		path.reset();
		path.moveTo(x, y);
		changed();
		return this;
	}

	public CPolyLine lineTo(double x, double y) {
		if (path.getCurrentPoint() == null) {
			path.moveTo(x, y);
		} else {
			path.lineTo(x, y);
		}
		changed();
		return this;
	}

	@Override
	Shape local() {
		return path;
	}

	@Override
	void fit(double x, double y, double w, double h) {
		Rectangle2D b = path.getBounds2D();
		AffineTransform t = AffineTransform.getTranslateInstance(x, y);
		t.scale(b.getWidth() == 0 ? 1 : w / b.getWidth(), b.getHeight() == 0 ? 1 : h / b.getHeight());
		t.translate(-b.getX(), -b.getY());
		path.transform(t);
	}

	@Override
	boolean hits(Point2D p) {
		return stroke.createStrokedShape(outline()).contains(p);
	}

	@Override
	void paint(Graphics2D g) {
		if (outlined) {
			useOutline(g);
			g.draw(outline());
		}
	}
}
