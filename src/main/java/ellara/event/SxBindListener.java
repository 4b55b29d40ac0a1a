/*
 * Package-private callback contract for bind changes: update, removal and map compatibility
 * update.
 */
package ellara.event;

import java.util.EventListener;

interface SxBindListener extends EventListener {

	public void bindUpdated(SxBindEvent e);

	public void bindRemoved(SxBindEvent e);

	public void bindMapCompatibilityUpdated(SxBindEvent e);
}
