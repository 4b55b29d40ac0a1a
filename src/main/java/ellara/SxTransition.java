package ellara;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

import utils.Utility;

public class SxTransition extends SxElement {  // transition Class
  
  /**
   *  The attribute "source" of the transition element.
   * <p>
   *  The attribute "source" is required and of the type int.
   *  The default value is "0". 
   *  @ingroup grpTransition
   */
  private static final String ATTRIBUTE_SOURCE_NAME = "source";

  /**
   *  The default value of the "source" attribute.
   * @ingroup grpTransition
   */
  private static final int SOURCE_DEFAULT_VALUE = 0;

  /**
   *  The default value of the "source" attribute as a String.
   * @ingroup grpTransition
   */
  private static final String ATTRIBUTE_SOURCE_DEFAULT_VALUE =
  	Integer.toString(SOURCE_DEFAULT_VALUE);

  /**
   *  The attribute "target" of the transition element.
   * <p>
   *  The attribute "target" is required and of the type int.
   *  The default value is "0". 
   *  @ingroup grpTransition
   */
  private static final String ATTRIBUTE_TARGET_NAME = "target";

  /**
   *  The default value of the "target" attribute.
   * @ingroup grpTransition
   */  
  private static final int TARGET_DEFAULT_VALUE = 0;

  /**
   *  The default value of the "target" attribute as a String.
   * @ingroup grpTransition
   */
  private static final String ATTRIBUTE_TARGET_DEFAULT_VALUE =
  	Integer.toString(TARGET_DEFAULT_VALUE); 

  /**
   *  The attribute "asap" of the transition element.
   * <p>
   *  The attribute "asap" is optional and of the type boolean.
   *  The default value is "false". 
   *  @ingroup grpTransition
   */
  private static final String ATTRIBUTE_ASAP_NAME = "asap";

  /**
   *  The default value of the "asap" attribute.
   * @ingroup grpTransition
   */  
  private static final boolean ASAP_DEFAULT_VALUE = false;

  /**
   *  The default value of the "asap" attribute as a String.
   * @ingroup grpTransition
   */
  private static final String ATTRIBUTE_ASAP_DEFAULT_VALUE =
  	Boolean.toString(ASAP_DEFAULT_VALUE); 

  /**
   *  The attribute "timedriven" of the transition element.
   * <p>
   *  The attribute "timedriven" is optional and of the type boolean.
   *  The default value is "false". 
   *  @ingroup grpTransition
   */
  public static final String ATTRIBUTE_TIMEDRIVEN_NAME = "timedriven"; 

  /**
   *  The default value of the "timedriven" attribute.
   * @ingroup grpTransition
   */
  private static final boolean TIMEDRIVEN_DEFAULT_VALUE = false;

  /**
   *  The default value of the "timedriven" attribute as a String.
   * @ingroup grpTransition
   */
  private static final String ATTRIBUTE_TIMEDRIVEN_DEFAULT_VALUE =
  	Boolean.toString(TIMEDRIVEN_DEFAULT_VALUE); 

  /**
   *  The attribute "priority" of the transition element.
   * <p>
   *  The attribute "priority" is optional and of the type int.
   *  The default value is "0". 
   *  @ingroup grpTransition
   */
  private static final String ATTRIBUTE_PRIORITY_NAME = "priority"; 

  /**
   *  The default value of the "priority" attribute.
   * @ingroup grpTransition
   */
  private static final int PRIORITY_DEFAULT_VALUE = 0;

  /**
   *  The default value of the "priority" attribute as a String.
   * @ingroup grpTransition
   */
  private static final String ATTRIBUTE_PRIORITY_DEFAULT_VALUE =
  	Integer.toString(PRIORITY_DEFAULT_VALUE); 

  /**
   *  The attribute "bezier" of the transition element.
   * <p>
   *  The attribute "bezier" is optional and of the type boolean.
   *  The default value is "false". It indicates in the graphical
   *  representation if the transition should be drawn using bezier curves.
   *  @ingroup grpTransition
   */
  public static final String ATTRIBUTE_BEZIER_NAME = "bezier";

  /**
   *  The default value of the "bezier" attribute.
   * @ingroup grpTransition
   */
  private static final boolean BEZIER_DEFAULT_VALUE = false;

