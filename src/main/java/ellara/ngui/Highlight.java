package ellara.ngui;

/**
 * Implemented by canvas items that the hover machine highlights while the pointer is over them.
 */
public interface Highlight {
	/**
	 * True draws the highlight on the item, false takes it off again.
	 */
	public void highlight(boolean on);
}
