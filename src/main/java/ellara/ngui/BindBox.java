/*
 * Draws one SxBind on a SwingStates canvas as a box. The box has an outlined background, a title
 * strip showing the bind's "as" name, an italic "is a <template>" label in the lower right corner,
 * and one MapBox per mapped index stacked below it. The constructor builds the shapes, then the
 * map boxes, then registers a listener on the bind. A BIND_UPDATED event rebuilds text, map boxes
 * and links, while a map compatibility event only redraws links. Moving the box redraws map links,
 * and remove() tears down all shapes and unregisters the listener.
 */
package ellara.ngui;

import fr.lri.swingstates.canvas.CElement;
import fr.lri.swingstates.canvas.CRectangle;
import fr.lri.swingstates.canvas.CShape;
import fr.lri.swingstates.canvas.CText;
import fr.lri.swingstates.canvas.Canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import ellara.SxBind;
import ellara.SxMap;
import ellara.SxParam;
import ellara.event.SxBindEvent;
import ellara.event.SxBindEventAdapter;

import utils.Utility;

public class BindBox extends CRectangle implements Highlight {
	/**
	 * Height of the title strip that holds the "as" text.
	 */
	public static final int HEIGHT = 20;
	public static final int GAP = 3;
	static final Color BACKGROUND_COLOR = new Color(255, 255, 229);
	static final Font TEMPLATE_FONT = new Font("verdana", Font.ITALIC, 10);
	private SxBind _bind;
	private PanelNetworkComponent _pnetwork;
	private CRectangle _background;
	private CRectangle _ras;
	private CText _as;
	private CText _template;
	/**
	 * Map boxes in stacking order; each box's offset below this box depends on its place in this
	 * list.
	 */
	private List<MapBox> _mapboxs = new ArrayList<>();
	/**
	 * Kept so that remove() can unregister the same listener instance.
	 */
	private SxBindEventAdapter _bindListener;

	public BindBox(Canvas canvas, SxBind bind, PanelNetworkComponent pnetwork) {
		super(0, 0, 240, 40);

		// The canvas must be set before init(), which creates every child shape on it.
		this.canvas = canvas;
		_bind = bind;
		_pnetwork = pnetwork;

		init();

		addTag("bindbox");
		addTag("highlightableItem");

		// Map boxes are built after init() because addMapBox positions them from this box's
		// bounds; the listener is registered last, so events only reach a fully built box.
		setMapbox();
		setListener();
	}

	private void setListener() {
		assert _bind != null;
		_bindListener = new SxBindEventAdapter() {

			@Override
			public void bindUpdated(SxBindEvent e) {
				Utility.printEvent(
						e,
						new StringBuilder("in component '")
								.append(_bind.getNetwork().getId())
								.append("', bindbox '")
								.append(getSxbind().getAs())
								.append("' received event 'BIND_UPDATED' from bind '")
								.append(e.bind().getAs()).append("'").toString());
				// A general update rebuilds everything, map boxes included.
				update();
			}

			@Override
			public void bindMapCompatibilityUpdated(SxBindEvent e) {
				Utility.printEvent(
						e,
						new StringBuilder("in component '")
								.append(_bind.getNetwork().getId())
								.append("', bindbox '")
								.append(getSxbind().getAs())
								.append("' received event 'MAP_COMPATIBILITY_UPDATED' from  bind '")
								.append(e.bind().getAs()).append("'")
								.toString());
				// Only the links are redrawn here; the text and the map boxes are left as they
				// are.
				updateLink();
			}
		};
		_bind.addBindListener(_bindListener);
	}

	/**
	 * Discards the current map boxes and creates one per index that has a map in the bind; an
	 * index with no map gets no box. For a symbol map, the network panel links the new box to the
	 * map's value.
	 */
	private void setMapbox() {
		for (MapBox mb : _mapboxs) {
			mb.remove();
		}
		_mapboxs.clear();

		List<SxParam> indexs = _bind.getIndexs();
		for (SxParam index : indexs) {
			SxMap map = _bind.get(index);
			if (map != null) {
				MapBox mb = new MapBox(canvas, map);
				addMapBox(mb);
				if (map.isASymbolMap()) {
					_pnetwork.linkTo(mb, map.getValue());
				}
			}
		}
	}

	public SxBind getSxbind() {
		return _bind;
	}

	public List<MapBox> getMapBoxs() {
		return _mapboxs;
	}

	public void addMapBox(MapBox mapbox) {
		// Stacks each box under the bind box: the n-th box (0-based) goes to getMaxY() + n *
		// height. For example, with a box height of 20 the third box sits 40 below the bottom
		// edge. The offset uses the list size before adding, so the box is added to the list last.
		mapbox.setReferencePoint(0, 0);
		mapbox.setParent(this);
		mapbox.translateTo(getMinX(), getMaxY() + _mapboxs.size()
				* mapbox.getHeight());
		_mapboxs.add(mapbox);
	}

	/*************************************************************
	 * Graphic properties
	 *************************************************************/
	@Override
	public CElement setTransparencyFill(float alpha) {
		// Every child shape and then every map box gets the same alpha, so the whole group fades
		// together.
		super.setTransparencyFill(alpha);
		_background.setTransparencyFill(alpha);
		_ras.setTransparencyFill(alpha);
		_as.setTransparencyFill(alpha);
		_template.setTransparencyFill(alpha);

		for (MapBox mb : _mapboxs) {
			mb.setTransparencyFill(alpha);
		}
		return this;
	}

