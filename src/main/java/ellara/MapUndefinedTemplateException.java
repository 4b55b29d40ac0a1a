/*
 * Checked exception that carries an SxMap whose key names a parameter that could not be resolved.
 * getMap returns the map exactly as given to the constructor, and toString builds the message from
 * its key, such as "undefined param name 'x'". Nothing is passed to the Exception superclass, so
 * getMessage returns null and only toString carries the text.
 */
package ellara;

/**
 * Package-private, so it can be named only from code in the ellara package.
 */
class MapUndefinedTemplateException extends Exception {
    /* **************************************************************************************** */
    /*                                          ATTRIBUTE                                       */
    /* **************************************************************************************** */
    private SxMap _map;

    /* **************************************************************************************** */
    /*                                  CONSTRUCTOR DESTRUCTOR                                  */
    /* **************************************************************************************** */
    public MapUndefinedTemplateException(SxMap map) { _map = map; }

    /* **************************************************************************************** */
    /*                                          GET/SET                                         */
    /* **************************************************************************************** */
    public SxMap    getMap()    { return _map; }

    /* **************************************************************************************** */
    /*                                        TO_STRING                                         */
    /* **************************************************************************************** */
    @Override
    public String   toString()  { return  new StringBuilder()
                                                .append("undefined param name '")
                                                .append(_map.getKey())
                                                .append("'")
                                                .toString(); }
}
