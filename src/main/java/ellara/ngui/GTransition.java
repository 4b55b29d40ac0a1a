package ellara.ngui;

import fr.lri.swingstates.canvas.CPolyLine;
import fr.lri.swingstates.canvas.Canvas;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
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
import ellara.SxTransition;

/**
 * The arc of one transition, from its source location's border to its target's, with an arrow
 * head and its GLabel. The arc is drawn a few pixels to the right of the straight line so that
 * two transitions in opposite directions stay apart, and further for each earlier arc between the
 * same two locations; a transition from a location to itself is a loop on its right side. The
 * item itself is an undrawn box that parents the arc and the label; the label's selection tag
 * points here, so a press on the label selects the transition.
 */
public class GTransition extends GItem {
	/**
	 * The right shift of an arc per rank, and the growth of a loop per rank.
	 */
	private static final double OFFSET = 6;
	private static final double ARROW_LENGTH = 10;
	private static final double ARROW_ANGLE = Math.toRadians(25);
	private static final double LOOP_SIZE = 30;
	// where a new label goes: beside the middle of the arc, one label height further per rank
	private static final double LABEL_DISTANCE = 40;
	private static final double LABEL_STEP = 55;

	private SxTransition _transition;
	private GLocation _source;
	private GLocation _target;
	private CPolyLine _arc;
	private GLabel _glabel;
	// how many arcs from the same source to the same target were made before this one
	private int _rank = 0;

	public GTransition(Canvas canvas, SxTransition transition, GLocation source, GLocation target) {
		super(canvas);
		_transition = transition;
		_source = source;
		_target = target;
		canvas.addShape(this);
		setDrawable(false);
		setPickable(false);
		addTag(tagSelectItem);

		_arc = canvas.newPolyLine();
		addChild(_arc);
		_arc.addTag(new TagHandleTransition(canvas, this));

		// Counts the arcs already leaving the source for the same target; it must run before
		// addTransitionOut, or this arc would count itself. Loops count earlier loops.
		for (GTransition arc : source._out) {
			if (arc._target == target)
				_rank++;
		}
		source.addTransitionOut(this);
		target.addTransitionIn(this);
		updateStart();

		// A stored label position is kept; only a transition without one gets the default.
		if (transition.getLabelPosition() == null) {
			Point2D p = getDefaultLabelCentre();
			transition.setLabelPosition(p.getX(), p.getY());
		}
		_glabel = new GLabel(canvas, transition.getLabelElementMovResiz(), this, this);
		_glabel.setTagItem(this);
	}

	public SxTransition getTransition() {
		return _transition;
	}

	// kept inside the canvas, whose coordinates are not negative
	private Point2D getDefaultLabelCentre() {
		double x, y;
		double sx = _source.getCenterX(), sy = _source.getCenterY();
		if (_source == _target) {
			x = _source.getMaxX() + loopSize() + LABEL_DISTANCE;
			// Each later loop puts its label one LABEL_STEP lower.
			y = sy + _rank * LABEL_STEP;
		} else {
			double dx = _target.getCenterX() - sx, dy = _target.getCenterY() - sy;
			// At least 1, so two locations with the same centre do not divide by zero.
			double d = Math.max(1, Math.hypot(dx, dy));
			double distance = LABEL_DISTANCE + _rank * LABEL_STEP;
			// (-dy / d, dx / d) is the unit normal on the right of the arc. Example: source (0,
			// 0), target (100, 0), rank 0 gives (50, 40).
			x = sx + dx / 2 - dy / d * distance;
			y = sy + dy / 2 + dx / d * distance;
		}
		// Raised so that a label of the default size keeps its left and top edges at 0 or more.
		return new Point2D.Double(Math.max(x, GLabel.WIDTH_DEFAULT / 2), Math.max(y, GLabel.HEIGHT_DEFAULT / 2));
	}

	private double loopSize() {
		// Example: rank 2 gives 30 + 2 * 6 = 42, so each later loop encloses the earlier ones.
		return LOOP_SIZE + _rank * OFFSET;
	}

	/**
	 * Both ends are drawn again; a location calls updateEnd on the arcs it ends and updateStart on
	 * those it starts.
	 */
	public void updateStart() {
		draw();
	}

	public void updateEnd() {
		draw();
	}

