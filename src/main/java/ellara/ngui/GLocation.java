/*
 * Draws an automaton location as a movable, resizable box that shows its name, invariant and flow
 * in three stacked text boxes, plus a hidden connector port kept at the box centre. The box
 * records its incoming and outgoing GTransitions in _in and _out. Moving or resizing it asks each
 * arc to update its end or start, and transparency changes also reach the arcs' outlines.
 * getPerimeterPoint gives the border point where an arc aimed at a given point leaves the box.
 * Deleting the location deletes its arcs first, then its model entry and graphics. An inner panel
 * edits the name, invariant and flow, writing each both to the SxLocation and to its text box.
 */
package ellara.ngui;

import fr.lri.swingstates.canvas.CElement;
import fr.lri.swingstates.canvas.Canvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ellara.SXEllara;
import ellara.SxComponent;
import ellara.SxComponentBase;
import ellara.SxElement;
import ellara.SxLocation;
import ellara.SxName;
import ellara.SxPosition;

import utils.Utility;

public class GLocation extends GMovResiz {
	static final Font NAME_FONT = new Font("verdana", Font.PLAIN, 11);
	static final Font INVARIANT_FONT = NAME_FONT;
	static final Font FLOW_FONT = NAME_FONT;
	private static final FontRenderContext FRC = new FontRenderContext(null, false, false);

	/**
	 * Single-line text height per font, measured once; it sets the starting height of each text
	 * box, and the name box keeps it through layout.
	 */
	private static final double NAME_FONT_HEIGH = NAME_FONT.getStringBounds("FoogName", FRC).getHeight();

	private static final double INVARIANT_FONT_HEIGH = INVARIANT_FONT.getStringBounds("FoogInvariant", FRC)
			.getHeight();
	private static final double FLOW_FONT_HEIGH = FLOW_FONT.getStringBounds("FoogFlow", FRC).getHeight();

	final static Color HIGHLIGHT_BACKGROUND_COLOR = new Color(255, 204, 255);
	final static Color HIGHLIGHT_NAME_COLOR = new Color(153, 0, 153);

	/**
	 * Margin in pixels between the box edge and the text boxes, and between the text boxes.
	 */
	public final static int GAP = 3;
	final static int WIDTH_MIN = 50;
	final static int HEIGHT_MIN = 50;
	final static int WIDTH_DEFAULT = 90;
	final static int HEIGHT_DEFAULT = 70;

	private SxLocation _location;

	private GRectText _rname;
	private GRectText _rinvariant;
	private GRectText _rflow;
	private GConnector _conection_port;
	/**
	 * Arcs ending here (_in) and starting here (_out); filled by addTransitionIn/addTransitionOut
	 * and emptied by removeIn/removeOut.
	 */
	LinkedList<GTransition> _in = new LinkedList<GTransition>();
	LinkedList<GTransition> _out = new LinkedList<GTransition>();

	// ------------------------------------------------------------------------

	public GLocation(Canvas _canvas, SxLocation location) {
		super(_canvas, location);

		_location = location;
		// position --------------------
		double initialX = 0;
		double initialY = 0;
		SxPosition position = _location.getPosition();
		// A stored position is handed to the base initPosition; otherwise locations are spread
		// diagonally by id, e.g. id 2 gives (120 + 90 * 2, 40 + 70 * 2) = (300, 180).
		if (position != null) {
			initialX = position.getX();
			initialY = position.getY();
			super.initPosition();
		} else {
			// no stored position: spread locations out according to their id
			Utility.printDebug("initial position compute from id");
			initialX = 120 + WIDTH_DEFAULT * _location.getId();
			initialY = 40 + HEIGHT_DEFAULT * _location.getId();
			initPosition(initialX, initialY);
		}
		// --------------------
		this.addTag("location");

		// Built after positioning because the text boxes and the port are placed relative to the
		// box bounds.
		buildNameInvariantFlow();
		defaultHandle.setDrawable(false).setPickable(false);
	}

