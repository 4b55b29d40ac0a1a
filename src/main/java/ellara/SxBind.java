/*
 * Models a "bind" element of a network that uses a template component under an alias held in the
 * "as" attribute. One constructor reads an existing XML element, adds a default for a missing
 * attribute and throws BindUndefinedTemplateException when the component id matches no model
 * component; the other builds a new element from a template and an alias. Setting the template
 * registers a listener on it that keeps one SxMap per non-local template parameter in _maps and in
 * the XML, passes changes on as bind events, follows renames and asks the network to drop the bind
 * when the template is removed. remove() undoes all of this.
 */
package ellara;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

import ellara.event.SxBindEvent;
import ellara.event.SxBindEventAdapter;
import ellara.event.SxComponentEvent;
import ellara.event.SxComponentEventAdapter;

import utils.Utility;

public class        SxBind extends SxElementMovResiz {
    /* **************************************************************************************** */
    /*                                         CONSTANTE                                        */
    /* **************************************************************************************** */    
    private static final String                 ATTRIBUTE_COMPONENT_NAME            = "component";
    /**
     * Used when the component attribute is missing; it is then looked up like any other id, and
     * the constructor throws if no component has it.
     */
    private static final String                 ATTRIBUTE_COMPONENT_DEFAULT_VALUE   = "unknown";    
    private static final String                 ATTRIBUTE_AS_NAME                   = "as";
    private static final String                 ATTRIBUTE_AS_DEFAULT_VALUE          = "unnamed";   

    /**
     * Order list passed to addElement and setNote for placing the note and map children of the
     * bind element.
     */
    private static final String[]               array_ordered_element_name          = { "note", "map" };
    public  static final List<String>           ORDERED_ELEMENTS_NAME               = new LinkedList<>(Arrays.asList(array_ordered_element_name));
    
    /* **************************************************************************************** */
    /*                                          ATTRIBUTE                                       */
    /* **************************************************************************************** */
    private SxName                              _templateId;
    /**
     * Null only after the lookup fails in the XML constructor or after remove(); getIndexs returns
     * null in that state.
     */
    private SxComponent                         _template;   
    private SxName                              _as;
    
    /**
     * Owning network; the listener uses it to ask for this bind's removal, and remove() clears it.
     */
    private SxComponentNetwork                  _network;
    
    /**
     * Kept so remove() can unregister this exact listener from the template.
     */
    private SxComponentEventAdapter             _templateListener;
    /**
     * Keyed by template parameter, so each parameter has at most one map; add() relies on this to
     * ignore a second map for the same parameter.
     */
    private Map<SxParam,SxMap>                  _maps = new HashMap<>();
    
    /* **************************************************************************************** */
    /*                                      CONSTRUCTOR DESTRUCTOR                              */
    /* **************************************************************************************** */
    public SxBind(SXEllara spaceex, SxComponentNetwork network, Element aElement) throws BindUndefinedTemplateException {
        // The superclass wraps the given element, which the code below reads through the inherited
        // element field.
        super(spaceex, "bind", aElement);
        
        _network = network;
        
        // Set Component Id
        Attribute attributeComponent = element.getAttribute(ATTRIBUTE_COMPONENT_NAME);
        // A missing attribute is logged and then created and attached, so the saved XML always has
        // a component attribute.
        if (attributeComponent == null) {
            Utility.printErr(" Error: new BIND without component attribute >>> add default: \"component="
                    +ATTRIBUTE_COMPONENT_DEFAULT_VALUE+"\"");
            _templateId = new SxName(ATTRIBUTE_COMPONENT_NAME, ATTRIBUTE_COMPONENT_DEFAULT_VALUE);
            _templateId.attachTo(element);
        }
        else {
            // Wraps the existing attribute, so later renames through setTemplateComponentId write
            // into the parsed XML.
            _templateId = new SxName(attributeComponent);
        }
         
        
        // Set As: bind alias 
        Attribute as_attr = element.getAttribute(ATTRIBUTE_AS_NAME);
        // Same repair as for the component attribute, this time with the "unnamed" alias.
        if (as_attr == null) {
            Utility.printErr(" Error: new BIND without as attribute >>> add default: \"as="
                    +ATTRIBUTE_AS_DEFAULT_VALUE+"\"");
            _as = new SxName(ATTRIBUTE_AS_NAME,ATTRIBUTE_AS_DEFAULT_VALUE);
            _as.attachTo(element);
        }
        else {
            _as = new SxName(as_attr);
        }
        
        // Set pointer to component template
        SxComponent template = spaceex.getComponent(_templateId.getValue());
        if (template != null) setTemplate(template);
        else {
            // No listener is registered on this path; the exception carries the partly built bind
            // so the caller can report its component id.
            _template = null;
            throw new BindUndefinedTemplateException(this);
        }
    }
    
