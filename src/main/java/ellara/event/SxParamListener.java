/*
 * Package-private callbacks for param changes: name, local value, switching to or from local,
 * compatibility and controlled state.
 */
package ellara.event;

import java.util.EventListener;

interface SxParamListener extends EventListener {

	public void nameUpdated(SxParamEvent e);

	public void localUpdated(SxParamEvent e);

	public void becomeLocal(SxParamEvent e);

	public void becomeNotLocal(SxParamEvent e);

	public void compatibilityUpdated(SxParamEvent e);
	
	public void controlledUpdated(SxParamEvent e);
}
