package ellara.ngui;

import fr.lri.swingstates.canvas.CElement;
import fr.lri.swingstates.canvas.CRectangle;
import fr.lri.swingstates.canvas.CShape;
import fr.lri.swingstates.canvas.CText;
import fr.lri.swingstates.canvas.Canvas;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

/**
 * An undrawn box holding a text, one line per text line, clipped to the box. Its reference point
 * is the top-left corner. It lets presses through to the item it belongs to.
 */
public class GRectText extends CRectangle {
	private static final FontRenderContext FRC = new FontRenderContext(null, false, false);
	private static final Color TEXT_COLOR = Color.BLACK;

	private Canvas _canvas;
	private Font _font;
	private double _lineHeight;
	private Color _highlightColor = TEXT_COLOR;
	private boolean _highlighted = false;
	private float _alpha = 1;
	private List<CText> _lines = new ArrayList<CText>();

	public GRectText(Canvas canvas, double width, double height, Font font) {
		super(0, 0, width, height);
		_canvas = canvas;
		_font = font;
		// One height for every line, taken from the font's bounds of a sample text.
		_lineHeight = font.getStringBounds("Ugly", FRC).getHeight();
		canvas.addShape(this);
		// A top-left reference point lets setText place the lines from getMinX and getMinY.
		setReferencePoint(0, 0);
		setDrawable(false);
		setPickable(false);
	}

	public void setHighlightColor(Color color) {
		_highlightColor = color;
	}

	/**
	 * The lines are made again at the box's current top-left corner; they move with the box as
	 * its children.
	 */
	public void setText(String text) {
		// The old lines go first, so repeated calls do not stack text.
		for (CText line : _lines)
			line.remove();
		_lines.clear();
		// Empty text leaves no lines, so getHeightSize gives 0.
		if (text.length() == 0)
			return;
		double y = getMinY();
		// Limit -1 keeps trailing empty lines: "a\n" gives two lines, and the height counts the
		// blank one.
		for (String s : text.split("\n", -1)) {
			CText line = _canvas.newText(0, 0, s, _font);
			line.setPickable(false);
			line.setClip(this);
			// New lines take the current transparency, so a fade set earlier still applies to
			// them.
			line.setTransparencyFill(_alpha);
			addChild(line);
			line.setReferencePoint(0, 0);
			line.translateTo(getMinX(), y);
			_lines.add(line);
			y += _lineHeight;
		}
		paintLines();
	}

	/**
	 * The height the text needs, 0 when there is none.
	 */
	public double getHeightSize() {
		// Example: three lines of height 15 give 45.
		return _lines.size() * _lineHeight;
	}

	public void highlight(boolean on) {
		_highlighted = on;
		paintLines();
	}

	private void paintLines() {
		for (CText line : _lines)
			line.setFillPaint(_highlighted ? _highlightColor : TEXT_COLOR);
	}

	@Override
	public CElement setTransparencyFill(float alpha) {
		_alpha = alpha;
		super.setTransparencyFill(alpha);
		for (CText line : _lines)
			line.setTransparencyFill(alpha);
		return this;
	}

	@Override
	public CElement aboveAll() {
		super.aboveAll();
		for (CText line : _lines)
			line.aboveAll();
		return this;
	}

	@Override
	public CShape remove() {
		for (CText line : _lines)
			line.remove();
		super.remove();
		return this;
	}
}
