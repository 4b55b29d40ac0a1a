/*
 * Models a component as a JDOM "component" element with an id attribute, an ordered list of
 * parameters whose elements are children of that element, and a DAG rooted at the component
 * itself. Each accepted parameter gets a listener that turns its name, compatibility and local
 * changes into component events, so component listeners hear of parameter changes without
 * subscribing to each parameter. Adding, removing and reordering parameters update both the list
 * and the child elements, then fire the matching event. remove() tears the component down: it
 * fires removed first, then drops the parameters, clears the listeners and detaches the element.
 */
package ellara;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

import ellara.event.SxComponentEvent;
import ellara.event.SxComponentEventAdapter;
import ellara.event.SxParamEvent;
import ellara.event.SxParamEventAdapter;

import utils.DAG;
import utils.Utility;

public class SxComponent extends SxElement {
	
	/**
	 * component id
	 */
	public static final String ATTRIBUTE_ID_NAME = "id";
	private static final String ATTRIBUTE_ID_DEFAULT_VALUE = "unnamed";
	
	/**
	 * Child element names in the order passed to addElement and setNote; subclasses declare their
	 * own longer list under the same name for their extra children.
	 */
	private static final String[] array_ordered_element_name = {
			"note", "param"
	};
	public static final List<String> ORDERED_ELEMENTS_NAME = 
			new LinkedList<String>(Arrays.asList(array_ordered_element_name));
	
	private SxName _id;

	/**
	 * The order here follows the order of the param child elements; upParam and downParam move
	 * both together.
	 */
	protected List<SxParam> _params = new ArrayList<SxParam>(); //parameters for this component
	/**
	 * Starts with this component as its node; SxComponentNetwork adds the DAGs of bound templates
	 * to it.
	 */
	protected DAG<SxComponent> _dag = new DAG<SxComponent>(this);
	
	public SxComponent(SXEllara spaceex, String id) {
		super(spaceex, "component");
		_id = new SxName(ATTRIBUTE_ID_NAME, id);
		_id.attachTo(element);
	}
		
	/**
	 * Wraps an existing element; when it lacks an id, an error is printed and an "unnamed" id
	 * attribute is attached, so _id is never left null.
	 */
	public SxComponent(SXEllara spaceex, Element element){
		super(spaceex, "component", element);
		Attribute attributeId =  element.getAttribute(ATTRIBUTE_ID_NAME);
		if (attributeId == null){
			Utility.printErr("new COMPONENT without id attribute >>> add default: \""+ATTRIBUTE_ID_NAME+"="+ATTRIBUTE_ID_DEFAULT_VALUE+"\"");
			_id = new SxName(ATTRIBUTE_ID_NAME, ATTRIBUTE_ID_DEFAULT_VALUE);
			_id.attachTo(element);
		} else {
			_id = new SxName (attributeId);
		}
	}
	
	public DAG<SxComponent> getDag(){ return _dag; }
	
	/**
	 * Registered once for each parameter that add accepts; name and compatibility changes are
	 * forwarded as paramUpdated, local changes as paramLocalUpdated.
	 */
	private void setListener(final SxParam param){
		SxParamEventAdapter paramListener = new SxParamEventAdapter() {
			
			@Override
			public void nameUpdated(SxParamEvent e) {
				Utility.printEvent(e, "component '"+SxComponent.this.getId()+"' received event 'NAME_UPDATED' from param '"+e.param().getName()+"'");
				SxComponent.this.fireParamUpdated(e.param());
			}
			@Override
			public void compatibilityUpdated(SxParamEvent e) {
				Utility.printEvent(e, "component '"+SxComponent.this.getId()+"' received event 'COMPATIBILITY_UPDATED' from param '"+e.param().getName()+"'");
				SxComponent.this.fireParamUpdated(e.param());
			}
			@Override
			public void localUpdated(SxParamEvent e) {
				Utility.printEvent(e, "component '"+SxComponent.this.getId()+"' received event 'LOCAL_UPDATED' from param '"+e.param().getName()+"'");
				SxComponent.this.fireParamLocalUpdated(e.param());
			}
		};
		param.addParamListener(paramListener);
	}
	
