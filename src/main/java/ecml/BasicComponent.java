package ecml;

/**
 * An entry of a diagram, such as a port, with the common attributes only.
 */
public class BasicComponent extends CommonAttr {

}
