/*
 * Wraps a "map" XML element of a bind. The map pairs a key with either a link or a literal value.
 * The key names a param of the bind's template component. A link is the name of a param in the
 * bind's network (symbol map), and a literal value is checked against the template param's type.
 * Each constructor runs init() first, then fixes the template param and key, then reads or writes
 * the element text, and registers the param listener last. The inherited warning flag records
 * whether the current link or value is acceptable. The listener keeps the key, the bind and the
 * compatibility state in step with changes to the template param.
 */
package ellara;

import org.jdom.Attribute;
import org.jdom.Element;

import ellara.event.SxParamEvent;
import ellara.event.SxParamEventAdapter;

import utils.Utility;

public class SxMap extends SxElement {

    private static final String ATTRIBUTE_KEY_NAME = "key";

    private static final String ATTRIBUTE_KEY_DEFAULT_VALUE = "unnamed";

    public static final String VALUE_UNMAPPED = "unmapped";

    public static final String VALUE_UNDEFINED = "undefined";

    // --- FIELDS ---

    private SxBind _bind;       // simple link
    /**
     * The template component's param named by the key; the map listens to it until remove() is
     * called.
     */
    private SxParam _template;   // simple link
    private SxName _key;         // attribute
    /**
     * Literal used only in value mode; it is still kept while in link mode so a later switch back
     * can restore it.
     */
    private String _value;
    /**
     * Name of a network param, or VALUE_UNMAPPED when no param is linked.
     */
    private String _link;
    /**
     * Selects which of _link or _value is active and is written to the element text. It is false
     * until a constructor sets it.
     */
    private boolean _isASymbolMap;

    private SxParamEventAdapter _paramListener;

    public SxMap(SXEllara spaceex,
            SxBind bind,
            Element anElement) throws MapUndefinedTemplateException {
        // Reads an existing element. If the key names no template param, it throws before
        // setListener(), so no listener is registered for that map.
        super(spaceex, "map", anElement);

        init(bind);

        // check key attribute
        Attribute key_attr = element.getAttribute(ATTRIBUTE_KEY_NAME);

        if (key_attr == null) { // no key attribute exists
            Utility.printErr(
                    "new MAP without" + "key attribute >>> add default: \"" +
                    ATTRIBUTE_KEY_NAME + "=" +
                    ATTRIBUTE_KEY_DEFAULT_VALUE + "\"");
            _key = new SxName(ATTRIBUTE_KEY_NAME, ATTRIBUTE_KEY_DEFAULT_VALUE);
            _key.attachTo(element);
        } else { // check key value
            _key = new SxName(key_attr);
            Utility.print2Do("check if key '" + _key.getValue() +
                             "' exist in component '" +
                             bind.getTemplateId() + "'");

        }
        // check if key exist in template
        SxParam normal_template =
                bind.getTemplateComponent().getParam(_key.getValue());

        if (normal_template == null) {
            _template = null;
            throw new MapUndefinedTemplateException(this);
        } else {
            setTemplateParam(normal_template);
        }

        // The text is normalized and written back, so leading, trailing and repeated whitespace
        // cannot change the name match or number parse below.
        String value_normalize = element.getTextNormalize();

        element.setText(value_normalize);

        // A text matching the name pattern, e.g. "x_1", becomes a link. Empty text also selects
        // link mode but leaves _link at the VALUE_UNMAPPED set by init(). Any other text, e.g.
        // "2.5", is a literal; setValue() runs in value mode because _isASymbolMap is still false.
        _isASymbolMap = SxName.isValid(value_normalize);

        if (_isASymbolMap) {
            _link = value_normalize;
            checkValidLink();
        } else if (value_normalize.isEmpty()) {
            _isASymbolMap = true;
            checkValidLink();
        } else {
            setValue(value_normalize);
        }

        setListener();
    }

