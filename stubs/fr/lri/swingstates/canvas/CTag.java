// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.canvas;

import java.util.List;

/**
 * A set of shapes; setDrawable and setPickable act on every shape in it.
 */
public abstract class CTag {
	abstract boolean has(CShape shape);

	abstract void add(CShape shape);

	abstract void drop(CShape shape);

	abstract List<CShape> members();

	public CTag setDrawable(boolean drawable) {
		for (CShape s : members()) {
			s.drawable = drawable;
			s.changed();
		}
		return this;
	}

	public CTag setPickable(boolean pickable) {
		for (CShape s : members()) {
			s.pickable = pickable;
		}
		return this;
	}
}
