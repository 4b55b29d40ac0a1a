// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.sm.transitions;

import java.awt.event.MouseEvent;

import fr.lri.swingstates.sm.Transition;

/**
 * The button is released, anywhere.
 */
public class Release extends Transition {
	private final int releaseButton;

	public Release(int button, String outState) {
		super(outState);
		releaseButton = button;
	}

	@Override
	protected boolean accepts(int id, int button, Object target) {
		return id == MouseEvent.MOUSE_RELEASED && button == releaseButton;
	}
}