    public SxMap(SXEllara spaceex,
                 SxBind bind,
                 SxParam atemplate_param,
                 String alink_value)
       {
        // Builds a new link-mode map. Its key takes the template param's name, and its text is the
        // given link.
        super(spaceex, "map");
        init(bind);

        _isASymbolMap = true;

        // init template
        setTemplateParam(atemplate_param);

        // add key attribute
        _key = new SxName("key", _template.getName());
        _key.attachTo(element);

        Utility.printDebug("new key attribute value = "+_key.getValue());

        _value = VALUE_UNDEFINED;

        // setLinkValid() clears the warning unconditionally, so checkValidLink() must follow to
        // recompute it against the network.
        setLinkValid(alink_value);

        checkValidLink(); // initialize warning

        setListener();
    }

    public SxMap(SXEllara spaceex,
                 SxBind bind,
                 SxParam atemplate_param)
       {
      // Links the template param to a network param of the same name.
      this(spaceex, bind, atemplate_param, atemplate_param.getName());
    }

    /**
     * Resets the link to unmapped and the value to undefined, with the warning set until a later
     * check clears it; every constructor calls this first.
     */
    private void init(SxBind bind) {
        // bind must not be null
        assert (bind != null);

        _bind = bind;

        _link = VALUE_UNMAPPED;
        _value = VALUE_UNDEFINED;
        setWarning(true);
    }

    /**
     * Only detaches the listener from the previous template; the listener is attached to the new
     * one by setListener(). In the constructors _template is still null here, so nothing is
     * removed.
     */
    private void setTemplateParam(SxParam atemplate_param) {
        // remove old SxParam listener (if any existing)
        if (_template != null) {
            _template.removeParamListener(_paramListener);
        }
        _template = atemplate_param;
    }


    // warning on incompatible link
    private boolean checkValidLink() {
        // Looks up _link in the bind's network. A missing param or a null network makes the link
        // unmapped, an incompatible param sets the warning, and a compatible one clears it. After
        // any lookup the network recomputes which of its params are controlled.
        assert _isASymbolMap;

        boolean isvalid = false;

        if (_isASymbolMap) { // check not null network

            SxComponentNetwork parentNetwork = _bind.getNetwork();

            if (parentNetwork != null) {
                SxParam control_param = parentNetwork.getParam(_link);

                if (control_param == null) {
                    setLinkUnmapped();
                } else if (!_template.isCompatible(control_param)) {
                    Utility.printWarn(
                            "in component '" + parentNetwork.getId() +
                            "' in bind '" + _bind.getAs() +
                            "', map '" + _key.getValue() +
                            "' (" + _template.getInfoString() +
                            ")" + " defined in '" + _bind.getTemplateId() +
                            "' is not compatible with param '" +
                            _link + "' (" + control_param.getInfoString() + "'");
                    setWarning(true);

                } else { // value link is compatible
                    setWarning(false);
                }

                parentNetwork.checkAndUpdateControlledForAllParam();

            } else { // null network
                Utility.printErr(" bind '" + _bind.getAs() +
                                "' with null network !!");
                setLinkUnmapped();
            }
        }
        else { // isAvalue CANNOT BE INVALID

            isvalid = true;

        }

        return isvalid;
    }

  /**
   * Only "real" and "int" template types can accept a literal; any other type yields false. For
   * example "3" passes both, "3.5" passes only real via Double.valueOf, and "undefined" fails
   * both.
   */
  private boolean isValidValue(String str_value){
    boolean isvalid = false;
    
    String template_param_type = _template.getType();
    if (template_param_type.equals("real")){
      try{
        Double.valueOf(str_value);
        isvalid = true;
      }
      catch(NumberFormatException ex){ 
        isvalid = false;
      }
    }
    else if (template_param_type.equals("int")){
      
          try{
              Long.valueOf(str_value);
              isvalid = true;
            }
            catch(NumberFormatException ex){ 
              isvalid = false;
            }
    }

    return isvalid;
  }


