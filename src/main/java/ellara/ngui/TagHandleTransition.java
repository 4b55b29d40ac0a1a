/*
 * Extensional canvas tag that stores one GTransition, so code that finds a shape by this tag can
 * get that transition back.
 */
package ellara.ngui;

import fr.lri.swingstates.canvas.CExtensionalTag;
import fr.lri.swingstates.canvas.Canvas;

class TagHandleTransition extends CExtensionalTag {
	private GTransition _transition;

	public TagHandleTransition(Canvas canvas, GTransition transition) {
		super(canvas);
		_transition = transition;
	}
	
	GTransition getTransition() {
		return _transition;
	}
}
