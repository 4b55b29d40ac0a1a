package ellara;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

import utils.Utility;

/**
 * <p>Title: Location</p>
 *
 * <p>Description:
 * SSPACEX location element
 * a location contains:
 * at least one attribute: id (unique int number >=1)
 * and an optional attribute: name in pattern "[a-zA-Z_][a-zA-Z0-9_]*"
 * sub elements:
 * - at most 1 invariant sub element: invariant (boolean expression as text)
 * - at most 1 flow sub element: flow (textual differential equations)
 * - at most 1 initial sub element: initial (no text, no sub element)
 * - several note sub elements: note (any text)
 * </p>
 */
public class SxLocation extends SxElementMovResiz {

    // location id default
    public static final int ID_DEFAULT_VALUE = 1;

    /**
     * The id is stored as attribute text, and getId() parses it back to an int.
     */
    private static final String ATTRIBUTE_ID_NAME = "id";                   // unique int number >=1

    private static final String ATTRIBUTE_ID_DEFAULT_VALUE = "1";

    public static final String ATTRIBUTE_NAME_NAME = "name";                // location name

    private static final String ATTRIBUTE_NAME_DEFAULT_VALUE = "unnamed";

    // arrays of the ORDERD SUBELEMENTS OF A LOCATION
    // -- 1- note (0xn)
    // -- 2- invariant (0x1) (textual boolean expression)
    // -- 3- flow (0x1) (textual differential equations)
    // -- 4- initial (0x1) (no subelements no text)
    private static final String []array_ordered_element_name =
    {"note",
     "invariant",
     "flow",
     "initial"};

    // list corresponding to the array
    public static final List<String> ORDERED_ELEMENTS_NAME =
        new LinkedList<>(Arrays.asList(array_ordered_element_name));

    // --- FIELDS ---
    private Attribute _id;              // Attribute

    private SxName _name;

    private SxElement _invariant;          // Element (null ok)

    private SxElement _flow;              // Element (null ok)

    private SxElementMovResiz _initial;   // Element (null ok)

    private SxComponentBase _component;

    //  new LOCATION with id and name
    public SxLocation(SXEllara spaceex, int id, String name, SxComponentBase parent) {
        // Defaults are set first, so a name that fails SxName.NAME_PATTERN leaves "unnamed".
        // Unlike setName(), this path does not rename on a clash with another location.
        this(spaceex, id, parent);
        _name.setValue(name);
    }

    // new LOCATION (with at least id attribute)
    // with a given id int value
    // and a default name value=ATTRIBUTE_NAME_DEFAULT_VALUE
    public SxLocation(SXEllara spaceex, int id, SxComponentBase parent) {
        this(spaceex, parent);

        // Zero or negative ids are only reported, and the attribute keeps "1". For example, id=-3
        // yields a location with id 1.
        if (id <= 0) // check id value
        {
            Utility.printErr(" id= \"" + id + "\" should be an unsigned int");
        } else { // set id attribute value
            _id.setValue("" + id);
        }
    }

    //  new LOCATION (with at least id attribute)
    // with a default id int value = ID_DEFAULT_VALUE
    // and a default name value = ATTRIBUTE_NAME_DEFAULT_VALUE

    public SxLocation(SXEllara spaceex, SxComponentBase parent) {
        // The super constructor creates `element`, which must exist before attributes are attached
        // below.
        super(spaceex, "location");

        // set parent component
        _component = parent;

        // create (default) id attribute: id=ID_DEFAULT_VALUE)
        _id = new Attribute(ATTRIBUTE_ID_NAME,
                            ATTRIBUTE_ID_DEFAULT_VALUE,
                            Attribute.CDATA_TYPE);
        // add id attribute to element
        element.setAttribute(_id);

        // create name attribute
        _name = new SxName(ATTRIBUTE_NAME_NAME, ATTRIBUTE_NAME_DEFAULT_VALUE);
        // add name attribute to element

        _name.attachTo(element);
    }

