/*
 * Draws the text block of a transition as a movable, resizable box that holds three stacked text
 * boxes for the transition's label, guard and assignment, each filled from the SxTransition when
 * the box is built. The note, item name, XML and edit panel all come from the owning GTransition,
 * so the box keeps no model data of its own. Z-order, fill transparency, highlighting and deletion
 * are passed on to the three text boxes. Every resize, and every guard or assignment text change,
 * re-runs the layout that places them inside the box, which is transparent and outlined only while
 * selected.
 */
package ellara.ngui;

import fr.lri.swingstates.canvas.CElement;
import fr.lri.swingstates.canvas.CShape;
import fr.lri.swingstates.canvas.Canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;

import javax.swing.JPanel;

import ellara.SxComponent;
import ellara.SxElement;
import ellara.SxElementMovResiz;
import ellara.SxTransition;

public class GLabel extends GMovResiz {
	// constantes -----------------------------------------------------------
	private static final BasicStroke SELECTED_BASICSTROCKE = new BasicStroke(1, BasicStroke.CAP_SQUARE,
			BasicStroke.JOIN_MITER, 10.0f, new float[] { 7.0f, 5.0f }, 0.0f);
	private static final Font LABEL_FONT = new Font("verdana", Font.PLAIN, 11);
	private static final Font GUARD_FONT = LABEL_FONT;
	private static final Font ASSIGN_FONT = GUARD_FONT;
	/**
	 * Identity transform, no antialiasing and no fractional metrics; used only to measure the
	 * fonts below, once, when the class loads.
	 */
	private static final FontRenderContext FRC = new FontRenderContext(null, false, false);

	/**
	 * One-line text heights; each one sets the starting height of its text box, and the label box
	 * keeps this height through every layout.
	 */
	private static final double LABEL_FONT_HEIGH = LABEL_FONT.getStringBounds("Ugly label", FRC).getHeight();
	private static final double GUARD_FONT_HEIGH = GUARD_FONT.getStringBounds("Ugly guard", FRC).getHeight();
	private static final double ASSIGN_FONT_HEIGH = ASSIGN_FONT.getStringBounds("Ugly assign", FRC).getHeight();

	final static Color HIGHLIGHT_BACKGROUND_COLOR = new Color(255, 204, 255);
	final static Color HIGHLIGHT_LABEL_COLOR = new Color(0, 0, 128);

	/**
	 * Margin in pixels between the box edge and the text boxes, and between the text boxes
	 * themselves.
	 */
	public final static int GAP = 3;

	final static double WIDTH_MIN = 50;
	final static double HEIGHT_MIN = 50;
	final static double WIDTH_DEFAULT = 50;
	final static double HEIGHT_DEFAULT = 50;

	public static final double DEFAULT_INITIAL_POS_X = 0;
	public static final double DEFAULT_INITIAL_POS_Y = 0;

	// variables ------------------------------------------------------------
	private GRectText _rlabel;
	private GRectText _rguard;
	private GRectText _rassign;
	/**
	 * Owning transition; the text shown and every note, name, XML and panel request come from it.
	 */
	private GTransition _gtransition;

	// construction  ----------------------------------------------------------
	public GLabel(Canvas canvas, SxElementMovResiz elemMovResiz, GTransition gtransition, CShape parent) {
		// Default size and parent are set before initPosition, and the text boxes are built after
		// it, because buildLabelGuardAssign sizes them from getWidth().
		super(canvas, elemMovResiz);
		_gtransition = gtransition;
		super.setWidthDefault(WIDTH_DEFAULT);
		super.setHeightDefault(HEIGHT_DEFAULT);
		setParent(parent);
		super.initPosition();
		this.addTag("label");
		buildLabelGuardAssign();
		defaultHandle.setDrawable(false).setPickable(false);
		this.setHighlightFillColor(MapBox.labelcolor);
		// Transformation transparent
		super.setTransparencyFill((float) 0.0);
		// The outline stays hidden until select() turns it on with the dashed stroke.
		this.setOutlined(false);
	}

	/**
	 * Editing a label opens the owning transition's panel.
	 */
	@Override
	public JPanel getPanelEdit() {
		return _gtransition.getPanelEdit();
	}

	// --
	@Override
	public void select() {
		super.select();
		this.setStroke(SELECTED_BASICSTROCKE);
		this.setOutlined(true);
	}

	@Override
	public void deselect() {
		// Returns to the unselected look set in the constructor: transparent fill and no outline.
		super.deselect();
		super.setTransparencyFill((float) 0.0);
		this.setOutlined(false);
	}