  /**
   *  The default value of the "bezier" attribute as a String.
   * @ingroup grpTransition
   */
  private static final String ATTRIBUTE_BEZIER_DEFAULT_VALUE =
  	Boolean.toString(BEZIER_DEFAULT_VALUE); 

  /** 
   *  The name of the waypoints element.
   * @ingroup grpTransition
   */
  public static final String WAYPOINTS_ELEMENT_NAME = "waypoints";

  /** 
   *  The name of the beforemiddle element.
   * @ingroup grpTransition
   */
  public static final String BEFOREMIDDLE_ELEMENT_NAME = "beforemiddle";

  /** 
   *  The name of the aftermiddle element.
   * @ingroup grpTransition
   */
  public static final String AFTERMIDDLE_ELEMENT_NAME = "aftermiddle";
  

  /**
   *  The list of all sub-elements of a transition element that must be
   *  kept ordered.
   * @ingroup grpTransition
   * @todo investigate if order is required or not
   */
  private static final String[] array_ordered_element_name = {
    "note",
    "label",
    "guard",
    "assignment",
    "labelposition",
    "middlepoint",
    "waypoint",
  };
  
  /**
   *  The list of all sub-elements of a transition element that must be
   *  kept ordered.
   * @ingroup grpTransition
   * @todo investigate if order is required or not
   */
  public static final List<String> ORDERED_ELEMENTS_NAME = 
  											new LinkedList<String>(
  											Arrays.asList( 
  													array_ordered_element_name));
  /**
   *  The attribute, corresponding to the attribute "source".
   * @ingroup grpTransition
   */
  private Attribute _source;

  /**
   *  The attribute, corresponding to the attribute "target".
   * @ingroup grpTransition
   */
  private Attribute _target;

  /**
   *  The SX object corresponding to the location attribute "source".
   * @ingroup grpTransition
   */
  private SxLocation _sxsource;

  /**
   *  The SX object corresponding to the location attribute "target".
   * @ingroup grpTransition
   */
  private SxLocation _sxtarget;

  /**
   *  The attribute, corresponding to the attribute "asap".
   * @ingroup grpTransition
   */
  private Attribute _asap;

  /**
   *  The attribute, corresponding to the attribute "timedriven".
   * @ingroup grpTransition
   */
  private Attribute _timedriven;

  /**
   *  The attribute, corresponding to the attribute "priority".
   * @ingroup grpTransition
   */
  private Attribute _priority;

  /**
   *  The attribute, corresponding to the attribute "bezier".
   * @ingroup grpTransition
   */
  private Attribute _bezier;
  
  /**
   *  The SX object corresponding to the label element.
   * @ingroup grpTransition
   */
  private SxElement _label;
  
  /**
   *  The SX object corresponding to the guard element.
   * @ingroup grpTransition
   */
  private SxElement _guard;

  /**
   *  The SX object corresponding to the assignment element.
   * @ingroup grpTransition
   */
  private SxElement _assignment;

  /**
   *  The SX object corresponding to the labelposition element.
   * @ingroup grpTransition
   */ 
  private SxElementMovResiz _labelPosition;
  
  /**
   * The SX object corresponding to the middlepoint element.
   * @ingroup grpTransition
   */
  private SxElementMov _middlePoint; 
  
  /**
   * The list of the waypoints before the middlepoint.
   * @ingroup grpTransition
   */
  private List<Point2D> _waypointsBefore = new ArrayList<Point2D>();

  /**
   * The list of the waypoints after the middlepoint.
   * @ingroup grpTransition
   */
  private List<Point2D> _waypointsAfter = new ArrayList<Point2D>();