    /**
     * Builds a bind without throwing; template must be non-null, because its id is read and
     * setListener asserts it.
     */
    public SxBind(SXEllara spaceex, SxComponentNetwork network, SxComponent template, String as) {
        super(spaceex, "bind");
        // Set pointer to component template
        setTemplate(template);
        // _templateId is still null here, so this call creates the component attribute and
        // attaches it to the new element.
        setTemplateComponentId(template.getId());
        // Set As: bind alias 
        _as = new SxName(ATTRIBUTE_AS_NAME, as);
        _as.attachTo(element);
        _network = network;
    }
    
    /* **************************************************************************************** */
    /*                                          LISTENERS                                       */
    /* **************************************************************************************** */  
    public SxBindEventAdapter[] getBindListeners() 
    { return _listenerList.getListeners(SxBindEventAdapter.class); }
    public void addBindListener(SxBindEventAdapter listener) 
    { _listenerList.add(SxBindEventAdapter.class, listener); }
    public void removeBindListener(SxBindEventAdapter listener) 
    { _listenerList.remove(SxBindEventAdapter.class, listener); }
    
    /**
     * Each bind listener receives the same event object, in the order getListeners returns them.
     */
    protected void fireBindUpdated() {
        SxBindEvent e = new SxBindEvent(this);
        for (SxBindEventAdapter listener : getBindListeners()) {
            listener.bindUpdated(e);
        }
    }

    protected void fireBindRemoved() {
        SxBindEvent e = new SxBindEvent(this);
        for (SxBindEventAdapter listener : getBindListeners())
            listener.bindRemoved(e);
    }
    
    protected void fireMapCompatibiltyUpadted() {
        SxBindEvent e = new SxBindEvent(this);
        for (SxBindEventAdapter listener : getBindListeners())
            listener.bindMapCompatibilityUpdated(e);
    }
    
    /* **************************************************************************************** */
    /*                                          TEMPLATE COMPONENT                              */
    /* **************************************************************************************** */
    private void                setListener() {
        // Precondition: only setTemplate calls this, right after assigning a non-null template.
        assert _template != null;
        
        // Listener : répond aux notifications d'évent sur le template composant
        // ... ajout, suppression et mise-à-jour d'un paramétrer
        // ... mise-à-jour du Nom du composant
        // ... suppression du composant
        _templateListener = new SxComponentEventAdapter() {
            // Réception d'un event 'PARAM_ADDED' depuis le TemplateComponent
            @Override public void paramAdded(SxComponentEvent e, SxParam param) {
                Utility.printEvent(e, "in component '"+getNetwork().getId()
                        +"', bind '"+getAs()+"' (~"+_template.getId()+")"
                        + "  received event 'PARAM_ADDED' (param '" 
                        + param.getName() + "') from component '" 
                        + e.component().getId() + "'");
                // Only non-local parameters get a map; a local parameter has no entry in this
                // bind.
                if (!param.isLocal()) {
                    add(new SxMap(spaceex, SxBind.this, param));
                    fireBindUpdated();
                }               
            }
            
            // Réception d'un event 'PARAM_REMOVED' depuis le TemplateComponent
            @Override public void paramRemoved(SxComponentEvent e, SxParam param) {
                Utility.printEvent(e, "in component '"+getNetwork().getId()
                        +"', bind '"+getAs()+"' (~"+_template.getId()+")"
                        + "  received event 'PARAM_REMOVED' (param '" 
                        + param.getName() + "') from component '" 
                        + e.component().getId() + "'");
                // A no-op when the parameter had no map, for example a local one.
                remove(param);
                
                fireBindUpdated();
            }
            
            // Réception d'un event 'PARAM_LOCAL_UPDATED' depuis le TemplateComponent
            @Override public void paramLocalUpdated(SxComponentEvent e, SxParam param) {
                Utility.printEvent(e, "in component '"+getNetwork().getId()
                        +"', bind '"+getAs()+"' (~"+_template.getId()+")"
                        + " param '"+param.getName()+") received event 'PARAM_LOCAL_UPDATED' (param '" 
                        + param.getName() + "') from component '" 
                        + e.component().getId() + "'");                
                // Going local adds no map; the map's own becomeLocal listener, told first, has
                // already removed it. Going non-local adds a map; add() ignores a parameter that
                // already has one.
                if (!param.isLocal()) add(new SxMap(spaceex, SxBind.this, param));
                fireBindUpdated();
            }
            
            // Réception d'un event 'PARAM_UPDATED' depuis le TemplateComponent
            @Override public void paramUpdated(SxComponentEvent e, SxParam param) {
                Utility.printEvent(e, "in component '"+getNetwork().getId()
                        +"', bind '"+getAs()+"' (~"+_template.getId()+")"
                        + " received event 'PARAM_UPDATED' (param '"+param.getName()+"') from component '" 
                        + e.component().getId() + "'");
                fireBindUpdated();
            }
            
            // Réception d'un event 'NAME_UPDATED' depuis le TemplateComponent
            @Override public void nameUpdated(SxComponentEvent e) {
                Utility.printEvent(e, "in component '"+getNetwork().getId()
                        +"', bind '"+getAs()+"' (~"+_template.getId()+")"
                        + " received event 'NAME_UPDATED' from component '" 
                        + e.component().getId() + "'");
                // Rewrites the component attribute, so the saved bind keeps pointing at the
                // renamed template.
                setTemplateComponentId(_template.getId());
                fireBindUpdated();
            }

            @Override
            public void removed(SxComponentEvent e) {
                 Utility.printEvent(e, "in component '"+getNetwork().getId()
                        +"', bind '"+getAs()+"' (~"+_template.getId()+")"+" REMOVED");
                // The network removes the bind; the listener itself changes no state of this bind
                // here.
                _network.remove(SxBind.this);
            }
        }; _template.addComponentListener(_templateListener);
    }
    