 /**
  * Sets the warning from the type check of the current _value; only meaningful in value mode.
  */
 private boolean checkValidValue(){
    assert !_isASymbolMap;

    if (isValidValue( _value)){      
        setWarning(false);
        return true;
    }
    else {
      setWarning(true);
      return false;
    }
  }

    private void setListener() {

        assert (_template != null);

        // nameUpdated renames the key to follow the template param. becomeLocal asks the bind to
        // remove that param. compatibilityUpdated rechecks the link. Each handler reads the bind's
        // network id, so the bind must have a network when events arrive.
        _paramListener = new SxParamEventAdapter() {
            @Override
            public void nameUpdated(SxParamEvent e) {
                Utility.printEvent(e,
                        "in component '" + _bind.getNetwork().getId() +
                        "', map key '" + getKey() +
                        "' received event 'NAME_UPDATED' from param '" +
                        e.param().getName() + "'");
                _key.setValue(e.param().getName());
            }

            @Override
            public void becomeLocal(SxParamEvent e) {
                Utility.printEvent(e, "in component '" +
                                   _bind.getNetwork().getId() +
                                   "' bind '" + _bind.getAs() +
                                   "', map key '" + getKey() +
                                   "' received event 'BECOME_LOCAL' from param '" +
                                   e.param().getName() + "'");
                // destroy element
                _bind.remove(e.param());
            }

            @Override
            public void compatibilityUpdated(SxParamEvent e) {
                Utility.printEvent(e, "in component '" +
                                   _bind.getNetwork().getId() + "' bind '" +
                                   _bind.getAs() +
                                   "', map key '" + getKey() +
                                   "' received event 'COMPATIBILITY_UPDATED' from param '" +
                                   e.param().getName() + "'");

                checkCompatibility(); // can generate event also for bind
            }
        };

        _template.addParamListener(_paramListener);
    }

    public String getKey() {
        return _key.getValue();
    }

    public String getValue() {
        // Returns the active side: the link name in link mode, the literal in value mode.
        if (_isASymbolMap) {
            return _link;
        } else {
            return _value;
        }

    }

    public void setValue(String avalue) {

        // CHECK local value type is compatible
        if (!_isASymbolMap) {

            // "undefined" is stored without a type check and always warns.
            if (avalue.equals(VALUE_UNDEFINED)) {
                _value = avalue;
                element.setText(avalue);
                setWarning(true);
            }
            else  {
              if (isValidValue(avalue)){
                setValidValue(avalue);
              }
              else{
                setUnvalidValue(avalue);
              }
            }
        } else {
            // In link mode only the stored literal changes; the element text and warning are left
            // to the link.
            _value = avalue;
        }
    }
    
private void setValidValue(String avalue){
          _value = avalue;
          element.setText(avalue);
          setWarning(false);

}

private void setUnvalidValue(String avalue){
          _value = avalue;
          element.setText(avalue);
          Utility.printWarn("in component '" + _bind.getNetwork().getId() + 
            "' in bind '" + _bind.getAs() + 
            "' map '"+ _key.getValue() + 
            "' set to a not valid string value '" + _value + 
            "' of type '"+_template.getType()+"'");
          setWarning(true);
    }

    /**
     * Writes the link without checking that the network has such a param; callers check
     * afterwards.
     */
    public void setLinkValid(String value) {
        _link = value;
        element.setText(value);
        setWarning(false);
    }

    /**
     * The warning names the bind's network, or null when the bind has none.
     */
    public void setLinkUnmapped() {
        SxComponentNetwork network = _bind.getNetwork();
        // The network may be null here, unlike in the other warnings.
        Utility.printWarn("in component '" + (network != null ? network.getId() : null) +
                          "' in bind '" + _bind.getAs() +
                          "' map '" + _key.getValue() + "' set to " +
                          VALUE_UNMAPPED);
        _link = VALUE_UNMAPPED;
        element.setText(VALUE_UNMAPPED);
        setWarning(true);
    }

    public String getLinkValue() {
        return _link;
    }

