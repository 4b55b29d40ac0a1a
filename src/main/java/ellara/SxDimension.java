/*
 * Holds a width and height as JDOM attributes, created with defaults or given values, or taken
 * from an existing bind, location or labelposition element. When taken from an element, the fields
 * are that element's own attributes, so setters edit the XML directly. Getters parse the text as a
 * double and fall back to 50 when parsing fails.
 */
package ellara;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

import utils.Utility;

public class SxDimension {

	public static final String ATTRIBUTE_WIDTH_NAME = "width";
	public static final double WIDTH_DEFAULT_VALUE = 50;
	/**
	 * Must agree with WIDTH_DEFAULT_VALUE; the same holds for the height pair below.
	 */
	private static final String ATTRIBUTE_WIDTH_DEFAULT_VALUE = "50.0";
	
	public static final String ATTRIBUTE_HEIGHT_NAME = "height";
	public static final double HEIGHT_DEFAULT_VALUE = 50;
	private static final String ATTRIBUTE_HEIGHT_DEFAULT_VALUE = "50.0";
	
	private Attribute _width;
	private Attribute _height;
	
	private void newWidth(){
		_width = new Attribute(ATTRIBUTE_WIDTH_NAME,ATTRIBUTE_WIDTH_DEFAULT_VALUE,Attribute.CDATA_TYPE);
	}
	private void newWidth(double width){
		// Uses Java's double-to-string form, so 40 becomes "40.0" and 12.5 becomes "12.5".
		_width = new Attribute(ATTRIBUTE_WIDTH_NAME,width+"",Attribute.CDATA_TYPE);
	}
	private void newHeight(){
		_height = new Attribute(ATTRIBUTE_HEIGHT_NAME,ATTRIBUTE_HEIGHT_DEFAULT_VALUE,Attribute.CDATA_TYPE);
	}
	private void newHeight(double height){
		_height = new Attribute(ATTRIBUTE_HEIGHT_NAME,height+"",Attribute.CDATA_TYPE);
	}
	
	public SxDimension(){
		newWidth();
		newHeight();
	}
	public SxDimension(double width, double height){
		newWidth(width);
		newHeight(height);
	}

	/**
	 * The assert is checked only when assertions are enabled. A missing width or height is created
	 * with its default and set on the element, so both fields are non-null afterwards.
	 */
	public SxDimension(Element element){
		assert (	element.getName().equals("bind") 
				||	element.getName().equals("location")
				||	element.getName().equals("labelposition") );
		
		_width = element.getAttribute(ATTRIBUTE_WIDTH_NAME);	
		if (_width==null){
			Utility.printErr(" Error: new WAYPOINT without width attribute >>> add default: \""+ATTRIBUTE_WIDTH_NAME+"="+ATTRIBUTE_WIDTH_DEFAULT_VALUE+"\"");
			newWidth();
			element.setAttribute(_width);
		}
		
		_height = element.getAttribute(ATTRIBUTE_HEIGHT_NAME);
		if (_height==null){
			Utility.printErr(" Error: new WAYPOINT without height attribute >>> add default: \""+ATTRIBUTE_HEIGHT_NAME +"="+ATTRIBUTE_HEIGHT_DEFAULT_VALUE+"\"");
			newHeight();
			element.setAttribute(_height);
		}
	}
	
	public Attribute getWidthAttribute(){ return _width; }
	public Attribute getHeightAttribute(){ return _height; }
	
	/**
	 * A value such as "abc" fails to parse; the stack trace is printed and 50 is returned.
	 */
	public double getWidth(){
		double value = WIDTH_DEFAULT_VALUE;
		try {
			value =_width.getDoubleValue();
		} catch (DataConversionException e) {
			e.printStackTrace();
			value = WIDTH_DEFAULT_VALUE;
		}
		return value;
	}
	public void setWidth(double width){ _width.setValue(width+""); }
	
	public double getHeight(){ 
		double value = HEIGHT_DEFAULT_VALUE;
		try {
			value =_height.getDoubleValue();
		} catch (DataConversionException e) {
			e.printStackTrace();
			value = HEIGHT_DEFAULT_VALUE;
		}
		return value;
	}
	public void setHeight(double height){ _height.setValue(height+""); }
	
	public void setWidthHeight(double width, double height){
		setWidth(width);
		setHeight(height);
	}
	
	/**
	 * Detaches both attributes from any current element and sets them on the given one, replacing
	 * same-named attributes there.
	 */
	public void setElement(Element element){
		element.setAttribute(_width.detach());
		element.setAttribute(_height.detach());
	}
}
