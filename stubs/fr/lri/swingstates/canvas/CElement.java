// Stand-in for the fr.lri.swingstates canvas library, written from this project's callers (ellara.ngui).
package fr.lri.swingstates.canvas;

import java.awt.Stroke;

/**
 * What the shape setters return, so that calls can be chained.
 */
public interface CElement {
	CElement setOutlined(boolean outlined);

	CElement setStroke(Stroke stroke);
}
