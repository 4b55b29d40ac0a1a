/*
 * Holds a JDOM attribute whose value is kept matching NAME_PATTERN. setValue() rejects a
 * non-matching value with a warning and keeps the old one. Wrapping an existing attribute instead
 * overwrites a bad value with the default. attachTo() moves the attribute onto an element.
 */
package ellara;

import org.jdom.Attribute;
import org.jdom.Element;

import utils.Utility;

public class SxName {
    Attribute _attribute;

    static final String NAME_PATTERN = "[a-zA-Z_][a-zA-Z0-9_]*";
    
    private static final String DEFAULT_VALUE = "unnamed";
  
    public SxName(Attribute attribute) {
        _attribute = attribute;
        // A bad value in an existing attribute, e.g. "1x", is replaced by "unnamed" on that same
        // attribute.
        if (!isValid(_attribute.getValue())) {
            Utility.printErr(" Error: " + _attribute.getName() + "=\"" +
                             _attribute.getValue() +
                             "\" value doesn't match NAME pattern " +
                             NAME_PATTERN + ">>> set to default: \"" + DEFAULT_VALUE + "\"");

            _attribute.setValue(DEFAULT_VALUE);

        }
    }

    public SxName(String attribute_name, String attribute_value) {
      // The attribute starts at the default, so an invalid value leaves "unnamed". The value is
      // trimmed first, so " ab " becomes "ab".
      this(new Attribute(attribute_name, DEFAULT_VALUE));
            
      setValue(attribute_value.trim());
      
    }

    public static boolean isValid(String value) {
      // Null is invalid. "_a1" matches, but "1a" and "" do not.
      if (value != null)
         return value.matches(NAME_PATTERN);
      else
        return false;
        
    }

    /**
     * setValue
     * set the attribute value only if valid NAME value,
     * if not, printWarn and attribute value unchange
     * return true if setted
     * @param value String
     * @return boolean
     */
    public boolean setValue(String value) {
        if (!isValid(value)) {
            Utility.printWarn(" the string \"" + value +
                              "\" doesn't match NAME pattern " +
                              NAME_PATTERN +
                              ">>> value unchanged: \"" +
                              _attribute.getValue() + "\"");
            return false;
        } else {
            _attribute.setValue(value);
            return true;
        }
    }

    public String getValue() {
        return _attribute.getValue();
    }

    public void attachTo(Element element) {
            // JDOM refuses an attribute that already has a parent element, so it is detached
            // first; this moves rather than copies it.
            _attribute.detach();
            element.setAttribute(_attribute);
    }


}
