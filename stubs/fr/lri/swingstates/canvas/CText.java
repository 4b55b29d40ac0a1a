// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.canvas;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * One line of text whose bounds are the text's own, top-left at the given point. The glyphs are
 * always painted, in the fill paint (black by default); outlining adds a frame (off by default).
 */
public class CText extends CShape {
	private static final FontRenderContext FRC = new FontRenderContext(null, false, false);
	private final Rectangle2D.Double box = new Rectangle2D.Double();
	private final Font font;
	private String text;
	private float ascent;

	CText(double x, double y, String text, Font font) {
		this.font = font;
		box.x = x;
		box.y = y;
		fill = Color.BLACK;
		outlined = false;
		measure(text);
	}

	private void measure(String t) {
		text = t == null ? "" : t;
		LineMetrics m = font.getLineMetrics(text, FRC);
		ascent = m.getAscent();
		box.width = font.getStringBounds(text, FRC).getWidth();
		box.height = m.getHeight();
	}

	public CText setText(String text) {
		measure(text);
		changed();
		return this;
	}

	@Override
	Shape local() {
		return box;
	}

	/** Text keeps its size: only the top-left corner moves. */
	@Override
	void fit(double x, double y, double w, double h) {
		box.x = x;
		box.y = y;
	}

	@Override
	void paint(Graphics2D g) {
		Rectangle2D b = bounds();
		useFill(g);
		g.setFont(font);
		g.drawString(text, (float) b.getX(), (float) (b.getY() + ascent));
		if (outlined) {
			useOutline(g);
			g.draw(b);
		}
	}
}