    // constructor from a location sub element
    // with at least an id attribute
    // and check xml elements and attributes format
    public SxLocation(SXEllara spaceex, Element element, SxComponentBase parent) {
        super(spaceex, "location", element);

        // The parent must be set before the name check below, which asks it about existing names.
        _component = parent;

        // check id attribute (mandatory)
        _id = element.getAttribute(ATTRIBUTE_ID_NAME);

        // A missing id is added to the element as "1", so _id is never null after this block and
        // getId() always has an attribute to read.
        if (_id == null) // no id attribute exists
        { // create default id attribute
            Utility.printErr("new LOCATION without "+ATTRIBUTE_ID_NAME+" attribute >>> add default: \""+
                             ATTRIBUTE_ID_NAME+"=" + ATTRIBUTE_ID_DEFAULT_VALUE + "\"");

            _id = new Attribute(ATTRIBUTE_ID_NAME,
                                ATTRIBUTE_ID_DEFAULT_VALUE,
                                Attribute.CDATA_TYPE);
            // add id attribute to element
            element.setAttribute(_id);
        }

        //todo check uniqueness of id value */
        Utility.print2Do("CHECK uniqueness of Location "+ATTRIBUTE_ID_NAME+" = '" +
                         _id.getValue() + "'");

        // check position x and y ?
        if (getPosition() != null) {
            // Debug output only; a missing position is accepted.
            Utility.printDebug("CHECK position of Location "+ATTRIBUTE_ID_NAME+" = '" + _id.getValue() +
                               "' : [" + getPosition().getX() +
                               "," + getPosition().getY() + "]");
        } else {
            Utility.printDebug("CHECK position of Location "+ATTRIBUTE_ID_NAME+" = '" + _id.getValue() +
                               "' : [NO POSITION DEFINED]");
        }


        // get name Attribute
        Attribute name_attribute = element.getAttribute(ATTRIBUTE_NAME_NAME);

        // A missing name is written back as "unnamed" and is not checked against the other
        // locations.
        if (name_attribute == null) { // no name Attribute exists
            // create a default name Attribute
            Utility.printErr(" new LOCATION without "+ATTRIBUTE_NAME_NAME+" attribute >>> add default: \""+
                             ATTRIBUTE_NAME_NAME+"=" + ATTRIBUTE_NAME_DEFAULT_VALUE + "\"");

            _name = new SxName(ATTRIBUTE_NAME_NAME, ATTRIBUTE_NAME_DEFAULT_VALUE);

            // add name attribute to element
            _name.attachTo(this.element);
        } else {
            // SxName has already replaced a value that fails the pattern with "unnamed" before the
            // clash check runs.
            _name = new SxName(name_attribute);
            // A name already used in the parent component is replaced by one the component
            // provides, and the renamed value is written to the element.
            if (_component.locationNameExist(_name.getValue())) {
                _name.setValue(getUniqName(_name.getValue()));
            }
        }
    }

    // ATTRIBUTES:

    // if name exist in component already returns a new unique name
    private String getUniqName(String name_value) {
        // The name comes back unchanged when there is no clash; otherwise a warning reports the
        // rename.
        String new_name_value = name_value;
        if (_component.locationNameExist(name_value)) {
            new_name_value = _component.getNewLocationName(name_value);
            Utility.printWarn("in component '" + _component.getId() +
                              "' a location named '" + name_value +
                              "' is already present, renamed in '" +
                              new_name_value + "'");
        }
        return new_name_value;
    }

    public String getName() {
        return _name.getValue();
    }

    /**
     * The clash check runs before validation, so a new name that fails the pattern keeps the old
     * name even if a rename was computed.
     */
    public void setName(String text) {
        _name.setValue(getUniqName(text));
    }

    /**
     * Id text that is not an integer prints a stack trace and reads as 1.
     */
    public int getId() {
        int result = ID_DEFAULT_VALUE;
        try {
            result = _id.getIntValue();
        } catch (DataConversionException ex) {
            ex.printStackTrace();
            result = ID_DEFAULT_VALUE;
        }
        return result;
    }

    // caution !! same id as another location in same component
    // is not checked here
    // must be checked before calling setId()
    public void setId(int new_id_value) {
        // Unlike the constructor, zero and negative values are written as given.
        _id.setValue("" + new_id_value);
    }

    // *** SUBELEMENTS :

    // --------- setNote() functions : ---------------------
    // implementation note : all these functions use the function
    // setNote() implemented in SxElementMovResiz.java
    // and add only a call like this :
    // super(<param_type> value, ORDERED_ELEMENTS_NAME);
    public void setNote(SxElement note_sub_element) {
        // Passing the ordered list places the note at its position among note, invariant, flow and
        // initial.
        super.setNote(note_sub_element, ORDERED_ELEMENTS_NAME);
    }