  //--------------------------------------------------------------------------
  /**
  * transition constructor
  * 
  * @param aSXEllara the ellara class
  * @param aElement the XML element (jdom)
  * @ingroup grpTransition
  */ 
  public SxTransition(SXEllara aSXEllara, Element aElement) {

	  // The superclass stores aElement as element; every attribute lookup below reads from it.
	  super(aSXEllara,"transition", aElement);

	  _source = element.getAttribute(ATTRIBUTE_SOURCE_NAME);
	  // A missing source is repaired with the default and written back to the element, so _source
	  // is never null after this constructor.
	  if (_source==null) {
		  Utility.printErr("new TRANSITION without"
				  		+ATTRIBUTE_SOURCE_NAME
				  		+" attribute >>> add default: \""
				  		+ATTRIBUTE_SOURCE_NAME+"="
				  		+ATTRIBUTE_SOURCE_DEFAULT_VALUE+"\"");
		  _source = new Attribute(ATTRIBUTE_SOURCE_NAME, 
				  				  ATTRIBUTE_SOURCE_DEFAULT_VALUE,
				  				  Attribute.CDATA_TYPE);
		  element.setAttribute(_source);				  
	  }
	  
	  _target = element.getAttribute(ATTRIBUTE_TARGET_NAME);
	  // Same repair as for source, so _target is never null either.
	  if (_target==null) {
		  Utility.printErr("new TRANSITION without"
				  		+ATTRIBUTE_TARGET_NAME
				  		+" attribute >>> add default: \""
				  		+ATTRIBUTE_TARGET_NAME+"="
				  		+ATTRIBUTE_TARGET_DEFAULT_VALUE+"\"");
		  _target = new Attribute(ATTRIBUTE_TARGET_NAME, 
				  				  ATTRIBUTE_TARGET_DEFAULT_VALUE,
				  				  Attribute.CDATA_TYPE);
		  element.setAttribute(_target);				  
	  }
	  
	  
	  // get the "asap" attribute value and check its type
	  _asap = element.getAttribute(ATTRIBUTE_ASAP_NAME);	  
	  // Optional attributes stay null when absent; the getters then return their defaults.
	  if (_asap!=null) {
		  Utility.print2Do("check "+ATTRIBUTE_ASAP_NAME
				  			+" is a { xsd:boolean }");
	  }
	  
	  // get the "timedriven" attribute value and check its type
	  _timedriven = element.getAttribute(ATTRIBUTE_TIMEDRIVEN_NAME);
	  if (_timedriven!=null) {
		  Utility.print2Do("check "+ATTRIBUTE_TIMEDRIVEN_NAME
				  			+" is a { xsd:boolean }");
	  }
	  
	  // get the "priority" attribute value and check its type
	  _priority = element.getAttribute(ATTRIBUTE_PRIORITY_NAME);
	  if (_priority!=null) {
		  Utility.print2Do("check "+ATTRIBUTE_PRIORITY_NAME
				  			+" is a { xsd:decimal }?");
	  }
	  
	  // get the "bezier" attribute value and check its type
	  _bezier = element.getAttribute(ATTRIBUTE_BEZIER_NAME);
	  if (_bezier!=null) {
		  Utility.print2Do("check "+ATTRIBUTE_BEZIER_NAME
				  			+" is a { xsd:boolean }?");
	  }
	 

	  // Waypoints are only read from the file here; both lists start empty when the element or its
	  // children are absent.
	  Element elemWaypoints = element.getChild(WAYPOINTS_ELEMENT_NAME, SXEllara.namespace);
	  if (elemWaypoints!=null) {
		  Element elemBefor = elemWaypoints.getChild(BEFOREMIDDLE_ELEMENT_NAME, SXEllara.namespace);
		  if (elemBefor!=null) {
			  String msgWaypoints = elemBefor.getText();
			  parselistPoint(msgWaypoints, _waypointsBefore);
		  }
		  Element elemAfter = elemWaypoints.getChild(AFTERMIDDLE_ELEMENT_NAME, SXEllara.namespace);
		  if (elemAfter!=null) {
			  String msgWaypoints = elemAfter.getText();
			  parselistPoint(msgWaypoints, _waypointsAfter);
		  }
	  }

		  
	  
}
  /**
   * Parse a comma separated list of coordinates "x1,y1,x2,y2,..." and add
   * the valid points to the given list.
   */
  private void parselistPoint(String msg, List<Point2D> listwp)
  {
	  // Tokens are split on commas only, so "1,2,3,4" yields the points (1,2) and (3,4).
	  // Whitespace around a number is not stripped here; Double.valueOf trims it, so "1, 2" still
	  // parses. An empty or null-free blank text adds no points.
	  StringTokenizer st = new StringTokenizer(msg, ",");
	  while (st.hasMoreTokens())
	  {
		  // x stays null when the token is not a number, which marks the whole pair as skipped
		  // below.
		  Double x = null;
		  try {
			  x = Double.valueOf(st.nextToken());
		  } catch (NumberFormatException e) {
			  Utility.printWarn("waypoint with Bad Number Format for x value >> Waypoint Ignored");
		  }
		  if(x!=null)
		  {
			  // An odd token count leaves a trailing x with no y; that x is dropped with a
			  // warning, so "1,2,3" adds only (1,2).
			  if(st.hasMoreTokens())
			  {
				  Double y = null;
				  try {
					  y = Double.valueOf(st.nextToken());
				  } catch (NumberFormatException e) {
					  Utility.printWarn("waypoint with Bad Number Format for y value >> Waypoint Ignored");
				  }
				  // A bad y drops the pair but its x token is already consumed, so the next pair
				  // still starts on an x token.
				  if(y!=null)
				  {
					  listwp.add(new Point2D.Double(x.doubleValue(), y.doubleValue()));
				  }
			  }
			  else
			  {
				  Utility.printWarn("waypoint with undefined y >> Ignored");
			  }
		  }
		  else 
		  {
			  // skip the y value of the ignored waypoint
			  if(st.hasMoreTokens())
			  {
				  // The y token of a pair with a bad x is consumed here so that later pairs stay
				  // aligned; for "a,2,3,4" only (3,4) is added.
				  st.nextToken();
			  }
		  }
			  
	  }
  }
  /**
   * Writes the list back to the XML as "x1,y1,x2,y2,..." under waypoints/elementName. An empty
   * list removes that child instead, and removes the waypoints element once it has no children
   * left.
   */
  private void updateElementWaypoints(List<Point2D> waypoints, String elementName)
  {
	  if(waypoints.size()!=0)
	  {
		  // Coordinates are written with Double's toString, so (1,2) becomes "1.0,2.0", which the
		  // parser reads back to the same point.
		  String elementText = waypoints.get(0).getX() + "," + waypoints.get(0).getY();
		  for(int i=1;i<waypoints.size();i++)
		  {
			  elementText+="," + waypoints.get(i).getX() + "," + waypoints.get(i).getY();
		  }
		  Element elem = element.getChild(WAYPOINTS_ELEMENT_NAME, element.getNamespace());
		  if(elem==null)
		  {
			  Element newElem = new Element(WAYPOINTS_ELEMENT_NAME, element.getNamespace());
			  Element newlistpoint = new Element(elementName, element.getNamespace());
			  newlistpoint.setText(elementText);
			  newElem.addContent(newlistpoint);
			  // A new waypoints element is placed through the ordered-element list, keeping the
			  // transition's children in schema order.
			  addElement(newElem,ORDERED_ELEMENTS_NAME);
		  }
		  else
		  {
			  Element elemwp = elem.getChild(elementName, element.getNamespace());
			  if(elemwp==null)
			  {
				  Element newlistpoint = new Element(elementName, element.getNamespace());
				  newlistpoint.setText(elementText);
				  // beforemiddle is inserted first and aftermiddle last, so the before list always
				  // precedes the after list in the file.
				  if(elementName.equals(BEFOREMIDDLE_ELEMENT_NAME))
					  elem.addContent(0,newlistpoint);
				  else
					  elem.addContent(newlistpoint);
			  }
			  else 
				  elemwp.setText(elementText);
		  }
	  }
	  else
	  {
		  Element elemWaypoints = element.getChild(WAYPOINTS_ELEMENT_NAME, element.getNamespace());
		  if(elemWaypoints!=null)
		  {
			  Element elem = elemWaypoints.getChild(elementName, element.getNamespace());
			  if(elem!=null)
					  elem.detach();
			  if(elemWaypoints.getChildren().isEmpty())
				  elemWaypoints.detach();
		  }
	  }
  }
  /**
   * Inserts p at index, shifting later points; index may range from 0 to the list size.
   */
  public void addWayPointBefore(int index, Point2D p)
  {
	  // An out-of-range index throws before the XML is touched.
	  _waypointsBefore.add(index, p);
	  updateElementWaypoints(_waypointsBefore, BEFOREMIDDLE_ELEMENT_NAME);
  }
  public void addWayPointBefore(int index, double x, double y)
  {
	  addWayPointBefore(index, new Point2D.Double(x, y));
  }

