/*
 * Keeps an optional position of a model element in step with the x and y attributes of its JDOM
 * element. The position is read from those attributes when an existing element is wrapped,
 * replaced or created through the setters, and dropped together with both attributes.
 */
package ellara;

import org.jdom.Element;

public class SxElementMov extends SxElement implements Movable
{
	private SxPosition	_position;
	
	public SxElementMov(SXEllara aSXEllara, String aElementName)
	{
		super(aSXEllara, aElementName);
	}
	
	public SxElementMov(SXEllara aSXEllara, String aElementName, Element aElement)
	{
		super(aSXEllara, aElementName, aElement);
		// Only this constructor reads a position; the one that builds a fresh element starts with
		// none.
		parsePosition();
	}
	
	private void parsePosition()
	{
		// XXX check real lack of position
		boolean xp = element.getAttribute("x") != null;
		boolean yp = element.getAttribute("y") != null;
		_position = null;
		// Either attribute alone is enough to build a position from the element.
		if (xp || yp)
			_position = new SxPosition(element);
	}
	
	@Override
	public SxPosition getPosition()
	{
		return _position;
	}
	
	@Override
	public void setPosition(SxPosition position)
	{
		// Clearing first removes the old position's attributes before the new ones are set.
		removePosition();
		_position = position;
		element.setAttribute(_position.getXAttribute());
		element.setAttribute(_position.getYAttribute());
	}
	
	@Override
	public void setPosition(double x, double y)
	{
		// Only a newly created position writes its attributes here; an existing one is changed in
		// place.
		if (_position == null)
		{
			_position = new SxPosition(x, y);
			element.setAttribute(_position.getXAttribute());
			element.setAttribute(_position.getYAttribute());
		}
		else
		{
			_position.setX(x);
			_position.setY(y);
		}
	}
	
	@Override
	public void removePosition()
	{
		if (_position != null)
		{
			element.removeAttribute(_position.getXAttribute());
			element.removeAttribute(_position.getYAttribute());
			_position = null;
		}
	}
	
}
