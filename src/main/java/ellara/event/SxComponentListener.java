/*
 * Package-private callbacks for component changes: params added, removed or updated, a name
 * change, binds added or removed, and removal. Each param and bind callback passes the affected
 * item next to the event, whose source is the component.
 */
package ellara.event;

import java.util.EventListener;

import ellara.SxBind;
import ellara.SxParam;

interface SxComponentListener extends EventListener {

	public void paramAdded(SxComponentEvent e, SxParam param);

	public void paramRemoved(SxComponentEvent e, SxParam param);

	public void paramLocalUpdated(SxComponentEvent e, SxParam param);

	public void paramUpdated(SxComponentEvent e, SxParam param);

	public void nameUpdated(SxComponentEvent e);

	public void bindAdded(SxComponentEvent e, SxBind b);

	public void bindRemoved(SxComponentEvent e, SxBind b);

	public void removed(SxComponentEvent e);
}