  /**
   * Throws IndexOutOfBoundsException for a bad index before the XML is touched.
   */
  public void removeWayPointBefore(int index)
  {
	  _waypointsBefore.remove(index);
	  updateElementWaypoints(_waypointsBefore, BEFOREMIDDLE_ELEMENT_NAME);
  }

 
  /**
   * As in addWayPointBefore, a bad index here throws and the XML is left unchanged.
   */
  public void addWayPointAfter(int index, Point2D p)
  {
	  _waypointsAfter.add(index, p);
	  updateElementWaypoints(_waypointsAfter, AFTERMIDDLE_ELEMENT_NAME);
  }
  public void addWayPointAfter(int index, double x, double y)
  {
	  addWayPointAfter(index, new Point2D.Double(x, y));
  }

  public void removeWayPointAfter(int index)
  {
	  _waypointsAfter.remove(index);
	  updateElementWaypoints(_waypointsAfter, AFTERMIDDLE_ELEMENT_NAME);
  }
  //--------------------------------------------------------------------------
  /**
   * The transition constructor.
   * This constructor creates the transition element and sets its source
   * and target attributes from the given locations.
   * 
   * @param aSXEllara the SXSspace
   * @param sxsource the source location
   * @param sxtarget the target location
   * @ingroup grpTransition
   */
  public SxTransition(SXEllara aSXEllara,
		  		  	  SxLocation sxsource, 
		  		  	  SxLocation sxtarget){
    // This constructor builds a fresh element, so asap, timedriven, priority and bezier start
    // absent and the waypoint lists empty.
    super(aSXEllara,"transition");
    
	  _sxsource = sxsource;
	  _sxtarget = sxtarget;

	  // create and add the attribute source to the transition
	  _source = new Attribute(ATTRIBUTE_SOURCE_NAME, 
			  				  ""+_sxsource.getId(),
			  				  Attribute.CDATA_TYPE);
	  element.setAttribute(_source);
	  
	  // create and add the attribute target to the transition
	  _target = new Attribute(ATTRIBUTE_TARGET_NAME, 
			  				  ""+_sxtarget.getId(),
			  				  Attribute.CDATA_TYPE);
	  element.setAttribute(_target);
 
  }
  
