/*
 * Shows a component's params as a vertical list of ParamBox rows under a "param" title, all
 * parented to this invisible, unpickable rectangle. Rows are kept in display order, and each row's
 * index and the total row count are updated whenever rows are added, removed or swapped. Gluing
 * the box blocks moves, and link drawing is one shared flag applied to every current and later
 * row.
 */
package ellara.ngui;

import fr.lri.swingstates.canvas.CElement;
import fr.lri.swingstates.canvas.CRectangle;
import fr.lri.swingstates.canvas.CText;
import fr.lri.swingstates.canvas.Canvas;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import ellara.SxComponent;
import ellara.SxParam;

import utils.Utility;

public class ComponentParamsBox extends CRectangle {

	public static final int WIDTH = 120;
	public static final Color LABEL_COLOR = Color.BLUE;
	public static final Color SYMBOL_COLOR = Color.BLUE;
	private Canvas _canvas;
	private SxComponent _component;
	private List<ParamBox> _paramboxs = new ArrayList<>();
	/**
	 * Applied to each row added later, so new rows match the current link setting.
	 */
	private boolean _isDrawableLink = true;
	private boolean _glued = false;

	public ComponentParamsBox(Canvas canvas, SxComponent component) {
		super(0, 0, WIDTH, WIDTH);

		setDrawable(false);
		setPickable(false);

		_canvas = canvas;
		_component = component;

		canvas.addShape(this);
		setReferencePoint(0, 0);

		CRectangle rtitle = canvas.newRectangle(0, 0, WIDTH, 40);
		CText title = canvas.newText(3, 3, "param");
		title.setClip(rtitle);
		addChild(rtitle);
		rtitle.addChild(title);

		for (SxParam param : _component.getParams()) {
			addParam(param);
		}
	}

	SxComponent getComponent() {
		return _component;
	}

	public void setGlued(boolean glued) {
		_glued = glued;
	}

	@Override
	public CElement translateTo(double tx, double ty) {
		// While glued, both translate calls are ignored and the box stays where it is.
		if (!_glued) {
			super.translateTo(tx, ty);
		}
		return this;
	}

	@Override
	public CElement translateBy(double tx, double ty) {
		if (!_glued) {
			super.translateBy(tx, ty);
		}
		return this;
	}

	void setDrawableParamLink(boolean d) {
		_isDrawableLink = d;
		for (ParamBox pb : _paramboxs) {
			pb.setDrawableLink(d);
		}
	}

	public ParamBox addParam(SxParam param) {
		int index = _paramboxs.size();
		ParamBox pbox = new ParamBox(_canvas, param, WIDTH, index, this);
		pbox.setDrawableLink(_isDrawableLink);
		_paramboxs.add(pbox);
		pbox.setParent(this);
		// Size is read after adding, so row n (0-based) is offset by (n + 2) * ParamBox.HEIGHT,
		// which leaves space for the title. For example, the first row moves down 2 *
		// ParamBox.HEIGHT.
		pbox.translateBy(0, (1 + _paramboxs.size()) * ParamBox.HEIGHT);
		pbox.above(this);

		/* Setting numbers in parambox */
		for (ParamBox pb : _paramboxs) {
			pb.setTotal(_paramboxs.size());
		}

		return pbox;
	}

	public boolean remove(ParamBox parambox) {
		// Rows after the removed one move up one row and get index i - 1, and every row gets the
		// new total. For example, removing index 1 of 4 shifts rows 2 and 3 to indexes 1 and 2,
		// and the total becomes 3. A row not in this box is only logged, and false is returned.
		int index = _paramboxs.indexOf(parambox);
		boolean contained = index != -1;
		if (contained) {
			int newTotal = _paramboxs.size() - 1;
			int i = 0;
			for (ParamBox pb : _paramboxs) {
				if (i > index) {
					pb.translateBy(0, -ParamBox.HEIGHT);
					pb.update();
					pb.setIndex(i - 1);
				}
				i++;
				pb.setTotal(newTotal);
			}
			// The row leaves the list only after the loop, so the loop counter still matches the
			// old positions.
			_paramboxs.remove(index);
		} else {
			Utility.printDebug(new StringBuilder("trying to remove parambox '")
					.append(parambox.getParam().getName())
					.append("' but not found").toString());
		}
		return contained;
	}

	public ParamBox getParamBox(String text) {
		for (ParamBox pb : _paramboxs) {
			// Returns the first row whose param name equals the text, or null if none does.
			if (pb.getParam().getName().equals(text)) {
				return pb;
			}
		}
		return null;
	}

	public void upPbox(ParamBox pbox) {
		// Swaps the row with the one above it, in both position and index. The first row is
		// asserted against, and a row not in the list gives -1, which fails the same assertion.
		int index = _paramboxs.indexOf(pbox);
		assert index > 0;
		ParamBox pbBefore = _paramboxs.get(index - 1);
		pbBefore.translateBy(0, ParamBox.HEIGHT);
		pbBefore.setIndex(index);
		pbox.translateBy(0, -ParamBox.HEIGHT);
		pbox.setIndex(index - 1);

		_paramboxs.remove(index);
		_paramboxs.add(index - 1, pbox);

		pbBefore.update();
		pbox.update();
	}

	public void downPbox(ParamBox pbox) {
		// Same as upPbox in the other direction: swaps the row with the one below it, and the last
		// row is asserted against.
		int index = _paramboxs.indexOf(pbox);
		assert index < _paramboxs.size() - 1;
		ParamBox pbAfter = _paramboxs.get(index + 1);
		pbAfter.translateBy(0, -ParamBox.HEIGHT);
		pbAfter.setIndex(index);
		pbox.translateBy(0, ParamBox.HEIGHT);
		pbox.setIndex(index + 1);

		_paramboxs.remove(index);
		_paramboxs.add(index + 1, pbox);

		pbAfter.update();
		pbox.update();
	}
}