	// new location placed at a given position
	// --------------------------------------------
	public GLocation(Canvas canvas, SxLocation location, Point2D position) {
		super(canvas, location);
		_location = location;
		// keep the location at least half a default size away from the border
		double nx = position.getX();
		double ny = position.getY();
		// 45 and 35 are half of WIDTH_DEFAULT and HEIGHT_DEFAULT; a requested point (10, 200)
		// becomes (45, 200).
		if (nx - 45.0 < 0.0) {
			nx = 45.0;
		}
		if (ny - 35.0 < 0.0) {
			ny = 35.0;
		}
		position = new Point2D.Double(nx, ny);
		// The clamped point is written back so the model and the drawing agree.
		_location.setPosition(position.getX(), position.getY());
		// --------------------
		super.initPosition(position);
		this.addTag("location");

		buildNameInvariantFlow();
		defaultHandle.setDrawable(false).setPickable(false);
	}

	private void buildNameInvariantFlow() {
		_rname = new GRectText(this.canvas, getWidth() - 2 * GAP, NAME_FONT_HEIGH, NAME_FONT);
		_rname.setHighlightColor(HIGHLIGHT_NAME_COLOR);
		_rname.setText(_location.getName());
		this.addChild(_rname);

		_rinvariant = new GRectText(this.canvas, getWidth() - 2 * GAP, INVARIANT_FONT_HEIGH, INVARIANT_FONT);
		_rinvariant.setText(_location.getInvariant());
		_rinvariant.setHighlightColor(HIGHLIGHT_NAME_COLOR);
		this.addChild(_rinvariant);

		_rflow = new GRectText(this.canvas, getWidth() - 2 * GAP, FLOW_FONT_HEIGH, FLOW_FONT);
		_rflow.setText(_location.getFlow());
		_rflow.setHighlightColor(HIGHLIGHT_NAME_COLOR);
		this.addChild(_rflow);

		// The port is a hidden child at the centre, tagged with defaultHandle; afterUpdateSize
		// re-centres it after every resize.
		_conection_port = new GConnector(this.canvas, this);
		this.addChild(_conection_port);
		_conection_port.translateTo((this.getCenterX()), (this.getCenterY()));
		_conection_port.setDrawable(false);
		_conection_port.addTag(defaultHandle);
		updateNameFlowInvariantPositionAndDim();
	}

	public void addTransitionIn(GTransition transition) {
		_in.add(transition);
	}

	public void addTransitionOut(GTransition transition) {
		_out.add(transition);
	}

	// move -------------------------------------------------------------------------
	@Override
	public GLocation translateBy(double dx, double dy) {
		// After the move, each incoming arc recomputes its end and each outgoing arc its start, so
		// arcs follow the box.
		super.translateBy(dx, dy);

		for (GTransition arc : _in)
			arc.updateEnd();

		for (GTransition arc : _out)
			arc.updateStart();

		return this;
	}

	@Override
	public CElement aboveAll() {
		super.aboveAll();
		_rname.aboveAll();
		_rflow.aboveAll();
		_rinvariant.aboveAll();
		_conection_port.aboveAll();
		return this;
	}

	@Override
	public GLocation setTransparencyFill(float alpha) {
		super.setTransparencyFill(alpha);
		_rname.setTransparencyFill(alpha);
		_rinvariant.setTransparencyFill(alpha);
		_rflow.setTransparencyFill(alpha);

		// Attached arcs take the same alpha on their outlines.
		for (GTransition arc : _in)
			arc.setTransparencyOutline(alpha);

		for (GTransition arc : _out)
			arc.setTransparencyOutline(alpha);

		return this;
	}

	@Override
	public void highlight(boolean on) {
		super.highlight(on);
		_rname.highlight(on);
		_rflow.highlight(on);
		_rinvariant.highlight(on);
	}