  //---------------------------------------------------------------------------
  // "source" attribute
  //---------------------------------------------------------------------------
  /**
  * return the "source" value of the transition 
  * @return the "source" attribute value of the transition as an int
  * @ingroup grpTransition
  */
  public int getSource(){
    // A non-integer value is printed and read as 0, the same as the default.
    int result = SOURCE_DEFAULT_VALUE;
    try {
      // get the jdom attribute int value
      result = _source.getIntValue();
    } catch (DataConversionException e){
      e.printStackTrace();
      result = SOURCE_DEFAULT_VALUE;
    }
    return result;
  }

  //---------------------------------------------------------------------------
  // "target" attribute
  //---------------------------------------------------------------------------
  /**
  * return the "target" value of the transition 
  * @return the "target" attribute value of the transition as an int
  * @ingroup grpTransition
  */
  public int getTarget(){
    int result = TARGET_DEFAULT_VALUE;
    try {
      // get the jdom attribute int value
      result = _target.getIntValue();
    } catch (DataConversionException e){
      e.printStackTrace();
      result = TARGET_DEFAULT_VALUE;
    }
    return result;
  }

  //---------------------------------------------------------------------------
  // "asap" attribute
  //---------------------------------------------------------------------------
  /**
  * return the "asap" value of the transition 
  * @return the "ASAP" attribute value of the transition as an boolean
  * @ingroup grpTransition
  */
  public boolean isAsap() {
	  boolean result = false;
	  if (_asap!=null) {
		  try {
			  // get the jdom attribute boolean value
			  result = _asap.getBooleanValue();
		  } catch (DataConversionException e) {
			  e.printStackTrace();
			  result = false;
		  }
	  }
	  return result;
  }
 
