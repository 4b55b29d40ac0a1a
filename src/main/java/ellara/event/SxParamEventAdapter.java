/*
 * Empty bodies for all six param listener callbacks, so a subclass overrides only the param
 * changes it reacts to.
 */
package ellara.event;

public abstract class SxParamEventAdapter implements SxParamListener {

	public void nameUpdated(SxParamEvent e) {
	}

	public void localUpdated(SxParamEvent e) {
	}

	public void becomeLocal(SxParamEvent e) {
	}

	public void becomeNotLocal(SxParamEvent e) {
	}

	public void compatibilityUpdated(SxParamEvent e) {
	}

	public void controlledUpdated(SxParamEvent e) {
	}
}
