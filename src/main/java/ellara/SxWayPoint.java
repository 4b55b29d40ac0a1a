package ellara;

import org.jdom.Element;

public class SxWayPoint extends SxElement{

	  /**
	   *  The position of the waypoint.
	   * @ingroup grpWaypoint
	   */
	  private SxPosition _position;
	  
	  public SxWayPoint(SXEllara spaceex, double x, double y) {
		  super(spaceex,"waypoint");
		  _position = new SxPosition(x, y);
	  }	  

	  public SxWayPoint(SXEllara spaceex, Element element) {
		  super(spaceex,"waypoint",element);
		  // The position is read from the given element's attributes.
		  _position = new SxPosition(element);
	  }
	  
	  public double getX() {
		  return _position.getX();
	  }

	  public double getY() {
		  return _position.getY();
	  }

	  /**
	   * Set the X position of the waypoint
	   * @param x the x coordinate
	   * @ingroup grpWaypoint
	   */
	  public void setX(double x) { 
		  _position.setX(x);
	  }

	  /**
	   * Set the Y position of the waypoint
	   * @param y the y coordinate
	   * @ingroup grpWaypoint
	   */
	  public void setY(double y) { 
		  _position.setY(y);
	  }

}