	/**
	 * Each text box starts one font line high and 2 * GAP narrower than the box, and is added as a
	 * child before the shared layout places it.
	 */
	private void buildLabelGuardAssign() {
		SxTransition transition = _gtransition.getTransition();

		_rlabel = new GRectText(this.canvas, getWidth() - 2 * GAP, LABEL_FONT_HEIGH, LABEL_FONT);
		_rlabel.setHighlightColor(HIGHLIGHT_LABEL_COLOR);
		_rlabel.setText(transition.getLabel());
		this.addChild(_rlabel);

		_rguard = new GRectText(this.canvas, getWidth() - 2 * GAP, GUARD_FONT_HEIGH, GUARD_FONT);
		_rguard.setText(transition.getGuard());
		_rguard.setHighlightColor(HIGHLIGHT_LABEL_COLOR);
		this.addChild(_rguard);

		_rassign = new GRectText(this.canvas, getWidth() - 2 * GAP, ASSIGN_FONT_HEIGH, ASSIGN_FONT);
		_rassign.setHighlightColor(HIGHLIGHT_LABEL_COLOR);
		_rassign.setText(transition.getAssignment());
		this.addChild(_rassign);

		updateLabelGuardAssignPositionAndDim();
	}

	// ----
	@Override
	public GLabel translateBy(double dx, double dy) {
		super.translateBy(dx, dy);

		return this;
	}

	@Override
	public CElement aboveAll() {
		// Children are raised after the box so they stay drawn on top of it.
		super.aboveAll();
		_rlabel.aboveAll();
		_rassign.aboveAll();
		_rguard.aboveAll();
		return this;
	}

	@Override
	public GLabel setTransparencyFill(float alpha) {
		super.setTransparencyFill(alpha);
		_rlabel.setTransparencyFill(alpha);
		_rguard.setTransparencyFill(alpha);
		_rassign.setTransparencyFill(alpha);
		return this;
	}

	@Override
	public void highlight(boolean on) {
		super.highlight(on);
		_rlabel.highlight(on);
		_rassign.highlight(on);
		_rguard.highlight(on);
	}

	// --
	private void updateLabelGuardAssignPositionAndDim() {
		double nameHeight = _rlabel.getHeight();
		double freeHeight = this.getHeight() - (nameHeight + 6 * GAP);

		_rlabel.translateTo(this.getMinX() + GAP, this.getMinY() + GAP + GAP);
		_rlabel.setBoundingBox(0, 0, getWidth() - 2 * GAP, nameHeight);

		double gh = _rguard.getHeightSize();
		double ah = _rassign.getHeightSize();
		// When both report zero, equal weights are used, which avoids 0/0 and splits freeHeight in
		// half.
		if (gh == 0 && ah == 0) {
			gh = 1;
			ah = 1;
		}

		// share the remaining height between guard and assignment
		double rguardHeight = freeHeight * gh / (gh + ah);
		double rassignHeight = freeHeight * ah / (gh + ah);

		_rguard.translateTo(this.getMinX() + GAP, _rlabel.getMaxY() + (GAP + GAP));
		_rguard.setBoundingBox(0, 0, getWidth() - 2 * GAP, rguardHeight);
		_rassign.translateTo(this.getMinX() + GAP, _rguard.getMaxY() + GAP);
		_rassign.setBoundingBox(0, 0, getWidth() - 2 * GAP, rassignHeight);
	}

	private void afterUpdateSize() {
		updateLabelGuardAssignPositionAndDim();
	}

	@Override
	public void resizeTo(double width, double height) {
		super.resizeTo(width, height);
		afterUpdateSize();
	}

	@Override
	public void mirrorResizeTo(double dWidth, double dHeight) {
		super.mirrorResizeTo(dWidth, dHeight);
		afterUpdateSize();
	}

	// --
	@Override
	public SxElement getNote() {
		return _gtransition.getNote();
	}

	@Override
	public void setNote(String text) {
		_gtransition.setNote(text);
	}

	@Override
	public String getItemName() {
		return _gtransition.getItemName();
	}

	@Override
	public String getTitleNote() {
		return _gtransition.getTitleNote();
	}

	@Override
	public void deleteItem(SxComponent sxcomponent) {
		// Child text boxes leave the canvas before the base deletion runs.
		_rlabel.remove();
		_rguard.remove();
		_rassign.remove();
		super.deleteItem(sxcomponent);
	}

	@Override
	public String getXml() {
		return _gtransition.getXml();
	}

	// --
	public void setLabelText(String text) {
		_rlabel.setText(text);
	}

	/**
	 * Guard and assignment changes re-run the layout because their share of the free height
	 * depends on the heightSize they report.
	 */
	public void setGuardText(String text) {
		_rguard.setText(text);
		updateLabelGuardAssignPositionAndDim();
	}

	public void setAssignmentText(String text) {
		_rassign.setText(text);
		updateLabelGuardAssignPositionAndDim();
	}

}
