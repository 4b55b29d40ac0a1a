/*
 * Abstract base for canvas items drawn as rounded rectangles. Each item owns a default extensional
 * tag and a TagSelectItem created on its canvas. Subclasses supply the note, selection state, edit
 * panel, deletion and XML output.
 */
package ellara.ngui;

import fr.lri.swingstates.canvas.CExtensionalTag;
import fr.lri.swingstates.canvas.CRectangle;
import fr.lri.swingstates.canvas.Canvas;

import java.awt.BasicStroke;

import javax.swing.JPanel;

import ellara.SxComponent;
import ellara.SxElement;

public abstract class GItem extends CRectangle {

	public static final int HEIGHT = 20;
	public static final int WIDTH = 20;
	protected Canvas canvas;
	protected CExtensionalTag defaultHandle;
	protected TagSelectItem tagSelectItem;
	protected JPanel _panelEdit;
	/**
	 * Outline widths for the selected and unselected states.
	 */
	final static BasicStroke SELECTED_BASICSTROCKE = new BasicStroke(2);
	final static BasicStroke UNSELECTED_BASICSTROCKE = new BasicStroke(1);

	/**
	 * Both constructors call this only after setting canvas, because both tags are created on it.
	 */
	private void addTag() {
		defaultHandle = new CExtensionalTag(canvas) {

		};

		tagSelectItem = new TagSelectItem(canvas, this);
	}

	public GItem(Canvas c) {
		// A 20x20 rectangle whose corner arcs are half its size, 10 by 10.
		super(0, 0, WIDTH, HEIGHT, WIDTH / 2, HEIGHT / 2);

		canvas = c;
		addTag();
	}
	
	public GItem(Canvas _canvas, double width, double height) {
		super( 0, 0, width, height, 10, 10);
		
		canvas = _canvas;
		
		addTag();
	}

	public CExtensionalTag getDefaultHandle() {
		return defaultHandle;
	}

	/**
	 * Points the selection tag at the given item.
	 */
	protected void setTagItem(GItem item) {
		tagSelectItem.setItem(item);
	}

	public abstract SxElement getNote();

	public abstract void setNote(String _note);

	public abstract void select();

	public abstract void deselect();

	public abstract String getTitleNote();

	public abstract String getItemName();

	public abstract JPanel getPanelEdit();

	public abstract void deleteItem(SxComponent component);

	public abstract String getXml();
}
