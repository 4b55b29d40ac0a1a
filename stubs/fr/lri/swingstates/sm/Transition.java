// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.sm;

import java.awt.geom.Point2D;

/**
 * A transition of a state, written as an anonymous subclass overriding action(). Transitions
 * order by creation, which is their declaration order in a state.
 */
public abstract class Transition implements Comparable<Transition> {
	private static int created;
	private final int rank = created++;
	private final String output;
	private Point2D at;

	/** outState is ">> name" of a state of the machine, or null to stay without leave/enter. */
	protected Transition(String outState) {
		output = outState;
	}

	/** Whether an event fires this transition: its AWT id, mouse button and shape. */
	protected abstract boolean accepts(int id, int button, Object target);

	public void action() {
	}

	/** Where the event that fired this transition happened, in canvas pixels. */
	public Point2D getPoint() {
		return at;
	}

	/**
	 * Called by the machine: if the event fires this transition, records its point, runs action()
	 * and returns the output state ("" for none); otherwise returns null.
	 */
	public final String fireOn(int id, Point2D p, int button, Object target) {
		if (!accepts(id, button, target)) {
			return null;
		}
		at = p;
		action();
		return output == null ? "" : output;
	}

	@Override
	public int compareTo(Transition o) {
		return Integer.compare(rank, o.rank);
	}
}
