/*
 * Extensional canvas tag that holds one GItem, which can be read back or replaced after creation.
 */
package ellara.ngui;

import fr.lri.swingstates.canvas.CExtensionalTag;
import fr.lri.swingstates.canvas.Canvas;

class TagSelectItem extends CExtensionalTag {
	private GItem _item;

	public TagSelectItem(Canvas canvas, GItem item) {
		super(canvas);
		_item = item;
	}
	
	GItem getItem() {
		return _item;
	}

	void setItem(GItem item) {
		_item = item;
	}
}