  /**
   *  Set the "ASAP" attribute value of the transition.
	 * @param isAsap 
	 * @ingroup grpLocations
   */
  public void setAsap(boolean isAsap) {
	  // asap is always written once set, even for false, unlike bezier and timedriven.
	  if (_asap==null) {
		  // create and add the asap attribute to the transition
		  _asap = new Attribute(ATTRIBUTE_ASAP_NAME, 
  				  				""+isAsap);
		  element.setAttribute(_asap);
	  } else {  	  
		  _asap.setValue(""+isAsap);
	  }
  }
  //---------------------------------------------------------------------------
  // "bezier" attribute
  //---------------------------------------------------------------------------
  /**
  * return the "bezier" value of the transition 
  * @return the "bezier" attribute value of the transition as an boolean
  * @ingroup grpTransition
  */ 
  public boolean isBezier() {
	  boolean result = false;
	  if (_bezier!=null) {
		  try {
			  // get the jdom attribute boolean value
			  result = _bezier.getBooleanValue();
		  } catch (DataConversionException e) {
			  e.printStackTrace();
			  result = false;
		  }
	  }
	  return result;
  }
  
  /**
   *  Set the "Bezier" attribute value of the transition.
   * @param isBezier
   * @ingroup grpLocations
   */
  public void setBezier(boolean isBezier) {
	  // A false bezier is never stored: a missing attribute already means false, so setting false
	  // removes it.
	  if (_bezier==null && isBezier) {
		  // create and add the bezier attribute to the transition
		  _bezier = new Attribute(ATTRIBUTE_BEZIER_NAME, 
  				  				""+isBezier);
		  element.setAttribute(_bezier);
	  } else { 
		  // Reached with _bezier non-null when isBezier is true, so setValue cannot hit a null.
		  if(isBezier)
			  _bezier.setValue(""+isBezier);
		else if (_bezier!=null)
		{
			_bezier.detach();
			_bezier=null;
		}
	  }
  }

  /**
  * return the "timedriven" value of the transition 
  * @return the "timedriven" attribute value of the transition as an boolean
  * @ingroup grpTransition
  */  
  public boolean isTimeDriven() {
	  boolean result = false;
	  if (_timedriven!=null) {
		  try {
			  // get the jdom attribute boolean value
			  result = _timedriven.getBooleanValue();
		  } catch (DataConversionException e) {
			  e.printStackTrace();
			  result = false;
		  }
	  }
	  return result;
  }
  
  /**
   *  Set the "TimeDriven" value of the transition.
	 * @param isTimeDriven
	 * @ingroup grpTransition
   */
  public void setTimeDriven(boolean isTimeDriven) {
	  // Same rule as bezier: true creates or updates the attribute, false removes it.
	  if (_timedriven==null && isTimeDriven) {
		  // create and add the timedriven attribute to the transition
		  _timedriven = new Attribute(ATTRIBUTE_TIMEDRIVEN_NAME, 
  				  				""+isTimeDriven);
		  element.setAttribute(_timedriven);
	  } else {
		if(isTimeDriven)
			  _timedriven.setValue(""+isTimeDriven);
		else if (_timedriven!=null)
		{
			_timedriven.detach();
			_timedriven=null;
		}
	  }
  } 
  
  //---------------------------------------------------------------------------
  // "priority" attribute
  //---------------------------------------------------------------------------
  /**
  * return the "priority" value of the transition 
  * @return the "priority" attribute value of the transition as an int
  * @ingroup grpTransition
  */    
  public int getPriority(){ 
	int result = PRIORITY_DEFAULT_VALUE;
	if (_priority!=null) {
		try {
		  // get the jdom attribute int value
		  result = _priority.getIntValue();
		} catch (DataConversionException e){
		  e.printStackTrace();
		  result = PRIORITY_DEFAULT_VALUE;
		}
	}
	return result;
  }
  
  /**
   *  Set the "priority" attribute value of the transition.
	 * @ingroup grpTransition
   */
  public void setPriority(int priority) { 
	  if (_priority==null) {
		  // create and add the priority attribute to the transition
		  _priority = new Attribute(ATTRIBUTE_PRIORITY_NAME, 
  				  				""+priority);
		  element.setAttribute(_priority);
	  } else {  	  
		  _priority.setValue(""+priority);
	  }
  } 
  //--------------------------------------------------------------------------
  // Location getters and setters
  //--------------------------------------------------------------------------
  /**
  * return the SX source location of the transition (from class SxLocation) 
  * @return the SX object of the location source attribute
  * @ingroup grpTransition
  */
  public SxLocation getSXSource(){
    return _sxsource;
  }