	// --
	private void updateNameFlowInvariantPositionAndDim() {
		// Same stacking as the transition label: name at top after two GAPs, invariant two GAPs
		// below it, flow one GAP below that, one GAP spare at the bottom. For example, with height
		// 70 and a name height of 14, freeHeight = 70 - 32 = 38; an invariant heightSize of 3 and
		// a flow heightSize of 1 give 28.5 and 9.5.
		double nameHeight = _rname.getHeight();
		double freeHeight = this.getHeight() - (nameHeight + 6 * GAP);
		_rname.translateTo(this.getMinX() + GAP, this.getMinY() + GAP + GAP);
		_rname.setBoundingBox(0, 0, getWidth() - 2 * GAP, nameHeight);

		double ih = _rinvariant.getHeightSize();
		double fh = _rflow.getHeightSize();
		// Both zero means equal weights, which avoids 0/0 and splits freeHeight in half.
		if (ih == 0 && fh == 0) {
			ih = 1;
			fh = 1;
		}

		// share the remaining height between invariant and flow
		double rinvariantHeight = freeHeight * ih / (ih + fh);
		double rflowHeight = freeHeight * fh / (ih + fh);

		_rinvariant.translateTo(this.getMinX() + GAP, _rname.getMaxY() + (GAP + GAP));
		_rinvariant.setBoundingBox(0, 0, getWidth() - 2 * GAP, rinvariantHeight);
		_rflow.translateTo(this.getMinX() + GAP, _rinvariant.getMaxY() + GAP);
		_rflow.setBoundingBox(0, 0, getWidth() - 2 * GAP, rflowHeight);
	}

