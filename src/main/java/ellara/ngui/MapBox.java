package ellara.ngui;

import fr.lri.swingstates.canvas.CElement;
import fr.lri.swingstates.canvas.CPolyLine;
import fr.lri.swingstates.canvas.CRectangle;
import fr.lri.swingstates.canvas.CShape;
import fr.lri.swingstates.canvas.CText;
import fr.lri.swingstates.canvas.Canvas;

import java.awt.BasicStroke;
import java.awt.Color;

import javax.swing.JOptionPane;

import ellara.SxMap;

/**
 * One row of a BindBox for one SxMap: the map's key and its value ("key = 2.5") or its link
 * ("key -> x"), in red while the model flags the map. A linked row draws its link to the
 * connector of its ParamBox: along the param's lane, then across to the row.
 */
public class MapBox extends CRectangle implements Highlight {
	// fills that tell label params from symbol params
	public static final Color labelcolor = new Color(204, 255, 204);
	public static final Color symbolmapcolor = new Color(204, 229, 255);
	// as wide as a BindBox
	private static final int WIDTH = 240;
	/**
	 * Inset of the text from the box's top-left corner, in pixels.
	 */
	private static final int GAP = 3;
	private static final BasicStroke HIGHLIGHT_STROKE = new BasicStroke(2);
	private static final BasicStroke DEFAULT_STROKE = new BasicStroke(1);

	private SxMap _map;
	private CText _text;
	private CPolyLine _link;
	private ParamBox _parambox;

	public MapBox(Canvas canvas, SxMap map) {
		super(0, 0, WIDTH, BindBox.HEIGHT);
		_map = map;
		canvas.addShape(this);
		setOutlined(true);

		_text = canvas.newText(GAP, GAP, "");
		_text.setPickable(false);
		// Clipped to the box so a long key or value is cut at the box's edge.
		_text.setClip(this);
		addChild(_text);

		// The link is no child of the box, so remove and highlight handle it by hand; it stays
		// hidden until drawLink has a ParamBox to reach.
		_link = canvas.newPolyLine();
		_link.setPickable(false);
		_link.setDrawable(false);

		addTag("mapbox");
		addTag("highlightableItem");
		addTag("movableItem");
		update();
	}

	public SxMap getMap() {
		return _map;
	}

	/**
	 * Shows the map's current value or link, and draws or hides the link.
	 */
	public void update() {
		String sep = _map.isASymbolMap() ? " -> " : " = ";
		_text.setText(_map.getKey() + sep + _map.getValue());
		_text.setFillPaint(_map.isWarning() ? Color.RED : Color.BLACK);
		setFillPaint(_map.isALabel() ? labelcolor : symbolmapcolor);
		drawLink();
	}

	/**
	 * Asks for the literal value; the map checks it against the template param's type. A
	 * cancelled dialog keeps the current value, which is still written to the map.
	 */
	public void editValue() {
		String value = JOptionPane.showInputDialog("Value of " + _map.getKey() + ":", _map.getValue());
		_map.setValue(value != null ? value.trim() : _map.getValue());
		update();
	}

	public void setParamBox(ParamBox parambox) {
		_parambox = parambox;
	}

	public void unsetParamBox() {
		_parambox = null;
	}

	public void drawLink() {
		// Nothing to draw without a ParamBox, for a label map, or for a link that maps to nothing.
		if (_parambox == null || !_map.isASymbolMap() || _map.isUnmappedLink()) {
			_link.setDrawable(false);
			return;
		}
		CPolyLine connector = _parambox.getConnector();
		// The lane is the connector's right edge: the link runs along it from the connector's
		// middle to the row's height, then across to the row's left edge.
		double lane = connector.getMaxX();
		_link.reset(lane, connector.getCenterY());
		_link.lineTo(lane, getCenterY());
		_link.lineTo(getMinX(), getCenterY());
		_link.setDrawable(true);
		// Sent below all shapes so the link never covers a box it passes.
		_link.belowAll();
	}

	@Override
	public CElement translateBy(double dx, double dy) {
		super.translateBy(dx, dy);
		// Redrawn after each move so the link keeps ending at the row.
		drawLink();
		return this;
	}

	@Override
	public CElement setTransparencyFill(float alpha) {
		super.setTransparencyFill(alpha);
		_text.setTransparencyFill(alpha);
		return this;
	}

	@Override
	public CElement aboveAll() {
		super.aboveAll();
		_text.aboveAll();
		return this;
	}

	@Override
	public void highlight(boolean on) {
		setStroke(on ? HIGHLIGHT_STROKE : DEFAULT_STROKE);
		_link.setStroke(on ? HIGHLIGHT_STROKE : DEFAULT_STROKE);
	}

	@Override
	public CShape remove() {
		// Text and link are removed before the box itself, so none of them is left on the canvas.
		_text.remove();
		_link.remove();
		super.remove();
		return this;
	}
}