    // check that the mapped link is compatible with the template param
    // calling functions: param listener compatibilityUpdated(), setIsASymbolMap()
    private void checkCompatibility() {

        // Does nothing in value mode or when unmapped. A linked name with no network param becomes
        // unmapped. An incompatible param makes the bind fire its event before the warning is set.
        // A compatible param clears the warning and updates that param's controlled state in the
        // network.
        if (_isASymbolMap) {
            if (!isUnmappedLink()) {

                SxComponentNetwork parentNetwork = _bind.getNetwork();

                Utility.printDebug("in component '" + parentNetwork.getId() +
                                   "' look for param '" + _link + "'");

                SxParam associated_link = parentNetwork.getParam(_link);

                if (associated_link != null) {

                    if (!_template.isCompatible(associated_link)) {
                        Utility.printWarn("in component '" +
                                          parentNetwork.getId() +
                                          "' in bind '" + _bind.getAs() +
                                          "', map '" + _key.getValue() +
                                          "' (" + _template.getInfoString() +
                                          ")" + " defined in '" + _bind.getTemplateId() +
                                          "' is not compatible with param '" +
                                          _link + "' (" + associated_link.getInfoString() + "'");

                        _bind.fireMapCompatibiltyUpadted();

                        setWarning(true);
                    } else { // link is compatible
                        setWarning(false);
                        parentNetwork.updateControlledParam(associated_link);
                    } // else
                } else {
                    Utility.printWarn("in component '" +
                                      parentNetwork.getId() +
                                      "' in bind '" + _bind.getAs() +
                                      "', map '" + _key.getValue() +
                                      "' link to '" + _link +
                                      "' but there is no param named '" + _link +
                                      "' exists");

                    setLinkUnmapped();
                }
            }
        }
    }

    public boolean isUnmappedLink() {
        // Compared by name, so a link whose text is "unmapped" counts as unmapped.
        return _link.equals(VALUE_UNMAPPED);
    }

    public boolean isASymbolMap() {
        return _isASymbolMap;
    }

    // link <--> value //
    public void setIsASymbolMap(boolean is_a_symbol_map) {

        // _link and _value are both kept across switches. A map built as a link therefore switches
        // to value mode holding "undefined", which fails the type check and warns. The element
        // text is rewritten to the link or value of the new mode.
        if (is_a_symbol_map) { // change to a link
            // Switching only happens when the mode actually changes; a repeated call is a no-op.
            if (!_isASymbolMap) {
                _isASymbolMap = true;

                if (isUnmappedLink()) {
                    setLinkUnmapped();
                } else { // link is mapped
                    element.setText(_link);
                    checkCompatibility();

                    // Changing mode changes which network params are linked, so the network
                    // recomputes their controlled state.
                    _bind.getNetwork().checkAndUpdateControlledForAllParam();
                }

            }
        } else { // change to a value
            if (_isASymbolMap) { // keep value //
                _isASymbolMap = false;
                element.setText(_value);
                if (!checkValidValue()){
                  Utility.printWarn("in component '"+_bind.getNetwork().getId()+  
                          "' in bind '" + _bind.getAs()+
                          "' map '"+_key.getValue()+    
                          "' set to a not valid value '"+_value + 
                          "' of type '"+_template.getType()+"'"); 
                }
                     
               _bind.getNetwork().checkAndUpdateControlledForAllParam();
  
            }
        }
    }

    public boolean isALabel() {
        if (_template != null) {
            // Delegates to the template param; false when there is none, e.g. after remove().
            return _template.isALabel();
        } else {
            Utility.printErr("null field _template");
            return false;
        }
    }

    
     public SxParam getTemplateParam(){
        return _template;
        
    }
    
    
    public SxBind getBind(){
        return _bind;
    }


    /**
     * The listener is removed before _template is cleared. Afterwards _template and _bind are
     * null, so no other method that uses them may be called.
     */
    public void remove() {
	// remove paramlistener
        _template.removeParamListener(_paramListener);

        _template = null;
        _bind = null;
        detach();
    }
}