    /**
     * Each call registers a new listener and overwrites _templateListener, so only the
     * constructors call it, each once.
     */
    private void                setTemplate(SxComponent template) {
        _template = template;
        setListener();
    }
    
    public SxComponent          getTemplateComponent() {
        return _template;
    }
    
    /* **************************************************************************************** */
    /*                                             GET/SET                                      */
    /* **************************************************************************************** */  
    public SxComponentNetwork   getNetwork() {
        return _network;
    }
    
    public String               getTemplateId() {
        return _templateId.getValue();
    }
    
    /**
     * The first call, from the second constructor, creates and attaches the attribute; later calls
     * change the existing attribute in place.
     */
    private void                setTemplateComponentId(String newId) {
        if (_templateId == null) {
            _templateId = new SxName(ATTRIBUTE_COMPONENT_NAME, newId);
            _templateId.attachTo(element);
        } else _templateId.setValue(newId);
    }
    
    public String               getAs() {
        return _as.getValue();
    }
    
    public void                 setAs(String as) {
        _as.setValue(as);
    }
    
    /**
     * Returns the template's own parameter list, not the mapped subset, and returns null when
     * there is no template.
     */
    public List<SxParam>        getIndexs() {
        if (_template != null) return _template.getParams();
        return null;
    }
    
    public SxMap                get(SxParam key) {
        return _maps.get(key);
    }
    
    public Map<SxParam, SxMap>  getMaps() {
        return _maps;
    }
    
    /**
     * When the parameter already has a map, returns false and leaves both _maps and the XML
     * unchanged. The XML child is inserted only when the map is not already under this element, so
     * maps parsed from the file are not duplicated.
     */
    public boolean              add(SxMap map) {
        if (!(_maps.containsKey(map.getTemplateParam()))) {
            super.add(map);
            _maps.put(map.getTemplateParam(), map);
            if (map.getParent() != element)     addElement(map.getElement(), ORDERED_ELEMENTS_NAME);
            return true;
        }
        return false;
    } 
    
    /**
     * Removes the map from _maps, from the superclass's children and then from the map itself; an
     * unmapped parameter changes nothing.
     */
    public void                 remove(SxParam param) {
        SxMap mapRemoved = _maps.remove(param);
        if (mapRemoved != null) {
            super.remove(mapRemoved);
            mapRemoved.remove();
        }
    }
    
    /**
     * Order: the maps are removed first, then the template listener is unregistered so template
     * events stop reaching this bind, then children and references are cleared, and the element is
     * detached last.
     */
    public void                 remove() {
        for(Map.Entry<SxParam,SxMap> e : _maps.entrySet()) {
            e.getValue().remove();
        }
        if (_template != null && _templateListener != null) _template.removeComponentListener(_templateListener);
        super.clear();
        _maps.clear();
        _network = null;
        _template = null;
        detach();
    }
    
    /**
     * Places the note according to ORDERED_ELEMENTS_NAME, so it goes among the bind's map children
     * in that order.
     */
    public void                 setNote(SxElement note) {
        super.setNote(note, ORDERED_ELEMENTS_NAME);
    } 
}
