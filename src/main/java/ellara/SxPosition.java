package ellara;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

import utils.Utility;

/**
 * Holds the x and y attributes of an element. Values are stored as text and parsed on each read.
 */
public class SxPosition{

	public final static String ATTRIBUTE_X_NAME="x";
	public final static double X_DEFAULT_VALUE=0;
	private final static String ATTRIBUTE_X_DEFAULT_VALUE=String.valueOf(X_DEFAULT_VALUE);
	private Attribute _x;
	
	public final static String ATTRIBUTE_Y_NAME="y";
	public final static double Y_DEFAULT_VALUE=0;
	private final static String ATTRIBUTE_Y_DEFAULT_VALUE=String.valueOf(Y_DEFAULT_VALUE);
	private Attribute _y;
	
	
	private void newX() {
		_x = new Attribute(ATTRIBUTE_X_NAME,ATTRIBUTE_X_DEFAULT_VALUE,Attribute.CDATA_TYPE);
	}
	private void newX(double x) {
		// String concatenation uses Double.toString, so 12 is stored as "12.0" and the default as
		// "0.0".
		_x = new Attribute(ATTRIBUTE_X_NAME,""+x,Attribute.CDATA_TYPE);
	}
	private void newY() {
		_y = new Attribute(ATTRIBUTE_Y_NAME,ATTRIBUTE_Y_DEFAULT_VALUE,Attribute.CDATA_TYPE);
	}
	private void newY(double y) {
		_y = new Attribute(ATTRIBUTE_Y_NAME,""+y,Attribute.CDATA_TYPE);
	}
	
	
	public SxPosition() {
		newX();
		newY();
	}

	
	/**
	 * The attributes are not attached to any element until setElement is called.
	 */
	public SxPosition(double x, double y) {
		this.newX(x);
		this.newY(y);
	}

	/**
	 * The attributes taken from the element are its own objects, so setX and setY change that
	 * element directly. Missing ones are added with "0.0". Their text is not validated here, only
	 * when read.
	 */
	public SxPosition(Element element) {
		_x=element.getAttribute(ATTRIBUTE_X_NAME);
		if (_x==null) {
			Utility.printErr(" Error: Position without "+ATTRIBUTE_X_NAME+" attribute" +
					" >>> add default: \""+ATTRIBUTE_X_NAME+"="+ATTRIBUTE_X_DEFAULT_VALUE+"\"");
			newX();
			element.setAttribute(_x);
		}
		_y=element.getAttribute(ATTRIBUTE_Y_NAME);
		if (_y==null) {
			Utility.printErr(" Error: Position without "+ATTRIBUTE_Y_NAME+" attribute" +
					" >>> add default: \""+ATTRIBUTE_Y_NAME+"="+ATTRIBUTE_Y_DEFAULT_VALUE+"\"");
			newY();
			element.setAttribute(_y);
		}
	}
	
	/**
	 * return x position
	 * @return the x attribute of the position
	 */
	public Attribute getXAttribute() {
		return _x;
	}
	
	/**
	 * return y position
	 * @return the y of position
	 */
	public Attribute getYAttribute() {
		return _y;
	}
	
	/**
	 * return x position as a double
	 * @return the double value of the x attribute of the position
	 */
	public double getX() {
		// Unparsable text yields 0 but is left in the attribute, so the warning repeats on every
		// call.
		double value=X_DEFAULT_VALUE;
		try {
			value=_x.getDoubleValue();
		} catch (DataConversionException e) {
			Utility.printWarn(" Data Conversion Exception for "+ATTRIBUTE_X_NAME+" attribute position: '"
					+_x.getValue()+"' is not valid double value" +
					" >>> value set to default "+X_DEFAULT_VALUE);
			value=X_DEFAULT_VALUE;
		}
		return value;
	}
	
	/**
	 * set x attribute of the position with a double value
	 * @param x the x to be changed
	 */
	public void setX(double x) {
		_x.setValue(""+x);
	}
	
	/**
	 * return y position as a double
	 * @return the double value of the y attribute of the position
	 */
	public double getY() {
		double value=Y_DEFAULT_VALUE;
		try {
			value=_y.getDoubleValue();
		} catch (DataConversionException e) {
			e.printStackTrace();
			Utility.printWarn(" Data Conversion Exception for "+ATTRIBUTE_Y_NAME+" attribute position: '"
					+_y.getValue()+"' is not valid double value" +
			" >>> value set to default "+Y_DEFAULT_VALUE);
			value=Y_DEFAULT_VALUE;
		}
		return value;
	}
	
	/**
	 * set y attribute of the position with a double value
	 * @param y the y to be changed
	 */
	public void setY(double y) {
		_y.setValue(""+y);
	}
	
	/**Attach position to an Element but don't add listeners.
	 * The x and y attributes are detached from their previous parent
	 * and set on the given element
	 * @param element the Element to set the content  */
	public void setElement(Element element) {
		// JDOM rejects an attribute that still has a parent, so each one is detached first. The
		// previous element loses its x and y.
		element.setAttribute(_x.detach());
		element.setAttribute(_y.detach());
	}
}