	// space ----------------------------------------------------------
	private void afterUpdateSize() {
		// Arcs are re-attached first, then the port is moved by the offset between its centre and
		// the box centre, then the text boxes are laid out again.
		for (GTransition arc : _in)
			arc.updateEnd();

		for (GTransition arc : _out)
			arc.updateStart();

		_conection_port.translateBy(this.getCenterX() - _conection_port.getCenterX(),
				this.getCenterY() - _conection_port.getCenterY());
		updateNameFlowInvariantPositionAndDim();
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

	public boolean isInside(double x, double y) {
		// Axis-aligned rectangle test around the centre, border included. With centre (100, 100)
		// and size 90x70, (145, 135) is inside and (146, 100) is not.
		double w = this.getWidth() / 2;
		double h = this.getHeight() / 2;

		double x0 = this.getCenterX();
		double y0 = this.getCenterY();

		double u = x - x0;
		double v = y0 - y;

		u = u < 0 ? -u : u;
		v = v < 0 ? -v : v;

		if (u <= w && v <= h) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the point where the segment from the centre toward (x, y) crosses the border, or the
	 * centre itself when (x, y) lies inside. Example: centre (100, 100), w = 45, h = 35, target
	 * (200, 120): u = 100, v = 20, v / u = 0.2 < 35 / 45, so the right edge is hit at (145, 100 +
	 * 20 * 45 / 100) = (145, 109).
	 */
	public Point2D getPerimeterPoint(double x, double y) {
		Point2D q = null;

		double w = this.getWidth() / 2;
		double h = this.getHeight() / 2;

		double x0 = this.getCenterX();
		double y0 = this.getCenterY();

		double u = x - x0;
		double v = y0 - y;

		u = u < 0 ? -u : u;
		v = v < 0 ? -v : v;

		if (u <= w && v <= h) {
			q = new Point2D.Double(x0, y0);
		} else {
			double xn, yn;

			// Straight vertical or horizontal cases are handled apart to avoid dividing by u or v
			// when it is zero.
			if (u == 0) {
				xn = x0;
				yn = (y < y0) ? (y0 - h) : (y0 + h);
			} else if (v == 0) {
				xn = (x < x0) ? (x0 - w) : (x0 + w);
				yn = y0;
			} else {
				// The slope is compared with the half-diagonal's slope to pick the side edge or
				// the top/bottom edge; the point is first found in the quadrant right of and below
				// the centre.
				if (v / u < h / w) {
					xn = x0 + w;
					yn = y0 + v * w / u;
				} else {
					xn = x0 + u * h / v;
					yn = y0 + h;
				}

				// Mirror across the centre when the target lies left of or above it.
				if (x < x0) {
					xn = 2 * x0 - xn;
				}

				if (y < y0) {
					yn = 2 * y0 - yn;
				}
			}

			q = new Point2D.Double(xn, yn);
		}
		return q;
	}

	public SxLocation getLocation() {
		return _location;
	}

	// Getter setter note ---------------------------------------------------------------
	@Override
	public SxElement getNote() {
		return _location.getNote();
	}

	@Override
	public void setNote(String text) {
		_location.setNote(text);
	}

	@Override
	public String getItemName() {
		// For example, a location named q0 gives "location q0".
		return new StringBuilder("location ").append(_location.getName()).toString();
	}

	@Override
	public String getTitleNote() {
		return getItemName();
	}

	// delete ---------------------------------------------------------------------
	@Override
	public void deleteItem(SxComponent sxcomponent) {
		// Copies are iterated so the originals can shrink through removeIn/removeOut while the
		// arcs are deleted.
		LinkedList<GTransition> inTmp = new LinkedList<GTransition>(_in);
		LinkedList<GTransition> outTmp = new LinkedList<GTransition>(_out);

		for (GTransition arc : inTmp)
			arc.deleteItem(sxcomponent);

		for (GTransition arc : outTmp)
			arc.deleteItem(sxcomponent);

		// Graphics are removed only when the model removal reports success.
		if (((SxComponentBase) sxcomponent).remove(_location)) {
			super.deleteItem(sxcomponent);

			_rname.remove();
			_rinvariant.remove();
			_rflow.remove();
			_conection_port.remove();
			_conection_port.removeTag(defaultHandle);
			this.remove();
		}
	}

	public void removeOut(GTransition graphicalBaseTransition) {
		_out.remove(graphicalBaseTransition);
	}

	public void removeIn(GTransition graphicalBaseTransition) {
		_in.remove(graphicalBaseTransition);
	}

	@Override
	public String getXml() {
		return SXEllara.getXMLOutputter().outputString(_location.getElement());
	}

	// panelEdit -------------------------------------------
	@Override
	public JPanel getPanelEdit() {
		// A new panel is built on each call from the current model values and kept in _panelEdit.
		_panelEdit = new PanelEditLocation();
		return _panelEdit;
	}

	private class PanelEditLocation extends JPanel {
		/**
		 * Row and column counts used to size the invariant and flow text areas.
		 */
		final static int INVARIANT_NBR_OF_LIGNE = 4;
		final static int INVARIANT_NBR_OF_CHARACTER = 15;
		final static int FLOW_NBR_OF_LINE = 4;
		final static int FLOW_NBR_OF_CHARACTER = 15;

		private JTextField _nameJTextField;
		private JTextArea _invariantJTextArea;
		private JTextArea _flowJTextArea;
		private JCheckBox _initialJCheckBox;

		// ----
		private void applyName(String newName) {
			// An invalid name puts the current name back in the field; an unchanged valid name
			// does nothing; a new one is written to the model, and the model's name is then shown
			// in both the box and the field.
			if (!SxName.isValid(newName)) {
				_nameJTextField.setText(_location.getName());

			} else {
				if (!newName.equals(_location.getName())) {
					_location.setName(newName);
					_rname.setText(_location.getName());
					_nameJTextField.setText(_location.getName());
				}
			}
		}

		/**
		 * Invariant and flow are written as typed, with no validation.
		 */
		private void applyInvariant(String newInvariant) {
			_location.setInvariant(newInvariant);
			_rinvariant.setText(newInvariant);
		}

		private void applyFlow(String newFlow) {
			_location.setFlow(newFlow);
			_rflow.setText(newFlow);
		}

		public PanelEditLocation() {
			TitledBorder titleborder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
					"location");
			titleborder.setTitleJustification(TitledBorder.LEFT);
			this.setBorder(titleborder);

			_nameJTextField = new JTextField(_location.getName());
			// Pressing Enter in the name field applies only the name, then re-lays out the box.
			_nameJTextField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					applyName(e.getActionCommand());
					updateNameFlowInvariantPositionAndDim();
				}
			});

