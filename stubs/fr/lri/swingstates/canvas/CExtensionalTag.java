// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag that holds exactly the shapes that added it, on or off the canvas.
 */
public class CExtensionalTag extends CTag {
	private final List<CShape> tagged = new ArrayList<>();

	/** The canvas is where the tagged shapes live; membership does not depend on it. */
	public CExtensionalTag(Canvas canvas) {
	}

	@Override
	boolean has(CShape shape) {
		return Canvas.indexOf(tagged, shape) >= 0;
	}

	@Override
	void add(CShape shape) {
		if (!has(shape)) {
			tagged.add(shape);
		}
	}

	@Override
	void drop(CShape shape) {
		if (has(shape)) {
			tagged.remove(Canvas.indexOf(tagged, shape));
		}
	}

	@Override
	List<CShape> members() {
		return new ArrayList<>(tagged);
	}
}