	private void draw() {
		double x1, y1, x2, y2;
		if (_source == _target) {
			// The loop leaves the right side half a loop above the centre, goes right and down,
			// and comes back half a loop below, where the head points left.
			double right = _source.getMaxX(), cy = _source.getCenterY();
			x1 = right + loopSize();
			y1 = cy + loopSize() / 2;
			x2 = right;
			y2 = y1;
			_arc.reset(right, cy - loopSize() / 2);
			_arc.lineTo(x1, cy - loopSize() / 2);
			_arc.lineTo(x1, y1);
		} else {
			Point2D p1 = _source.getPerimeterPoint(_target.getCenterX(), _target.getCenterY());
			Point2D p2 = _target.getPerimeterPoint(_source.getCenterX(), _source.getCenterY());
			// At least 1, so ends that meet do not divide by zero.
			double d = Math.max(1, p1.distance(p2));
			// shift both ends to the right of the direction of travel
			double offset = OFFSET * (1 + _rank);
			// Example: at rank 0 an arc going right moves 6 pixels down and the reverse arc 6 up,
			// so the two stay 12 apart.
			double ox = -(p2.getY() - p1.getY()) / d * offset;
			double oy = (p2.getX() - p1.getX()) / d * offset;
			x1 = p1.getX() + ox;
			y1 = p1.getY() + oy;
			x2 = p2.getX() + ox;
			y2 = p2.getY() + oy;
			_arc.reset(x1, y1);
		}
		// the head: the line ends at the target, then the two barbs
		double angle = Math.atan2(y2 - y1, x2 - x1);
		_arc.lineTo(x2, y2);
		// Each barb is 10 pixels long and turned 25 degrees from the line; going back to the tip
		// between the barbs draws the head as one polyline.
		_arc.lineTo(x2 - ARROW_LENGTH * Math.cos(angle - ARROW_ANGLE), y2 - ARROW_LENGTH * Math.sin(angle - ARROW_ANGLE));
		_arc.lineTo(x2, y2);
		_arc.lineTo(x2 - ARROW_LENGTH * Math.cos(angle + ARROW_ANGLE), y2 - ARROW_LENGTH * Math.sin(angle + ARROW_ANGLE));
		// Below all other shapes, so an arc never covers a location or a label.
		_arc.belowAll();
	}

	/**
	 * Arcs fade with the location being dragged.
	 */
	@Override
	public GTransition setTransparencyOutline(float alpha) {
		// Only the arc fades; the label keeps its transparency.
		_arc.setTransparencyOutline(alpha);
		return this;
	}

	@Override
	public void select() {
		_arc.setStroke(SELECTED_BASICSTROCKE);
		_glabel.select();
	}

	@Override
	public void deselect() {
		_arc.setStroke(UNSELECTED_BASICSTROCKE);
		_glabel.deselect();
	}

	/**
	 * Removes the transition from the component, then its shapes, and leaves its locations.
	 */
	@Override
	public void deleteItem(SxComponent sxcomponent) {
		((SxComponentBase) sxcomponent).remove(_transition);
		// The component must be a SxComponentBase, or the cast above throws before any shape is
		// removed.
		_glabel.deleteItem(sxcomponent);
		_arc.remove();
		remove();
		// After this the locations no longer hold this arc, so moving them no longer redraws it.
		_source.removeOut(this);
		_target.removeIn(this);
	}

	@Override
	public SxElement getNote() {
		return _transition.getNote();
	}

	@Override
	public void setNote(String text) {
		_transition.setNote(text);
	}

	@Override
	public String getItemName() {
		return new StringBuilder("transition ").append(_source.getLocation().getName()).append(" -> ")
				.append(_target.getLocation().getName()).toString();
	}

	@Override
	public String getTitleNote() {
		return getItemName();
	}

	@Override
	public String getXml() {
		return SXEllara.getXMLOutputter().outputString(_transition.getElement());
	}

	@Override
	public JPanel getPanelEdit() {
		// A new panel on each call shows the current model values.
		_panelEdit = new PanelEditTransition();
		return _panelEdit;
	}

	private class PanelEditTransition extends JPanel {
		/**
		 * The fields hold the model values from when the panel was made.
		 */
		private JTextField _labelField = new JTextField(_transition.getLabel());
		private JTextArea _guardArea = new JTextArea(_transition.getGuard(), 4, 15);
		private JTextArea _assignmentArea = new JTextArea(_transition.getAssignment(), 4, 15);

		/**
		 * The model checks the label (an invalid one is refused) and removes empty parts; the
		 * fields and the canvas then show what the model holds.
		 */
		private void apply() {
			_transition.setLabel(_labelField.getText());
			_transition.setGuard(_guardArea.getText());
			_transition.setAssignment(_assignmentArea.getText());
			_labelField.setText(_transition.getLabel());
			_glabel.setLabelText(_transition.getLabel());
			_glabel.setGuardText(_transition.getGuard());
			_glabel.setAssignmentText(_transition.getAssignment());
		}

		PanelEditTransition() {
			super(new GridBagLayout());
			setBorder(titled("transition"));
			_guardArea.setLineWrap(true);
			_assignmentArea.setLineWrap(true);

			GridBagConstraints c = new GridBagConstraints();
			// A fixed column with the default row places each part below the previous one.
			c.gridx = 0;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(box("label", _labelField), c);
			// Only the two text areas take extra height; the label field and the button keep their
			// own.
			c.fill = GridBagConstraints.BOTH;
			c.weighty = 1.0;
			add(box("guard", new JScrollPane(_guardArea)), c);
			add(box("assignment", new JScrollPane(_assignmentArea)), c);
			c.fill = GridBagConstraints.NONE;
			c.weighty = 0.0;
			// The button keeps its own size in the bottom-left corner.
			c.anchor = GridBagConstraints.SOUTHWEST;
			add(new JButton(new AbstractAction("Apply") {
				@Override
				public void actionPerformed(ActionEvent e) {
					apply();
				}
			}), c);
		}

		private JPanel box(String title, java.awt.Component content) {
			JPanel p = new JPanel(new BorderLayout());
			p.setBorder(titled(title));
			p.add(content, BorderLayout.CENTER);
			return p;
		}

		private TitledBorder titled(String title) {
			TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), title);
			border.setTitleJustification(TitledBorder.LEFT);
			return border;
		}
	}
}