			JPanel panelName = new JPanel(new BorderLayout());
			titleborder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "name");
			titleborder.setTitleJustification(TitledBorder.LEFT);
			panelName.setBorder(titleborder);
			panelName.add(_nameJTextField, BorderLayout.CENTER);

			_invariantJTextArea = new JTextArea(_location.getInvariant(), INVARIANT_NBR_OF_LIGNE,
					INVARIANT_NBR_OF_CHARACTER);
			_invariantJTextArea.setLineWrap(true);

			JPanel panelInvariant = new JPanel(new BorderLayout());
			titleborder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "invariant");
			titleborder.setTitleJustification(TitledBorder.LEFT);
			panelInvariant.setBorder(titleborder);
			panelInvariant.add(new JScrollPane(_invariantJTextArea), BorderLayout.CENTER);
			panelInvariant.setToolTipText("$$ INVARIANT TIP $$");

			_flowJTextArea = new JTextArea(_location.getFlow(), FLOW_NBR_OF_LINE, FLOW_NBR_OF_CHARACTER);
			_flowJTextArea.setLineWrap(true);

			JPanel panelFlow = new JPanel(new BorderLayout());
			titleborder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "flow");
			titleborder.setTitleJustification(TitledBorder.LEFT);
			panelFlow.setBorder(titleborder);
			panelFlow.add(new JScrollPane(_flowJTextArea), BorderLayout.CENTER);
			panelFlow.setToolTipText("$$ FLOW TIP $$");

			_initialJCheckBox = new JCheckBox("initial");
			_initialJCheckBox.setSelected(_location.isInitial());
			_initialJCheckBox.setToolTipText("(NOT YET IMPLEMENTED)");
			ActionListener alInitial = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (_initialJCheckBox.isSelected()) {
						_location.setInitial(true);
					} else {
						_location.setInitial(false);
					}
				}
			};
			_initialJCheckBox.addActionListener(alInitial);
			// The box shows the model's initial flag but is disabled, so its listener is not
			// reached by clicks while it stays disabled.
			_initialJCheckBox.setEnabled(false);

			// Apply writes all three fields, then lays out the box once.
			JButton apply_button = new JButton(new AbstractAction("Apply") {
				@Override
				public void actionPerformed(ActionEvent e) {
					applyName(_nameJTextField.getText());
					applyInvariant(_invariantJTextArea.getText());
					applyFlow(_flowJTextArea.getText());

					updateNameFlowInvariantPositionAndDim();
				}
			});

			// One column, rows 0 to 4. The invariant and flow rows get weighty 1 and share extra
			// height, the name and the checkbox stretch only horizontally, and the button keeps
			// its natural size at the bottom left. weightx stays 1.0 on later rows because the
			// constraints object is reused.
			this.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();

			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			c.gridx = 0;
			c.gridy = 0;
			this.add(panelName, c);

			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridx = 0;
			c.gridy = 1;
			this.add(panelInvariant, c);

			c.fill = GridBagConstraints.BOTH;
			c.weighty = 1.0;
			c.weightx = 1.0;
			c.gridx = 0;
			c.gridy = 2;
			this.add(panelFlow, c);

			c.fill = GridBagConstraints.HORIZONTAL;
			c.weighty = 0.0;
			c.gridx = 0;
			c.gridy = 3;
			this.add(_initialJCheckBox, c);

			c.anchor = GridBagConstraints.SOUTHWEST;
			c.fill = GridBagConstraints.NONE;
			c.weighty = 0.0;
			c.gridx = 0;
			c.gridy = 4;
			this.add(apply_button, c);

			this.validate();
		}
	}
}