	// SxComponentListener
	
	public SxComponentEventAdapter[] getComponentListeners(){
		return _listenerList.getListeners(SxComponentEventAdapter.class);
	}
	/**
	 * Copies the listeners before removing each one, so every component listener is dropped and a
	 * torn-down component notifies no one.
	 */
	private void clearListenerList(){
		List<SxComponentEventAdapter> listComponentListener = new ArrayList<SxComponentEventAdapter>();
		for(SxComponentEventAdapter listener : getComponentListeners()){
			listComponentListener.add(listener);
		}
		for(SxComponentEventAdapter listener : listComponentListener){
			_listenerList.remove(SxComponentEventAdapter.class, listener);
		}
	}
	public void addComponentListener(SxComponentEventAdapter listener){ _listenerList.add(SxComponentEventAdapter.class, listener); }
	public void removeComponentListener(SxComponentEventAdapter listener){ _listenerList.remove(SxComponentEventAdapter.class, listener); }
	/**
	 * Each fire method builds one event with this component as source and calls the matching
	 * adapter method on every listener registered at the time of the call, in array order.
	 */
	protected void fireParamAdded(SxParam param){
		SxComponentEventAdapter[] listeners = getComponentListeners();
		SxComponentEvent e = new SxComponentEvent(this);
		for(SxComponentEventAdapter listener : listeners){
			listener.paramAdded(e, param);
		}
	}
	protected void fireParamLocalUpdated(SxParam param){
		SxComponentEventAdapter[] listeners = getComponentListeners();
		SxComponentEvent e = new SxComponentEvent(this);
		for(SxComponentEventAdapter listener : listeners){
			listener.paramLocalUpdated(e, param);
		}
	}
	protected void fireParamUpdated(SxParam param){
		SxComponentEventAdapter[] listeners = getComponentListeners();
		SxComponentEvent e = new SxComponentEvent(this);
		for(SxComponentEventAdapter listener : listeners){
			listener.paramUpdated(e, param);
		}
	}
	protected void fireParamRemoved(SxParam param){
		SxComponentEventAdapter[] listeners = getComponentListeners();
		SxComponentEvent e = new SxComponentEvent(this);
		for(SxComponentEventAdapter listener : listeners){
			listener.paramRemoved(e, param);
		}
	}
	protected void fireNameUpdated(){
		SxComponentEventAdapter[] listeners = getComponentListeners();
		SxComponentEvent e = new SxComponentEvent(this);
		for(SxComponentEventAdapter listener : listeners){
			listener.nameUpdated(e);
		}
	}
	
	protected void fireBindAdded(SxBind bind){
		SxComponentEventAdapter[] listeners = getComponentListeners();
		SxComponentEvent e = new SxComponentEvent(this);
		for(SxComponentEventAdapter listener : listeners){
			listener.bindAdded(e, bind);
		}
	}
	protected void fireBindRemoved(SxBind bind){
		SxComponentEventAdapter[] listeners = getComponentListeners();
		SxComponentEvent e = new SxComponentEvent(this);
		for(SxComponentEventAdapter listener : listeners){
			listener.bindRemoved(e, bind);
		}
	}
	protected void fireRemoved(){
		SxComponentEventAdapter[] listeners = getComponentListeners();
		SxComponentEvent e = new SxComponentEvent(this);
		for(SxComponentEventAdapter listener : listeners){
			listener.removed(e);
		}
	}

