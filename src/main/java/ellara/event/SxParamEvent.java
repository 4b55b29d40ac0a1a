/*
 * Event object that carries the SxParam that fired it, kept both as the event source and as a
 * typed field.
 */
package ellara.event;

import java.util.EventObject;

import ellara.SxParam;

public class SxParamEvent extends EventObject {
	private SxParam _param = null;

	public SxParamEvent(SxParam source) {
		super(source);
		_param = source;
	}

	public SxParam param() {
		return _param;
	}
}
