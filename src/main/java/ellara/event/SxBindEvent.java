/*
 * Event object that carries the SxBind that fired it, kept both as the event source and as a typed
 * field.
 */
package ellara.event;

import java.util.EventObject;

import ellara.SxBind;

public class SxBindEvent extends EventObject {
	private SxBind _bind = null;

	public SxBindEvent(SxBind source) {
		super(source);
		_bind = source;
	}

	public SxBind bind() {
		return _bind;
	}
}