  /**
   *  Set the SX source location of the transition
   * @param sxsource
   * @ingroup grpTransition
   */
  public void setSXSource(SxLocation sxsource){ 
    this._sxsource = sxsource;
    // The id text must be kept in step with the location object, since getSource reads only the
    // attribute.
    _source.setValue(""+sxsource.getId());
  } 
  
  /**
   * Return the SX target location of the transition (from class SxLocation)
   * @return the SX object of the location target attribute 
   * @ingroup grpTransition
   */
  public SxLocation getSXTarget(){
    return _sxtarget;
  } 

  /**
   * Set the SX target location of the transition
   * @param sxtarget
   * @ingroup grpTransition
   */
  public void setSXTarget(SxLocation sxtarget){
    _sxtarget = sxtarget;
    _target.setValue(""+sxtarget.getId());
  } 
  
  //--------------------------------------------------------------------------
  // note setters using the transition's element order
  //--------------------------------------------------------------------------
  public void setNote(SxElement note) {
	  super.setNote(note, ORDERED_ELEMENTS_NAME);
  }
  
  public void setNote(String text){
	  super.setNote(text, ORDERED_ELEMENTS_NAME);
  }
  //label
  public String getLabel(){
	  if (_label!=null) {
		  return _label.getText();
	  }
	  return "";
  }
  public void setLabel(String text) {
	  // An empty text removes the label; a non-empty one must match the NAME pattern or the label
	  // is left as it was.
	  if (text.length()!=0) {
		  if(!SxName.isValid(text))
			  Utility.printErr("the string '"+text+"' doesn't match NAME pattern "+SxName.NAME_PATTERN
			  					+ ">>> label unchanged");
		  else {
			  if (_label!=null) {
				  _label.setText(text);
			  } else  {
				  // The new label is attached through setLabel first, so _label is non-null before
				  // its text is set.
				  this.setLabel(new SxElement(spaceex,"label"));
				  _label.setText(text);
			  }
		  }
	  } else if (_label!=null) {
		  _label.detach( );
		  _label=null;
	  }
  }  
 
  /**
   * The old label is detached first so the element never holds two labels. A label already under
   * this element keeps its place; any other is moved and inserted in schema order.
   */
  public void setLabel(SxElement label){
    if(_label != null)
    	_label.detach();
    _label = label;
    if (_label.getParent()!=element) {
        _label.detach();		    
        addElement(_label.getElement(), ORDERED_ELEMENTS_NAME);
    }
    
  }

  public void setLabelPosition(double x, double y) {
	  if (_labelPosition!=null) {
		  _labelPosition.setPosition(x, y);
	  } else {	 
	  	  this.setLabelPosition(new SxElementMovResiz(spaceex, "labelposition"));
		  _labelPosition.setPosition(x, y);
	  }
	  
  }
  
  public String getGuard() {
	  if (_guard!=null) {
		  return _guard.getText();
	  }
	  return "";
  }

  public void setGuard(String text) {
	  // Empty text removes the guard instead of keeping an empty element.
	  if (text.length()!=0) {
		  if (_guard==null) {
			  this.setGuard(new SxElement(spaceex, "guard"));
			  _guard.setText(text);
		  }  else {	  
			  _guard.setText(text);
		  }
	  } else if (_guard!=null) {
		  _guard.detach();
		  _guard = null;
	  }
	  
  }
  
  public void setGuard(SxElement guard) {
	    if(_guard != null)
	    	_guard.detach();
	    _guard = guard;
	    if (guard.getParent()!=element) {
		    _guard.detach();
		    addElement(_guard.getElement(), ORDERED_ELEMENTS_NAME);
	    }
  }

  public String getAssignment() {
	  if (_assignment!=null) {
		  return _assignment.getText();
	  }
	  return "";
  }

  /**
   * Empty text removes the assignment, as for the guard.
   */
  public void setAssignment(String text) {
	  if (text.length()!=0) {
		  if (_assignment==null) {
			  this.setAssignment(new SxElement(spaceex, "assignment"));
			  _assignment.setText(text);
		  }  else {	  
			  _assignment.setText(text);
		  }
	  } else if (_assignment!=null) {
		  _assignment.detach();
		  _assignment = null;
	  }
	  
  }  
  
  public void setAssignment(SxElement assignment) {
	    if(_assignment != null)
	    	_assignment.detach();
	    _assignment = assignment;
	    if (assignment.getParent()!=element) {
		    assignment.detach();
		    addElement(_assignment.getElement(), ORDERED_ELEMENTS_NAME);
	    }
  }
  
