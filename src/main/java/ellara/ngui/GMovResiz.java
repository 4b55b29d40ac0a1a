package ellara.ngui;

import fr.lri.swingstates.canvas.CRectangle;
import fr.lri.swingstates.canvas.Canvas;

import java.awt.Color;
import java.awt.geom.Point2D;

import ellara.SxComponent;
import ellara.SxDimension;
import ellara.SxElementMovResiz;
import ellara.SxPosition;

/**
 * An item the user moves and resizes: its stored position is its centre, and every move or resize
 * is written back to its element. Its resize handle, a small square in the bottom-right corner,
 * is in the default handle tag, which is shown and pickable only while the item is selected.
 * The reference point stays the centre.
 */
public abstract class GMovResiz extends GItem implements Highlight {
	private static final Color FILL_COLOR = Color.WHITE;
	private static final Color HIGHLIGHT_FILL_COLOR = new Color(255, 204, 255);
	private static final double HANDLE_SIZE = 8;
	// the smallest size of both locations and labels (WIDTH_MIN, HEIGHT_MIN)
	private static final double SIZE_MIN = 50;

	private SxElementMovResiz _element;
	// a location's default size; labels set their own
	private double _widthDefault = GLocation.WIDTH_DEFAULT;
	private double _heightDefault = GLocation.HEIGHT_DEFAULT;
	private Color _highlightFillColor = HIGHLIGHT_FILL_COLOR;
	private CRectangle _resizeHandle;

	public GMovResiz(Canvas canvas, SxElementMovResiz element) {
		super(canvas);
		_element = element;
		canvas.addShape(this);
		setFillPaint(FILL_COLOR);
		setOutlined(true);

		_resizeHandle = canvas.newRectangle(0, 0, HANDLE_SIZE, HANDLE_SIZE);
		// The reference point is the handle's bottom-right, so translateTo puts that corner on the
		// item's bottom-right and the square sits inside the item.
		_resizeHandle.setReferencePoint(1, 1);
		_resizeHandle.setFillPaint(Color.DARK_GRAY);
		addChild(_resizeHandle);
		_resizeHandle.addTag("resizeHandle");
		_resizeHandle.addTag(defaultHandle);
		// Hidden until select shows the handle tag.
		_resizeHandle.setDrawable(false);
		_resizeHandle.setPickable(false);

		addTag("movableItem");
		addTag("highlightableItem");
		addTag(tagSelectItem);
	}

	public void setWidthDefault(double width) {
		_widthDefault = width;
	}

	public void setHeightDefault(double height) {
		_heightDefault = height;
	}

	public void setHighlightFillColor(Color color) {
		_highlightFillColor = color;
	}

	/**
	 * Places the item from its element's stored position (the centre) and size, or the default
	 * size when none is stored.
	 */
	public void initPosition() {
		SxPosition position = _element.getPosition();
		SxDimension dimension = _element.getDimension();
		// Both sides come from the stored dimension, or both from the defaults; unlike
		// initPosition(x, y), the defaults are not stored. The element must hold a position.
		double w = dimension != null ? dimension.getWidth() : _widthDefault;
		double h = dimension != null ? dimension.getHeight() : _heightDefault;
		place(position.getX(), position.getY(), w, h);
	}

	/**
	 * Places the item at the default size, centred on (x, y), and stores both.
	 */
	public void initPosition(double x, double y) {
		place(x, y, _widthDefault, _heightDefault);
		_element.setDimension(_widthDefault, _heightDefault);
	}

	public void initPosition(Point2D centre) {
		initPosition(centre.getX(), centre.getY());
	}

	// sets the size with the top-left kept, then centres the item on (x, y)
	private void place(double x, double y, double w, double h) {
		setBoundingBox(0, 0, w, h);
		// The reference point is the centre, so the item ends up centred on (x, y).
		translateTo(x, y);
		placeHandle();
	}

	private void placeHandle() {
		_resizeHandle.translateTo(getMaxX(), getMaxY());
	}

	@Override
	public GMovResiz translateBy(double dx, double dy) {
		super.translateBy(dx, dy);
		// Every move, including the re-centring in mirrorResizeTo, writes the centre back to the
		// element.
		_element.setPosition(getCenterX(), getCenterY());
		return this;
	}

	/**
	 * Resizes with the top-left corner kept.
	 */
	public void resizeTo(double width, double height) {
		// A side below SIZE_MIN is raised to it. Example: resizeTo(30, 80) gives 50 by 80.
		setBoundingBox(0, 0, Math.max(SIZE_MIN, width), Math.max(SIZE_MIN, height));
		placeHandle();
		store();
	}

	/**
	 * Resizes by twice (dWidth, dHeight) with the centre kept, so a corner dragged by (dx, dy)
	 * follows the pointer and the opposite corner mirrors it.
	 */
	public void mirrorResizeTo(double dWidth, double dHeight) {
		double cx = getCenterX();
		double cy = getCenterY();
		// Example: a 100 by 60 item with (10, -20) becomes 120 by 20, raised to 120 by 50.
		setBoundingBox(0, 0, Math.max(SIZE_MIN, getWidth() + 2 * dWidth), Math.max(SIZE_MIN, getHeight() + 2 * dHeight));
		// setBoundingBox keeps the top-left corner, which moved the centre; this moves it back to
		// (cx, cy).
		translateBy(cx - getCenterX(), cy - getCenterY());
		placeHandle();
		store();
	}

	private void store() {
		_element.setPosition(getCenterX(), getCenterY());
		_element.setDimension(getWidth(), getHeight());
	}

	@Override
	public void highlight(boolean on) {
		setFillPaint(on ? _highlightFillColor : FILL_COLOR);
	}

	@Override
	public void select() {
		setStroke(SELECTED_BASICSTROCKE);
		defaultHandle.setDrawable(true).setPickable(true);
	}

	@Override
	public void deselect() {
		setStroke(UNSELECTED_BASICSTROCKE);
		defaultHandle.setDrawable(false).setPickable(false);
	}

	/**
	 * Removes the shapes; the model element is the caller's.
	 */
	@Override
	public void deleteItem(SxComponent sxcomponent) {
		_resizeHandle.remove();
		remove();
	}
}