    public void setNote(String note_text) {
        super.setNote(note_text, ORDERED_ELEMENTS_NAME);
    }

    // ------------------------------------------------------
    // invariant (0,1)
    public String getInvariant() {
        // Returns "" when there is no invariant; stored text is unescaped before it is returned.
        String invariant_value = "";
        if (_invariant != null) {
            invariant_value = _invariant.getText();
            invariant_value = Utility.unescapeHTML(invariant_value, 0);
        }
        return invariant_value;
    }

    // value is an element
    public void setInvariant(SxElement value) {
        // check null subelement
        if (_invariant != null) {
            // The previous invariant is removed from the tree before its reference is replaced.
            _invariant.detach();
        }

        // value must be non-null, because getParent() is called on it next.
        _invariant = value;// null not ok

        // add value of subelement
        if (_invariant.getParent() != element) {
            // The element is detached from any other parent first. addElement then inserts it
            // after notes and before flow and initial.
            _invariant.detach();
            addElement(_invariant.getElement(), ORDERED_ELEMENTS_NAME);
        }
    }

    // value is a text
    public void setInvariant(String value) {
        // value must be non-null. An empty string removes the invariant element entirely instead
        // of leaving an empty one.
        if (value.length() != 0) // not empty parameter
        {
            if (_invariant == null) {
                setInvariant(new SxElement(spaceex,
                        "invariant"));
                // The text is set after the new element is attached, so it lands in the tree.
                _invariant.setText(value);
            } else
            {
                _invariant.setText(value);
            }
        } else // empty parameter
        {
            if (_invariant != null)
            {
                _invariant.detach();
                _invariant = null;
            }
        }
    }

    // --------------------------------------------------------
    // flow (0,1)
    public String getFlow() {
        String flow_value = "";
        if (_flow != null) {
            flow_value = _flow.getText();
            flow_value = Utility.unescapeHTML(flow_value, 0);
        }
        return flow_value;
    }

    // value is an element
    public void setFlow(SxElement value) {
        // check null subelement
        if (_flow != null) {
            // Same rules as setInvariant(SxElement): the old flow leaves the tree, and value must
            // be non-null.
            _flow.detach();
        }

        _flow = value;// null not ok

        // add value of subelement
        if (_flow.getParent() != element) {
            _flow.detach();
            // Ordered insertion keeps flow after invariant and before initial.
            addElement(_flow.getElement(), ORDERED_ELEMENTS_NAME);
        }
    }

    // value is a text
    public void setFlow(String value) {
        // An empty string removes the flow element; a null value throws on length().
        if (value.length() != 0) // not empty parameter
        {
            if (_flow == null) {
                setFlow(new SxElement(spaceex,
                        "flow"));
                _flow.setText(value);
            } else
            {
                _flow.setText(value);
            }

        } else // empty parameter
        {
            if (_flow != null)
            {
                _flow.detach();
                _flow = null;
            }
        }

    }

    // --------------------------------------------------------
    // initial (optional)

    // initial when the initial sub element is attached
    public boolean isInitial() {
        // The initial element object is kept after setInitial(false), so attachment to a parent,
        // not a null check, decides the result.
        boolean is_initial = false;
        if (_initial != null) {
            if (_initial.getParent() != null) {
                is_initial = true;
            }
        }
        return is_initial;
    }

    public void setInitial(boolean value) {

        // _initial already exists
        if (_initial != null) {
            if (value) {
                // The existing element is reused and re-added only when it is not already a child,
                // which avoids a duplicate initial.
                if (_initial.getParent() != element) {
                    _initial.detach();
                    addElement(_initial.getElement(), ORDERED_ELEMENTS_NAME);
                }
            } else { // remove _initial
                // The element is only detached and kept in _initial, so a later setInitial(true)
                // can reattach the same object.
                _initial.detach();
            }
        }
        // _initial does not exists
        else {
            if (value) {
                _initial = new SxElementMovResiz(spaceex,
                        "initial");
                addElement(_initial.getElement(), ORDERED_ELEMENTS_NAME);
            }
        }
    }

    // ---------------------------------------------------------
    public void remove() {
        // Detaches the whole location element from its parent.
        detach();
    }
}
