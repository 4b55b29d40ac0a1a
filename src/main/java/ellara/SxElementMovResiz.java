/*
 * Adds an optional width and height, kept as attributes of the JDOM element, on top of the
 * position handling inherited from its parent type. A dimension only exists alongside a position.
 * Parsing skips it when no position was read, and both setters print a warning and change nothing
 * until a position is set, so callers must set the position first.
 */
package ellara;

import org.jdom.Element;

import utils.Utility;

public class SxElementMovResiz extends SxElementMov implements Resizable
{
	private SxDimension	_dimension;
	
	public SxElementMovResiz(SXEllara spaceex, String elementName)
	{
		super(spaceex, elementName);
	}
	
	public SxElementMovResiz(SXEllara spaceex, String elementName, Element element)
	{
		super(spaceex, elementName, element);
		parseDimension();
	}
	
	private void parseDimension()
	{
		// With no parsed position the dimension stays null, even if width or height attributes are
		// present.
		if (getPosition() != null)
		{
			boolean widthp = element.getAttribute("width") != null;
			boolean heightp = element.getAttribute("height") != null;
			_dimension = null;
			if (widthp || heightp)
				_dimension = new SxDimension(element);
		}
	}
	
	@Override
	public SxDimension getDimension()
	{
		return _dimension;
	}
	
	@Override
	public void setDimension(SxDimension dimension)
	{
		if (getPosition() == null)
			Utility.printWarn("can't define a dimension without position defined first");
		else
		{
			// Removing first drops the old width and height attributes, so only the new ones
			// remain.
			removeDimension();
			_dimension = dimension;
			this.element.setAttribute(_dimension.getWidthAttribute());
			this.element.setAttribute(_dimension.getHeightAttribute());
		}
	}
	
	@Override
	public void setDimension(double width, double height)
	{
		if (getPosition() == null)
			Utility.printWarn("can't define a dimension without position defined first");
		else
		{
			// A new dimension writes its attributes once; an existing one is updated in place
			// without setting attributes here.
			if (_dimension == null)
			{
				_dimension = new SxDimension(width, height);
				this.element.setAttribute(_dimension.getWidthAttribute());
				this.element.setAttribute(_dimension.getHeightAttribute());
			}
			else
				_dimension.setWidthHeight(width, height);
		}
	}
	
	@Override
	public void removeDimension()
	{
		if (_dimension != null)
		{
			element.removeAttribute(_dimension.getWidthAttribute());
			element.removeAttribute(_dimension.getHeightAttribute());
			_dimension = null;
		}
	}
	
}
