/*
 * Extends a component with binds, each naming a template component. Adding a bind merges the
 * template's DAG into this network's DAG; removing one takes that DAG out only if no remaining
 * bind uses the same template, then deletes parameters no bind maps to. The controlled flag of
 * each parameter is derived from the template parameters mapped onto it.
 */
package ellara;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Element;

import utils.Utility;

public class SxComponentNetwork extends SxComponent {

	private static final String[] array_ordered_element_name = {
		"note", "param", "bind"
	};
	public static final List<String> ORDERED_ELEMENTS_NAME = 
			new LinkedList<String>(Arrays.asList(array_ordered_element_name));
	
	private Set<SxBind> _binds = new LinkedHashSet<SxBind>(); //binds for this component

	public SxComponentNetwork(SXEllara aSXEllara, String id) {
		super(aSXEllara, id);
	}
	public SxComponentNetwork(SXEllara aSXEllara, Element aElement) {
		super(aSXEllara, aElement);
	}
	/**
	 * Same as SxComponentBase.clone: the copied element gets a new component id and is wrapped in
	 * a new network.
	 */
	public SxComponentNetwork clone(final String post){
		Element eclone = (Element) this.element.clone();
		Attribute attributeId = eclone.getAttribute(ATTRIBUTE_ID_NAME);
		
		attributeId.setValue(spaceex.getNewComponentId(attributeId.getValue()+post));
		return new SxComponentNetwork(this.spaceex, eclone);
	}
	public Set<SxBind> getBinds(){ return _binds; }
	
	/**
	 * A bind whose template cannot be found is ignored with a warning. A bind already in the set
	 * returns false without touching the DAG or firing bindAdded.
	 */
	public boolean add(SxBind bind){
		SxComponent template = bind.getTemplateComponent();
		if (template == null){
			Utility.printWarn( bind.getTemplateId()+" component undefined for bind"+bind.getAs()+" in "+bind.getNetwork().getId()+" >> BIND IGNORED");
			return false;
		}
		if (_binds.add(bind)) {
			_dag.add(template.getDag());
			super.add(bind);
			
			if (bind.getParent() != element) { 
				bind.detach();
				addElement(bind.getElement(), ORDERED_ELEMENTS_NAME);
			}
			fireBindAdded(bind);
			
			return true;
		}
		return false;	
	}
	
	public boolean remove(SxBind bind){
		boolean contained = _binds.remove(bind);
		if (contained) {
			super.remove(bind);
			SxComponent compTemplate = bind.getTemplateComponent();
			if (compTemplate != null){
				// keep the template dag while another bind still uses the same template
				boolean anotherBindHaveSameTemplate = false;
				for (SxBind b : _binds){
					if (!b.equals(bind)){
						SxComponent otherTemplate = b.getTemplateComponent();	
						anotherBindHaveSameTemplate = anotherBindHaveSameTemplate || otherTemplate.equals(compTemplate);
					}
				}		
				if (!anotherBindHaveSameTemplate){ _dag.remove(compTemplate.getDag()); }
			} else { Utility.printErr("can't remove bind dag for sxbind "+bind.getAs()); }
			
			// bindRemoved fires before bind.remove(), and the unlinked-parameter pass runs last,
			// once the bind is gone from _binds so its maps no longer keep parameters.
			fireBindRemoved(bind);
			bind.remove();
			removeUnlinkedParam(); // remove unlinked param 
			
			
		}
		return contained;
	}
	
	public boolean isBindAsUnique(String as){
		for(SxBind bind : _binds){
			if (bind.getAs().equals(as)){ return false; }
		}
		return true;
	}
	/**
	 * With "n_1" taken, prefix "n" gives "n_2".
	 */
	public String newUniqueBindName(String prefix){
		int c = 1;
		String s = prefix + "_" + c;
		while( ! isBindAsUnique(s)){
			
			s = prefix + "_" + (++c);
		}
		return s;
	}
	
	/**
	 * remove unlinked params in network
	 */
	public List<SxParam> removeUnlinkedParam(){
		// A parameter survives only if its name is the link value of a symbol map in some bind;
		// with no binds every parameter is removed, each through remove(SxParam) so paramRemoved
		// fires.
		List<SxParam> params2remove = new ArrayList<SxParam>();
		Set<String> params2keep = new LinkedHashSet<String>();
		for (SxBind bind: _binds){
			for (SxMap map : bind.getMaps().values()){
				if (map.isASymbolMap()) { params2keep.add(map.getLinkValue()); }
			}
		}
		for (SxParam param : _params){
			if (! params2keep.contains(param.getName()) ){
				params2remove.add(param);
			}
		}
		for(SxParam param : params2remove){
			Utility.printDebug("remove unlinked param '"+param.getName()+"'");
			remove(param);
		}
		return params2remove;
	}
	
	@Override
	public void remove(){
		// The inherited teardown runs first, so the removed event fires while the binds are still
		// held.
		super.remove();
		Utility.printDebug("remove component network '"+getId()+"'");
		for (SxBind bind : _binds){ bind.remove(); }
		_binds.clear();
	}
	public void updateControlledAllParam(){
		for(SxParam param : _params){ updateControlledParam(param); }
	}
	/**
	 * Controlled if any template parameter mapped onto this one by a symbol map is controlled; two
	 * maps to "v", one controlled and one not, give true. A parameter that no symbol map names is
	 * set controlled.
	 */
	public void updateControlledParam(SxParam param){
		boolean atleastonecontrolled = false;
		boolean findaMapLinked = false;
		for(SxBind bind : _binds){
			Collection<SxMap> maps = bind.getMaps().values();
			for( SxMap map : maps){
				if (map.isASymbolMap() && map.getValue().equals(param.getName())){
					findaMapLinked = true;
					atleastonecontrolled |= map.getTemplateParam().isControlled();
				}
			}
		}
		if (findaMapLinked) {
			param.setControlled(atleastonecontrolled);
		} else {
			param.setControlled(true);
		}
	}
	public void checkAndUpdateControlledForAllParam(){
		Utility.print2Do("cLEANNING callHIerachie checkAndUpdateControlledForAllParam");
		for(SxParam param : _params){ updateControlledParam(param); }
	}
}
