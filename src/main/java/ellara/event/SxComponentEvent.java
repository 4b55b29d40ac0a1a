/*
 * Event object that carries the SxComponent that fired it; component() is final, so subclasses
 * cannot change what it returns.
 */
package ellara.event;

import java.util.EventObject;

import ellara.SxComponent;

public class SxComponentEvent extends EventObject {
	private SxComponent _component = null;

	public SxComponentEvent(SxComponent source) {
		super(source);
		_component = source;
	}

	public final SxComponent component() {
		return _component;
	}
}