	/**
	 * Rejects a parameter whose name is already used by a held parameter, or the same object
	 * already held; with "a" and "b" present, a new param named "a" returns false. super.add runs
	 * before these checks either way. An accepted parameter is stored, its element attached if not
	 * already a child, given a listener, and announced by paramAdded.
	 */
	public boolean add(SxParam param){
		super.add(param);
		if (isNameParamPresents(param)){ return false; }
		if (!_params.contains(param)) {
			_params.add(param);
			if (param.getParent() != element) { addElement(param.getElement(), ORDERED_ELEMENTS_NAME); }
			setListener(param);
			fireParamAdded(param);
			return true;
		}
		return false;
	}
	
	/**
	 * Only a held parameter triggers paramRemoved and param.remove(); listeners are notified
	 * before param.remove() is called.
	 */
	public void remove(SxParam param){
		super.remove(param);
		if (_params.remove(param)){
			fireParamRemoved(param);
			param.remove();
		}
	}
	public List<SxParam> getParams(){ return _params; }
	
	/**
	 * get the string id of this component
	 * @return  the component id
	 */
	public String getId(){ return _id.getValue(); }
	/**
	 * Does nothing for an unchanged id; nameUpdated fires only when _id.setValue reports a change.
	 */
	public void setId(String id){
		if ( !getId().equals(id)){
			if (_id.setValue(id)){	fireNameUpdated();	}
		}
	}
	
	public void setNote(SxElement note) {  super.setNote(note, ORDERED_ELEMENTS_NAME); }
	public void setNote(String text) { super.setNote(text, ORDERED_ELEMENTS_NAME); }
	
	public boolean isNameParamPresents(SxParam aParam){
		for (SxParam pm : _params){
			if (pm.getName().equals(aParam.getName())){ return true; }
		}
		return false;
	}
	
	public SxParam getParam(String key){
		for (SxParam pm : _params){
			if (pm.getName().equals(key)){ return pm; }
		}
		return null;
	}
	
	public boolean isParamNameExists(String paramName) {
		for (SxParam param : _params) {
			if ( param.getName().equals(paramName)) { return true; }
		}
		return false;
	}
	
	/**
	 * Counts up from 1 until the name is free: with "p1" and "p2" used, prefix "p" gives "p3".
	 */
	public String genParamName(String prefix) {
		int c = 1;
		String s = prefix + c;
		while (isParamNameExists(s)) { s = prefix + (++c); }
		return s;
	}

	/**
	 * Returns false for the first parameter or one not held (index -1). Otherwise the element
	 * swaps with whichever child element precedes it, and the list entry moves one place earlier:
	 * [a, b, c] with c gives [a, c, b].
	 */
	public boolean upParam(SxParam param){
		int index = _params.indexOf(param);
		
		if (index>0){
			List<Element> listElem = getElement().getChildren();
			int indexElem = listElem.indexOf(param.getElement());
			listElem.add(indexElem-1, listElem.remove(indexElem));	
			
			_params.remove(index);
			_params.add(index-1,param);
			fireParamUpdated(param);
			return true;
		} else { return false; }
	}
	/**
	 * Mirror of upParam: false for the last parameter or one not held; otherwise the element and
	 * the list entry move one place later.
	 */
	public boolean downParam(SxParam param){
		int index = _params.indexOf(param);
		
		if (index>=0 && index<_params.size()-1){
			List<Element> listElem = getElement().getChildren();
			int indexElem = listElem.indexOf(param.getElement());
			Utility.printDebug("in component '"+getId()+"' down param '"+param.getName() + "' @index="+indexElem+" (local index= "+index +") to index="+(index+1));
			listElem.add(indexElem+1, listElem.remove(indexElem));	
			
			_params.remove(index);
			_params.add(index+1,param);
			fireParamUpdated(param);
			return true;
		} else { return false; }
	}
	
	/**
	 * Listeners receive removed while the parameters are still in place; listeners are cleared
	 * only after the parameters and super.clear(), and the element is detached last.
	 */
	public void remove(){
		fireRemoved();
		for(SxParam param : _params){ param.remove(); }
		_params.clear();
		
		super.clear();
		clearListenerList();
		detach();
	}
}
