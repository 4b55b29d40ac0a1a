// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.canvas;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A Swing component holding a display list of shapes, painted first to last, so the last is on
 * top. Its mouse events, in component pixels, go to the attached state machines (and still to its
 * own listeners); it also tracks the top-most pickable shape under the pointer, and when that
 * changes the machines get a leave for the old shape, then an enter for the new one.
 */
@SuppressWarnings("serial")
public class Canvas extends JPanel {
	private static final Font TEXT_FONT = new Font(Font.DIALOG, Font.PLAIN, 12);
	final List<CShape> shapes = new ArrayList<>();
	private final Map<String, CNamedTag> tags = new HashMap<>();
	private final List<CStateMachine> machines = new ArrayList<>();
	private boolean antialiased;
	private CShape hovered;
	private int pressed;

	public Canvas() {
		MouseAdapter feed = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				hover(e.getPoint());
				pressed = e.getButton();
				dispatch(MouseEvent.MOUSE_PRESSED, e.getPoint(), pressed, pick(e.getPoint()));
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				dispatch(MouseEvent.MOUSE_RELEASED, e.getPoint(), e.getButton(), pick(e.getPoint()));
				if (e.getButton() == pressed) {
					pressed = MouseEvent.NOBUTTON;
				}
				hover(e.getPoint());
			}

			// AWT drag events carry no button: the pressed one is reported.
			@Override
			public void mouseDragged(MouseEvent e) {
				dispatch(MouseEvent.MOUSE_DRAGGED, e.getPoint(), pressed, null);
				hover(e.getPoint());
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				hover(e.getPoint());
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hover(null);
			}
		};
		addMouseListener(feed);
		addMouseMotionListener(feed);
	}

	static int indexOf(List<?> list, Object o) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	private void dispatch(int id, Point2D p, int button, CShape target) {
		for (CStateMachine m : new ArrayList<>(machines)) {
			m.handle(id, p, button, target);
		}
	}

	private void hover(Point2D p) {
		CShape now = p == null ? null : pick(p);
		CShape was = hovered;
		if (now == was) {
			return;
		}
		hovered = now;
		if (was != null) {
			dispatch(MouseEvent.MOUSE_EXITED, p, pressed, was);
		}
		if (now != null) {
			dispatch(MouseEvent.MOUSE_ENTERED, p, pressed, now);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		Object hint = antialiased ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antialiased
				? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		for (CShape s : new ArrayList<>(shapes)) {
			if (s.drawable) {
				s.draw(g2);
			}
		}
		g2.dispose();
	}

	public void setAntialiased(boolean antialiased) {
		this.antialiased = antialiased;
		repaint();
	}

	/** Puts a shape made with new on top of the display list; a shape already on it stays put. */
	public CShape addShape(CShape shape) {
		shape.canvas = this;
		if (shape.owner == null) {
			shape.owner = this;
			shapes.add(shape);
			repaint();
		}
		return shape;
	}

	public CRectangle newRectangle(double x, double y, double w, double h) {
		CRectangle r = new CRectangle(x, y, w, h);
		addShape(r);
		return r;
	}

	/** Text whose top-left corner is at (x, y). */
	public CText newText(double x, double y, String text) {
		return newText(x, y, text, TEXT_FONT);
	}

	public CText newText(double x, double y, String text, Font font) {
		CText t = new CText(x, y, text, font);
		addShape(t);
		return t;
	}

	public CPolyLine newPolyLine() {
		CPolyLine l = new CPolyLine();
		addShape(l);
		return l;
	}

	/** The tag of that name on this canvas, the same one on every call. */
	public CNamedTag newTag(String name) {
		return tags.computeIfAbsent(name, n -> new CNamedTag(this, n));
	}

	/** From now on the machine gets this canvas's mouse events; reset puts it in its first state. */
	public void attachSM(CStateMachine machine, boolean reset) {
		machine.start(reset);
		if (indexOf(machines, machine) < 0) {
			machines.add(machine);
		}
	}

	/** The top-most pickable shape containing p, or null. */
	public CShape pick(Point2D p) {
		for (int i = shapes.size() - 1; i >= 0; i--) {
			CShape s = shapes.get(i);
			if (s.pickable && s.hits(p)) {
				return s;
			}
		}
		return null;
	}

	/** A rectangle off the canvas covering the bounds of all shapes on it. */
	public CRectangle getBoundingBox() {
		Rectangle2D u = null;
		for (CShape s : shapes) {
			u = u == null ? s.bounds() : u.createUnion(s.bounds());
		}
		return u == null ? new CRectangle(0, 0, 0, 0) : new CRectangle(u.getX(), u.getY(), u.getWidth(), u.getHeight());
	}
}
