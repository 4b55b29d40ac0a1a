// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag of a name on one canvas: shapes carry names (even before this tag exists, and off the
 * canvas), and the tag holds the canvas's shapes that carry its name.
 */
public class CNamedTag extends CTag {
	private final Canvas on;
	private final String name;

	CNamedTag(Canvas canvas, String name) {
		on = canvas;
		this.name = name;
	}

	@Override
	boolean has(CShape shape) {
		return shape.tagNames.contains(name);
	}

	@Override
	void add(CShape shape) {
		shape.tagNames.add(name);
	}

	@Override
	void drop(CShape shape) {
		shape.tagNames.remove(name);
	}

	@Override
	List<CShape> members() {
		List<CShape> found = new ArrayList<>();
		for (CShape s : on.shapes) {
			if (has(s)) {
				found.add(s);
			}
		}
		return found;
	}
}
