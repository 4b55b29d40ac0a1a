/*
 * Size contract: read, set from an SxDimension or width/height, or remove.
 */
package ellara;

public interface Resizable {
    public SxDimension getDimension         ();
    public void        setDimension         (SxDimension dimension);
    public void        setDimension         (double width, double height);
    public void        removeDimension      ();

}
