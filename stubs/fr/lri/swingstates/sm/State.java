// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.sm;

/**
 * A state of a machine, written as an anonymous subclass whose Transition fields are its
 * transitions. States order by creation, which is their declaration order in a machine.
 */
public class State implements Comparable<State> {
	private static int created;
	private final int rank = created++;

	/** Runs when a transition brings the machine into this state. */
	public void enter() {
	}

	/** Runs when a transition with an output state takes the machine out of this state. */
	public void leave() {
	}

	@Override
	public int compareTo(State o) {
		return Integer.compare(rank, o.rank);
	}
}
