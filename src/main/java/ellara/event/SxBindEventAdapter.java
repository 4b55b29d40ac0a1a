/*
 * Empty bodies for all three bind listener callbacks, so a subclass overrides only the events it
 * handles.
 */
package ellara.event;

public abstract class SxBindEventAdapter implements SxBindListener {

	public void bindUpdated(SxBindEvent e) {
	}

	public void bindRemoved(SxBindEvent e) {
	}

	public void bindMapCompatibilityUpdated(SxBindEvent e) {
	}
}
