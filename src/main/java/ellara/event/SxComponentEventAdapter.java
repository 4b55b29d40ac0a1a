/*
 * No-op implementations of every component listener callback, so a subclass overrides only the
 * events it handles. Param and bind callbacks receive the affected SxParam or SxBind next to the
 * event.
 */
package ellara.event;

import ellara.SxBind;
import ellara.SxParam;

public abstract class SxComponentEventAdapter implements SxComponentListener {

	public void paramAdded(SxComponentEvent e, SxParam param) {}

	public void paramRemoved(SxComponentEvent e, SxParam param) {}

	public void paramLocalUpdated(SxComponentEvent e, SxParam param) {}
	
	public void paramUpdated(SxComponentEvent e, SxParam param) {}

	public void nameUpdated(SxComponentEvent e) {}

	public void bindAdded(SxComponentEvent e, SxBind b) {}

	public void bindRemoved(SxComponentEvent e, SxBind b) {}

	public void removed(SxComponentEvent e) {}
}