	@Override
	public CElement setPickable(boolean pick) {
		super.setPickable(pick);
		for (MapBox mb : _mapboxs) {
			mb.setPickable(pick);
		}
		return this;
	}

	@Override
	public CElement aboveAll() {
		// The call order sets the stacking: background, strip, text, label, this box, then the map
		// boxes on top, each raised above the previous one.
		_background.aboveAll();
		_ras.aboveAll();
		_as.aboveAll();
		_template.aboveAll();
		super.aboveAll();
		for (MapBox mb : _mapboxs) {
			mb.aboveAll();
		}
		return this;
	}

	private void setAsTextPosition() {
		// If the text plus a 3-pixel margin on each side is wider than the strip, the text is
		// left-aligned at the strip's left edge plus 3 and clipped; otherwise it is centred. For
		// example, with the strip at 234 wide and the text at 240, 246 > 234, so the text is
		// left-aligned.
		if (_as.getWidth() + 6 > _ras.getWidth()) {
			_as.setReferencePoint(0, 0);
			_as.translateTo(_ras.getMinX() + 3, _ras.getMinY() + 3);
		} else {
			_as.setReferencePoint(0.5, 0);
			_as.translateTo(_ras.getCenterX(), _ras.getMinY() + 3);
		}
	}

	private void setTemplatePosition() {
		// The reference point (1, 1) set in init() makes this place the label's bottom-right
		// corner 3 pixels inside the box's bottom-right corner.
		_template.translateTo(getMaxX() - 3, getMaxY() - 3);
	}

	/**
	 * Refreshes the text and layout from the bind, rebuilds the map boxes and their links, then
	 * raises the whole group so the new map boxes are drawn on top.
	 */
	public void update() {
		_as.setText(_bind.getAs());
		_template.setText(new StringBuilder("is a ").append(_bind.getTemplateId())
				.toString());
		setAsTextPosition();
		setTemplatePosition();
		setMapbox();
		updateLink();
		this.aboveAll();
	}

	public void updateLink() {
		for (MapBox mb : _mapboxs) {
			mb.drawLink();
		}
	}

	/*************************************************************
	 * Init
	 *************************************************************/
	private void init() {
		// The background covers exactly this box's bounds.
		_background = canvas.newRectangle(getMinX(), getMinY(), getWidth(),
				getHeight());
		_background.setFillPaint(BACKGROUND_COLOR).setOutlined(true)
				.setStroke(new BasicStroke(2f));
		_background.setPickable(false);

		// The strip is 6 narrower than the box and inset by 3 at the left and top: 240 - 6 = 234
		// wide by default.
		_ras = canvas.newRectangle(0, 0, getWidth() - 6, HEIGHT);
		_ras.setFillPaint(BACKGROUND_COLOR).setOutlined(false);
		_ras.setReferencePoint(0, 0);
		_ras.translateTo(getMinX() + 3, getMinY() + 3);
		_ras.setPickable(false);

		_as = canvas.newText(0, 0, _bind.getAs());
		// Clipped to the strip, so a long name cannot draw outside it.
		_as.setClip(_ras);
		_as.setPickable(false);

		String template_text = new StringBuilder("is a ").append(_bind.getTemplateId())
				.toString();
		_template = canvas
				.newText(0, 0, template_text, TEMPLATE_FONT);
		_template.setOutlined(false);
		_template.setClip(this);
		_template.setReferencePoint(1, 1);
		setTemplatePosition();
		_template.setPickable(false);

		_ras.addChild(_as);
		_as.above(_ras);
		setAsTextPosition();

		// This box parents the background, which parents the strip and the label; the strip
		// parents the "as" text, so moving this box moves all of them.
		addChild(_background);
		_background.addChild(_ras).addChild(_template);

		_ras.above(_background);
		_template.above(_background);
		this.above(_background);
		this.above(_ras);
		this.above(_template);

		// The box itself is not drawn; it serves as the group's parent and the target of its tags.
		setDrawable(false);
		canvas.addShape(this);
	}

	@Override
	public CElement translateBy(double dx, double dy) {
		// Map links are redrawn after each move, so they follow the box.
		super.translateBy(dx, dy);
		for (MapBox mb : _mapboxs) {
			mb.drawLink();
		}
		return this;
	}

	@Override
	public CShape remove() {
		// Map boxes and child shapes go first; the bind listener is then removed, so the bind no
		// longer calls back into the dismantled box.
		for (MapBox mapb : _mapboxs) {
			mapb.remove();
		}

		_ras.remove();
		_as.remove();
		_template.remove();
		_background.remove();

		_bind.removeBindListener(_bindListener);

		super.remove();

		return this;
	}

	@Override
	public void highlight(boolean on) {
		// Highlighting only toggles the outline of the title strip.
		_ras.setOutlined(on);
	}

	public void setSxPosition() {
		// Writes the box's current translation back into the bind's stored position.
		_bind.setPosition(getTranslateX(), getTranslateY());
	}
}
