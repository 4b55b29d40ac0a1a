// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.sm.transitions;

import java.awt.event.MouseEvent;

import fr.lri.swingstates.sm.Transition;

/**
 * The pointer moves with the button held; the machine stays in its state.
 */
public class Drag extends Transition {
	private final int dragButton;

	public Drag(int button) {
		super(null);
		dragButton = button;
	}

	@Override
	protected boolean accepts(int id, int button, Object target) {
		return id == MouseEvent.MOUSE_DRAGGED && button == dragButton;
	}
}
