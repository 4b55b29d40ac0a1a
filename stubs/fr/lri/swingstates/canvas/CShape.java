// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.canvas;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A shape of a Canvas: local geometry plus a translation that adds to its parent's, so moving a
 * parent moves its descendants, and a child attached to a moved parent moves with it. All getters
 * and translateTo work in canvas coordinates; translateTo places the reference point, a fraction
 * of the bounds (the centre by default). Constructors call nothing a subclass can override.
 */
public abstract class CShape implements CElement {
	protected Canvas canvas;

	/** The canvas whose display list holds this shape, null while off it. */
	Canvas owner;
	Paint fill = Color.WHITE;
	boolean outlined = true;
	boolean drawable = true;
	boolean pickable = true;
	Stroke stroke = new BasicStroke(1);
	final Set<String> tagNames = new LinkedHashSet<>();
	private float fillAlpha = 1, outlineAlpha = 1;
	private double tx, ty, refX = 0.5, refY = 0.5;
	private CShape parent, clip;
	private final List<CShape> children = new ArrayList<>();

	/** The geometry before translation. */
	abstract Shape local();

	/** setBoundingBox: fits the local geometry to the box. */
	void fit(double x, double y, double w, double h) {
		((RectangularShape) local()).setFrame(x, y, w, h);
	}

	private double offX() {
		return parent == null ? tx : tx + parent.offX();
	}

	private double offY() {
		return parent == null ? ty : ty + parent.offY();
	}

	Shape outline() {
		return AffineTransform.getTranslateInstance(offX(), offY()).createTransformedShape(local());
	}

	Rectangle2D bounds() {
		Rectangle2D b = local().getBounds2D();
		return new Rectangle2D.Double(b.getX() + offX(), b.getY() + offY(), b.getWidth(), b.getHeight());
	}

	boolean hits(Point2D p) {
		return outline().contains(p);
	}

	void changed() {
		Canvas c = owner != null ? owner : canvas;
		if (c != null) {
			c.repaint();
		}
	}

	/** Paints on a copy of g, clipped to the clip shape's current outline if there is one. */
	void draw(Graphics2D g0) {
		Graphics2D g = (Graphics2D) g0.create();
		if (clip != null) {
			g.clip(clip.outline());
		}
		paint(g);
		g.dispose();
	}

	void paint(Graphics2D g) {
		Shape s = outline();
		if (fill != null) {
			useFill(g);
			g.fill(s);
		}
		if (outlined) {
			useOutline(g);
			g.draw(s);
		}
	}

	void useFill(Graphics2D g) {
		g.setComposite(alpha(fillAlpha));
		g.setPaint(fill);
	}

	void useOutline(Graphics2D g) {
		g.setComposite(alpha(outlineAlpha));
		g.setPaint(Color.BLACK);
		g.setStroke(stroke);
	}

	private static AlphaComposite alpha(float a) {
		return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, a)));
	}

	// paint -----------------------------------------------------------------
	public CElement setOutlined(boolean outlined) {
		this.outlined = outlined;
		changed();
		return this;
	}

	public CElement setStroke(Stroke stroke) {
		this.stroke = stroke;
		changed();
		return this;
	}

	public CElement setFillPaint(Paint paint) {
		fill = paint;
		changed();
		return this;
	}

	/** Alpha from 0 (invisible) to 1 (opaque). */
	public CElement setTransparencyFill(float alpha) {
		fillAlpha = alpha;
		changed();
		return this;
	}

	public CElement setTransparencyOutline(float alpha) {
		outlineAlpha = alpha;
		changed();
		return this;
	}

	/** An undrawn shape is still picked if pickable. */
	public CElement setDrawable(boolean drawable) {
		this.drawable = drawable;
		changed();
		return this;
	}

	public boolean isDrawable() {
		return drawable;
	}

	public CElement setPickable(boolean pickable) {
		this.pickable = pickable;
		return this;
	}

	public CElement setClip(CShape clip) {
		this.clip = clip;
		changed();
		return this;
	}

	// z-order: no effect unless the shapes are on the same canvas ----------
	public CElement aboveAll() {
		return restack(-1, null);
	}

	public CElement belowAll() {
		return restack(0, null);
	}

	public CElement above(CShape shape) {
		return restack(0, shape);
	}

	private CElement restack(int at, CShape over) {
		if (owner == null || over == this || (over != null && over.owner != owner)) {
			return this;
		}
		List<CShape> list = owner.shapes;
		list.remove(Canvas.indexOf(list, this));
		list.add(over != null ? Canvas.indexOf(list, over) + 1 : at < 0 ? list.size() : at, this);
		changed();
		return this;
	}

	// geometry --------------------------------------------------------------
	public CElement translateBy(double dx, double dy) {
		tx += dx;
		ty += dy;
		changed();
		return this;
	}

	/** Puts the reference point at canvas (x, y), through translateBy. */
	public CElement translateTo(double x, double y) {
		Rectangle2D b = bounds();
		return translateBy(x - (b.getX() + refX * b.getWidth()), y - (b.getY() + refY * b.getHeight()));
	}

	/** (0, 0) is the top-left corner of the bounds, (1, 1) the bottom-right one. */
	public CElement setReferencePoint(double fx, double fy) {
		refX = fx;
		refY = fy;
		return this;
	}

	/** Sets the local geometry; the translation stays. */
	public CElement setBoundingBox(double x, double y, double w, double h) {
		fit(x, y, w, h);
		changed();
		return this;
	}

	public double getTranslateX() {
		return tx;
	}

	public double getTranslateY() {
		return ty;
	}

	public double getMinX() {
		return bounds().getMinX();
	}

	public double getMinY() {
		return bounds().getMinY();
	}

	public double getMaxX() {
		return bounds().getMaxX();
	}

	public double getMaxY() {
		return bounds().getMaxY();
	}

	public double getCenterX() {
		return bounds().getCenterX();
	}

	public double getCenterY() {
		return bounds().getCenterY();
	}

	public double getWidth() {
		return bounds().getWidth();
	}

	public double getHeight() {
		return bounds().getHeight();
	}

	// hierarchy -------------------------------------------------------------
	/** Returns this shape, the parent, so that calls chain. */
	public CShape addChild(CShape child) {
		child.attach(this);
		return this;
	}

	public CElement setParent(CShape parent) {
		attach(parent);
		return this;
	}

	private void attach(CShape p) {
		if (parent != null) {
			parent.children.remove(Canvas.indexOf(parent.children, this));
		}
		parent = p;
		if (p != null) {
			p.children.add(this);
		}
		changed();
	}

	public CShape getParent() {
		return parent;
	}

	public List<CShape> getChildren() {
		return new ArrayList<>(children);
	}

	// tags ------------------------------------------------------------------
	public CElement addTag(String name) {
		tagNames.add(name);
		return this;
	}

	public CElement addTag(CTag tag) {
		tag.add(this);
		return this;
	}

	public CElement removeTag(String name) {
		tagNames.remove(name);
		return this;
	}

	public CElement removeTag(CTag tag) {
		tag.drop(this);
		return this;
	}

	public boolean hasTag(CTag tag) {
		return tag.has(this);
	}

	/** Takes the shape off its canvas; does nothing if it is not on one. */
	public CShape remove() {
		if (owner != null) {
			Canvas c = owner;
			c.shapes.remove(Canvas.indexOf(c.shapes, this));
			owner = null;
			c.repaint();
		}
		return this;
	}
}