  public SxPosition getLabelPosition() {
	  if (_labelPosition!=null) {
		  return _labelPosition.getPosition();
	  } else {
		  return null;
	  }	  
  }
  
  public SxElementMovResiz getLabelElementMovResiz() {
		  return _labelPosition;
  }

  /**
   * Set the label position of the transition. If a label position already
   * exists, it is first detached.
   * @param aLabelPosition SxElementMovResiz containing the label position.
   * @ingroup grpComponent
   */
  public void setLabelPosition(SxElementMovResiz aLabelPosition) {
	    // Any previous label position is detached so only one stays in the element.
	    if(_labelPosition != null)
	    	_labelPosition.detach();
	    _labelPosition = aLabelPosition;
	    
	    if (_labelPosition.getParent()!=element) {
		    _labelPosition.detach();		    
		    addElement(_labelPosition.getElement(), ORDERED_ELEMENTS_NAME);
	    }



  } 
  /*
   * Set the Middle point and adds it to the Element's transition
   * 
   */
  public void setMiddlepoint(SxElementMov aMidlePoint) {
     // Detaches any previous middlepoint so at most one is attached.
     if(_middlePoint != null) {
    		_middlePoint.detach();
     }
     _middlePoint = aMidlePoint;
     
     if (_middlePoint.getParent()!=element) {
    	 _middlePoint.detach();	
    	 addElement(_middlePoint.getElement(), ORDERED_ELEMENTS_NAME);
     }    	

  }
  
  /**
   *  Return the position of the middlepoint of the transition.
   * @return the SxPosition object that contains the position attribute
   */
  public SxPosition getMiddlepointPosition() {
	  if (_middlePoint!=null) {
		  return _middlePoint.getPosition();
	  } else {
		  return null;
	  }
  }
  
  /**
   *  Set the position attribute of the middlepoint section of the transition.
   *  If the middlepoint doesn't exist yet, it is created and added.	  
	 * @param x  
	 * @param y  
	 * @ingroup grpLocations
   */public void setMiddlepointPosition(double x, double y) {
    if (_middlePoint!=null) {
  	  _middlePoint.setPosition(x, y);
    } else {	 
    	// The position is set before attaching, so the middlepoint is never in the file without
    	// coordinates.
    	SxElementMov aMidlePoint = new SxElementMov(spaceex,"middlepoint");
        
  	  aMidlePoint.setPosition(x, y);
        setMiddlepoint(aMidlePoint);
    }


  
  }
  public void removeMiddlepoint() {
    if(_middlePoint != null) {
      // The position is cleared before the middlepoint is detached and dropped.
      _middlePoint.removePosition(); 
      _middlePoint.detach();
      _middlePoint = null;
    }

  }  

  
  public void remove() {
	  detach();  
  } 
  /**
   * Returns the live list; changes made through it do not reach the XML until
   * updateWaypointsBefore is called.
   */
  public List<Point2D> getWaypointBefore()
  {
	  return _waypointsBefore;
  }
  public List<Point2D> getWaypointAfter()
  {
	  return _waypointsAfter;
  }
  /**
   * Points are copied into the held list from a copy of lwp, so lwp may be the list from
   * getWaypointBefore.
   */
  public void updateWaypointsBefore(List<Point2D> lwp)
  {
	  lwp = new ArrayList<Point2D>(lwp);
	  _waypointsBefore.clear();
	  for (Iterator<Point2D> iterator = lwp.iterator(); iterator.hasNext();) {
		Point2D pt = iterator.next();
		_waypointsBefore.add(pt);
	}
	  updateElementWaypoints(_waypointsBefore, BEFOREMIDDLE_ELEMENT_NAME);
  }
  public void updateWaypointsAfter(List<Point2D> lwp)
  {
	  lwp = new ArrayList<Point2D>(lwp);
	  _waypointsAfter.clear();
	  for (Iterator<Point2D> iterator = lwp.iterator(); iterator.hasNext();) {
		Point2D pt = iterator.next();
		_waypointsAfter.add(pt);
	}
	  updateElementWaypoints(_waypointsAfter, AFTERMIDDLE_ELEMENT_NAME);
	  
  }
}
