/*
 * Position contract: read, set from an SxPosition or x/y, or remove.
 */
package ellara;

public interface Movable {
    public SxPosition  getPosition          ();
    public void        setPosition          (SxPosition position);
    public void        setPosition          (double x, double y);
    public void        removePosition       ();

}
