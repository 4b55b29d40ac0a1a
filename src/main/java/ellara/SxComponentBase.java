/*
 * Extends a component with locations and transitions, kept in insertion-ordered sets, plus an
 * index from location id to location. Adding keeps location names and ids unique by renaming a
 * clashing name or assigning a fresh id, and removal always leaves at least one location. Children
 * are placed by the order note, param, location, transition.
 */
package ellara;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Element;

import utils.Utility;

public class SxComponentBase  extends SxComponent {
	
	private static final String[] array_ordered_element_name = {
		"note", "param", "location", "transition"
	};
	public static final List<String> ORDERED_ELEMENTS_NAME = 
			new LinkedList<String>(Arrays.asList(array_ordered_element_name));
		
	
	private Set<SxLocation> _locations = new LinkedHashSet<SxLocation>();
	private Set<SxTransition> _transitions = new LinkedHashSet<SxTransition>();
	/**
	 * Kept in step with _locations by add and remove(SxLocation); genNewLocationId and
	 * getSXLocation read it.
	 */
	private HashMap<Integer,SxLocation> _idlocations = new HashMap<Integer,SxLocation>();
		
	public SxComponentBase(SXEllara spaceex, String id) {
		super(spaceex, id);
	}
	public SxComponentBase(SXEllara spaceex, Element element) {
		super(spaceex, element);
	}
	
	/**
	 * Copies the whole element tree, gives the copy an id from spaceex.getNewComponentId based on
	 * the old id plus post, and wraps the copy; this component's element keeps its id.
	 */
	public SxComponentBase clone(final String post){
		Element eclone = (Element) this.element.clone();
		Attribute attributeId = eclone.getAttribute(ATTRIBUTE_ID_NAME);
		
		attributeId.setValue(spaceex.getNewComponentId(attributeId.getValue()+post));
		return new SxComponentBase(this.spaceex, eclone);
	}
	
	public Set<SxLocation> getLocations(){ return _locations; }
	public Set<SxTransition> getTransitions(){ return _transitions; }
	
	/**
	 * Returns the smallest positive id not in use: with ids 1, 2 and 4 taken it returns 3.
	 */
	public int genNewLocationId() {
		int nid =1;
		while (_idlocations.containsKey(nid)){
			++nid;
		}
		return nid;
	}
	
	public void remove(SxTransition transition){
		if (_transitions.remove(transition)) { 
			super.remove(transition);
			transition.remove();
		}
	}
	/**
	 * remove a location if a component contains more than 1 location
	 * @param location
	 * @return  return true if the <code>location</code> removing from this component
	 */
	public boolean remove(SxLocation location){
		// si plus d'une location alors 
		if (_locations.size()>1){
			// The id index entry is removed under the location's current id.
			if (_locations.remove(location)) {
				_idlocations.remove(new Integer(location.getId()));
				super.remove(location);
				location.remove();
				return true;
			}
			return false;
		}
		Utility.printWarn("in component '"+getId()+"' can't remove location '"+location.getName()+"'; a base component must contain at least one location");
		return false;
	}
	
	/**
	 * A transition from another parent is detached first because a JDOM element can have only one
	 * parent; a transition already in the set returns false.
	 */
	public boolean add(SxTransition transition){
		super.add(transition);
		if (_transitions.add(transition)) {
			if (transition.getParent() != element) { 
				transition.detach();
				addElement(transition.getElement(), ORDERED_ELEMENTS_NAME); 
			}
			
			return true;
		}
		return false;	
	}
	
	/**
	 * add a <code>location</code> in this component
	 * @param location
	 * @return false  if the <code>location</code> is already existing
	 */
	public boolean add(SxLocation location){
		super.add(location);
	
		// A clashing name is changed before insertion; with "loc" and "loc_1" taken, the new
		// location becomes "loc_2". A location already in the component keeps its name.
		String lname = location.getName();
		if ( !_locations.contains(location) && locationNameExist(lname) ) {
			String nlname = getNewLocationName(lname);
			Utility.printWarn("in component '"+getId()+"' a location named '"+lname+"' is already present, renamed in '"+nlname+"'");
			location.setName(nlname);
		}
		
		// An id clash is settled after insertion: with ids 1 and 2 taken, a new location with id 2
		// is given id 3 before being indexed.
		if (_locations.add(location)) {
			if (location.getParent() != element) { 
				location.detach();
				addElement(location.getElement(), ORDERED_ELEMENTS_NAME); 
			}
			
			Integer idloc = new Integer(location.getId());
			if (_idlocations.containsKey(idloc)){
				Utility.printErr(" component "+getId()+", location id already exists (location ["+location.getName()+", "+location.getId()+"]");
				location.setId(genNewLocationId());
				idloc = new Integer(location.getId());
			}
			_idlocations.put(idloc, location);
			return true;
		}
		return false;
	}
	
	public SxLocation getSXLocation(int id){
		return _idlocations.get(id);
	}
	
	public boolean locationNameExist(String name){
		for (SxLocation location : _locations){
			if (location.getName().equals(name)){ return true; }
		}
		return false;
	}
	
	/**
	 * The suffix starts at _1 even when the prefix itself is free, so the bare prefix is never
	 * returned.
	 */
	public String getNewLocationName(String prefix){
		int c = 1;
		String s = prefix +"_" + c;
		while (locationNameExist(s)) {
			c++;
			s =	prefix + "_" + c;
		}
		return s;
	}
	
	/**
	 * Locations and transitions are removed first, then the inherited teardown fires removed and
	 * drops the parameters, so listeners are told only after these children are gone.
	 */
	@Override
	public void remove(){
		for(SxLocation location : _locations){ location.remove(); }
		_locations.clear();
		for(SxTransition transition : _transitions){ transition.remove(); }
		_transitions.clear();
		super.remove();
	}
	
}
