package ellara;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

import ellara.event.SxParamEvent;
import ellara.event.SxParamEventAdapter;

import utils.Utility;

//EllaRa param
//Format:
//<param name="x" type="real" local="false" d1="1" d2="1" dynamics="any" />
public class SxParam extends SxElement {
	public final static String TYPE_LABEL="label";
	public final static String TYPE_INT="int";
	public final static String TYPE_REAL="real";

	public final static String ATTRIBUTE_NAME_NAME="name";
	public final static String ATTRIBUTE_NAME_DEFAULT_VALUE="unnamed";
	private SxName _name;//required

	public final static String ATTRIBUTE_TYPE_NAME="type";
	public final static String ATTRIBUTE_TYPE_DEFAULT_VALUE=TYPE_REAL;
	private Attribute _type;

	public final static String ATTRIBUTE_LOCAL_NAME="local";
	private final static boolean LOCAL_DEFAULT_VALUE=false;
	private final static String ATTRIBUTE_LOCAL_DEFAULT_VALUE= String.valueOf(LOCAL_DEFAULT_VALUE);
	private Attribute _local;
	//keep the local value in memory
	private boolean _localp=LOCAL_DEFAULT_VALUE;//by default a parameter is not local

	public final static String ATTRIBUTE_D1_NAME="d1";
	private final static int D1_DEFAULT_VALUE=1;
	private final static String ATTRIBUTE_D1_DEFAULT_VALUE=String.valueOf(D1_DEFAULT_VALUE);
	private Attribute _d1;//required
	//keep the d1 value (integer) in memory
	private int _d1Int=D1_DEFAULT_VALUE;

	public final static String ATTRIBUTE_D2_NAME="d2";
	private final static int D2_DEFAULT_VALUE=1;
	private final static String ATTRIBUTE_D2_DEFAULT_VALUE=String.valueOf(D2_DEFAULT_VALUE);
	private Attribute _d2;//required
	//keep the d2 value (integer) in memory
	private int _d2Int=D2_DEFAULT_VALUE;

	//NON OFFICIAL ATTRIBUTE : added to xml to give information about param's controlability
	// If it is set to false it is not possible to control the value of the param
	//default value is assumed to be true
	public final static String ATTRIBUTE_CONTROLLED_NAME="controlled";
	public final static boolean CONTROLLED_DEFAULT_VALUE=true;
	private final static String ATTRIBUTE_CONTROLLED_DEFAULT_VALUE= String.valueOf(CONTROLLED_DEFAULT_VALUE);
	private Attribute _controlled;
	//keep the controled value in memory
	private boolean _controlledp=CONTROLLED_DEFAULT_VALUE;

	//NON OFFICIAL ATTRIBUTE : added to xml to give information about param's dynamic type
	public final static String DYN_CONST="const";
	public final static String DYN_ANY="any";
	public final static String DYN_EXPLICIT="explicit";
	public final static String ATTRIBUTE_DYNAMICS_NAME="dynamics";
	private final static String ATTRIBUTE_DYNAMICS_DEFAULT_VALUE=DYN_ANY;
	private Attribute _dynamics;

	
	//list of ellara param's element elements under param balise. Order is important (in child of this element)
	private static final String[] array_ordered_element_name= {
			"note",
			};
	
	/**
	 * The order of this list is passed to setNote, which uses it to place the note among the
	 * param's child elements.
	 */
	public static final List<String> ORDERED_ELEMENTS_NAME=new LinkedList<String>(Arrays.asList(array_ordered_element_name));

	public SxParam(SXEllara spaceex, String name,String type) {
		super(spaceex,"param");

		_name=new SxName(ATTRIBUTE_NAME_NAME,name);
		_name.attachTo(element);
		
		_type = new Attribute(ATTRIBUTE_TYPE_NAME,type,Attribute.CDATA_TYPE);//CDATA type by default 
		element.setAttribute(_type);
		// The type is checked after it is attached so the warning can read it back. It must be
		// valid before isALabel is called below, because an unknown type would otherwise count as
		// non-label without being real or int.
		if (!isValidType(type)) {
			Utility.printWarn("the type '"+_type.getValue()+"' of param '"+getName()+"' is not valid" +
					" >>> type  set to "+ATTRIBUTE_TYPE_DEFAULT_VALUE);
			_type.setValue(ATTRIBUTE_TYPE_DEFAULT_VALUE);
		}

		_local = new Attribute(ATTRIBUTE_LOCAL_NAME,ATTRIBUTE_LOCAL_DEFAULT_VALUE,Attribute.CDATA_TYPE);
		element.setAttribute(_local);

		//if the parameter is a real or integer type, we add the appropriate attributes 
		if(!isALabel()){		
			_d1 = new Attribute(ATTRIBUTE_D1_NAME,ATTRIBUTE_D1_DEFAULT_VALUE,Attribute.CDATA_TYPE);
			element.setAttribute(_d1);
			_d2 = new Attribute(ATTRIBUTE_D2_NAME,ATTRIBUTE_D2_DEFAULT_VALUE,Attribute.CDATA_TYPE);
			element.setAttribute(_d2);
			// No controlled attribute is created here. Controlled defaults to true, and the
			// attribute is written only when writeControlled is called.
			_dynamics= new Attribute(ATTRIBUTE_DYNAMICS_NAME,DYN_ANY,Attribute.CDATA_TYPE);//by default do not constrain
			element.setAttribute(_dynamics);
		}
	}
		
	/**A ellara component's PARAM parser */
	//add default value for missing attributes
	public SxParam(SXEllara spaceex,Element paramEl,SxComponent component) {
		// The given element is repaired in place. Missing attributes are added to paramEl and
		// invalid values are overwritten, so writing the document back saves the corrected values.
		super(spaceex,"param",paramEl);

		//NAME : always required in ellara
		Attribute nameAttr= paramEl.getAttribute(ATTRIBUTE_NAME_NAME);
		
		if (nameAttr==null) {
			Utility.printErr("in component '"+ component.getId() +"' new PARAM without"+ATTRIBUTE_NAME_NAME+" attribute" +
					" >>> add default: \""+ATTRIBUTE_NAME_NAME+"="+ATTRIBUTE_NAME_DEFAULT_VALUE+"\"");
			_name=new SxName(ATTRIBUTE_NAME_NAME,ATTRIBUTE_NAME_DEFAULT_VALUE);
			_name.attachTo(element);
		}
		else{
			_name = new SxName(nameAttr);
		}

		//TYPE : always required in ellara
		_type = paramEl.getAttribute(ATTRIBUTE_TYPE_NAME);
		if (_type==null) {
			Utility.printErr("in component '"+ component.getId() +"' new PARAM without"+" "+ATTRIBUTE_TYPE_NAME+" attribute" +
					" >>> add default: \""+ATTRIBUTE_TYPE_NAME+"="+ATTRIBUTE_TYPE_DEFAULT_VALUE+"\"");
			_type = new Attribute(ATTRIBUTE_TYPE_NAME,ATTRIBUTE_TYPE_DEFAULT_VALUE,Attribute.CDATA_TYPE);
			paramEl.setAttribute(_type);
		}
		else {
			// The type must be valid before the isALabel test below, which chooses which
			// attributes are parsed.
			if (!isValidType(_type.getValue())) {
				Utility.printWarn("in component '"+component.getId()+"' the type '"+_type.getValue()+"' of param '"+getName()+"' is not valid" +
						" >>> type set to '"+ATTRIBUTE_TYPE_DEFAULT_VALUE+"'.");
				_type.setValue(ATTRIBUTE_TYPE_DEFAULT_VALUE);
			}
		}
		
		//LOCAL : always required in ellara
		_local = paramEl.getAttribute(ATTRIBUTE_LOCAL_NAME);
		// if not existing => add attribute with default value
		if (_local==null) {
			Utility.printWarn("in component '"+ component.getId() +"' new PARAM without"+" "+ATTRIBUTE_LOCAL_NAME+" attribute" +
					" >>> add default: \""+ATTRIBUTE_LOCAL_NAME+"="+ATTRIBUTE_LOCAL_DEFAULT_VALUE+"\"");
			_local=new Attribute(ATTRIBUTE_LOCAL_NAME,ATTRIBUTE_LOCAL_DEFAULT_VALUE,Attribute.CDATA_TYPE);
			paramEl.setAttribute(_local);
		}
		try {
			_localp=_local.getBooleanValue();			
		} catch (DataConversionException e) {
			Utility.printErr("in component '"+ component.getId() +"' invalid value for "+ATTRIBUTE_LOCAL_NAME+" attribute" +
					" >>> set to default: \""+ATTRIBUTE_LOCAL_NAME+"="+ATTRIBUTE_LOCAL_DEFAULT_VALUE+"\""
					);
			_local.setValue(ATTRIBUTE_LOCAL_DEFAULT_VALUE);
			_localp= LOCAL_DEFAULT_VALUE;
		}
		
		//if the parameter is a real or integer type, we add the appropriate attributes 
		if(!isALabel()){
		
			//D1
			_d1 = paramEl.getAttribute(ATTRIBUTE_D1_NAME);
			if (_d1==null) {
				//d1 is required for real and int type
				Utility.printErr("in component '"+ component.getId() +"' new PARAM without"+" "+ATTRIBUTE_D1_NAME+" attribute" +
						" >>> add default: \""+ATTRIBUTE_D1_NAME+"="+ATTRIBUTE_D1_DEFAULT_VALUE+"\"");
				_d1 = new Attribute(ATTRIBUTE_D1_NAME,ATTRIBUTE_D1_DEFAULT_VALUE,Attribute.CDATA_TYPE);
				paramEl.setAttribute(_d1);
			}
			// This only checks that d1 is an integer. The d1 > 0 rule is applied by setD1, not by
			// this parser.
			try {
				_d1Int=_d1.getIntValue();
			} catch (DataConversionException e) {
				Utility.printErr("in component '"+ component.getId() +"' invalid value for "+ATTRIBUTE_D1_NAME+" attribute" +
						" >>> set to default: \""+ATTRIBUTE_D1_NAME+"="+ATTRIBUTE_D1_DEFAULT_VALUE+"\""
						);
				_d1.setValue(ATTRIBUTE_D1_DEFAULT_VALUE);
				_d1Int= D1_DEFAULT_VALUE;
			}
			
			//D2
			_d2 = paramEl.getAttribute(ATTRIBUTE_D2_NAME);
			if (_d2==null) {
				//d2 is required for real and int type
				Utility.printErr("in component '"+ component.getId() +"' new PARAM without"+" "+ATTRIBUTE_D2_NAME+" attribute" +
						" >>> add default: \""+ATTRIBUTE_D2_NAME+"="+ATTRIBUTE_D2_DEFAULT_VALUE+"\"");
				_d2 = new Attribute(ATTRIBUTE_D2_NAME,ATTRIBUTE_D2_DEFAULT_VALUE,Attribute.CDATA_TYPE);
				paramEl.setAttribute(_d2);
			}
			try {
				_d2Int=_d2.getIntValue();
			} catch (DataConversionException e) {
				Utility.printErr("in component '"+ component.getId() +"' invalid value for "+ATTRIBUTE_D2_NAME+" attribute" +
						" >>> set to default: \""+ATTRIBUTE_D2_NAME+"="+ATTRIBUTE_D2_DEFAULT_VALUE+"\""
						);
				_d2.setValue(ATTRIBUTE_D2_DEFAULT_VALUE);
				_d2Int= D2_DEFAULT_VALUE;
			}
			//DYNAMICS
			_dynamics = paramEl.getAttribute(ATTRIBUTE_DYNAMICS_NAME);
			if (_dynamics==null) {
				Utility.printErr("in component '"+ component.getId() +"' new PARAM without"+" "+ATTRIBUTE_DYNAMICS_NAME+" attribute" +
						" >>> add default: \""+ATTRIBUTE_DYNAMICS_NAME+"="+ATTRIBUTE_DYNAMICS_DEFAULT_VALUE+"\"");
				_dynamics = new Attribute(ATTRIBUTE_DYNAMICS_NAME,ATTRIBUTE_DYNAMICS_DEFAULT_VALUE,Attribute.CDATA_TYPE);
				paramEl.setAttribute(_dynamics);
			}
			else {
				if (!isValidDynamics(_dynamics.getValue())) {//not valid dynamics
					Utility.printWarn("in component '"+component.getId()+"' the dynamics '"+_dynamics.getValue()+"' of param '"+getName()+"' is not valid" +
					" >>> dynamics set to '"+ATTRIBUTE_DYNAMICS_DEFAULT_VALUE+"'.");
					_dynamics.setValue(ATTRIBUTE_DYNAMICS_DEFAULT_VALUE);
				}
			}
			//CONTROLLED
			_controlled = paramEl.getAttribute(ATTRIBUTE_CONTROLLED_NAME);
			//default value is assumed to be true
			// so if not existing attribute it is not added as it is the default value
			if (_controlled!=null) {
				try {
					_controlledp=_controlled.getBooleanValue();			
				} catch (DataConversionException e) {
					Utility.printErr("in component '"+ component.getId() +"' invalid value for "+ATTRIBUTE_CONTROLLED_NAME+" attribute" +
					" >>> set to default: \""+ATTRIBUTE_CONTROLLED_NAME+"="+ATTRIBUTE_CONTROLLED_DEFAULT_VALUE+"\""
					);
					_controlled.setValue(ATTRIBUTE_CONTROLLED_DEFAULT_VALUE);
					_controlledp= CONTROLLED_DEFAULT_VALUE;
				}
			}
		}
	}//end param constructor from Element
	
	/***************************************************************
	 **                      EVENT FIRE                        **
	 ***************************************************************/
	// Listeners of SxParamEventAdapter are listener of SxParamEvent
	public SxParamEventAdapter[] getParamListeners() {
		return _listenerList.getListeners(SxParamEventAdapter.class);

	}
	/** Remove all listeners */
	private void clearListenerList() {
		// Listeners are gathered into a separate list first, so removal does not change the
		// collection being iterated.
		List<SxParamEventAdapter> listParamListener = new ArrayList<SxParamEventAdapter>();
		for (SxParamEventAdapter listener : getParamListeners()) {
			listParamListener.add(listener);
		}
		for (SxParamEventAdapter listener : listParamListener) {
			_listenerList.remove(SxParamEventAdapter.class, listener);
		}
	}			
	/** add a listener */
	public void addParamListener(SxParamEventAdapter listener) {
		this._listenerList.add(SxParamEventAdapter.class, listener);
	}
	/** remove a listener */
	public void removeParamListener(SxParamEventAdapter listener) {
		this._listenerList.remove(SxParamEventAdapter.class, listener);
	}
	/** notify listeners that the name changed */
	protected void fireNameUpdated(String oldname) {
		SxParamEvent e = new SxParamEvent(this);
		for (SxParamEventAdapter listener : getParamListeners()) {
			listener.nameUpdated(e);
		}
	}

	protected void fireLocalUpdated() {
		SxParamEvent e = new SxParamEvent(this);
		for (SxParamEventAdapter listener : getParamListeners()) {
			listener.localUpdated(e);
		}
	}
	
	protected void fireBecomeLocal() {
		SxParamEvent e = new SxParamEvent(this);
		for (SxParamEventAdapter listener : getParamListeners()) {
			listener.becomeLocal(e);
		}
	}
	
	protected void fireBecomeNotLocal() {
		SxParamEvent e = new SxParamEvent(this);
		for (SxParamEventAdapter listener : getParamListeners()) {
			listener.becomeNotLocal(e);
		}
	}
	
	protected void fireCompatibilityUpdated() {
		SxParamEvent e = new SxParamEvent(this);
		for (SxParamEventAdapter listener : getParamListeners()) {
			listener.compatibilityUpdated(e);
		}
	}
	
	protected void fireControlledUpdated() {
		SxParamEvent e = new SxParamEvent(this);
		for (SxParamEventAdapter listener : getParamListeners()) {
			listener.controlledUpdated(e);
		}
	}
	
	/***************************************************************
	 **                      WRITE ACTION                     **
	 ***************************************************************/
	
	/**
	 * write local property in memory and in file
	 * @param local
	 */
	private void writeLocal(boolean local) {
		// The boolean field and the XML attribute are always written together, so isLocal matches
		// the saved file.
		_localp=local;
		_local.setValue(""+local);
	}
	
	/**
	 * explicitly set name attribute but not fire to listeners
	 * @return the result of setting the name
	 */
	private boolean writeName(String name) {
		return _name.setValue(name);
	}

	/**
	 * write controlled property in memory and in file
	 */
	private void writeControlled(boolean controlled) {
		_controlledp = controlled;
		// The controlled attribute may be absent, either because the file had none or because the
		// param was built from name and type. It is created and attached on the first write.
		if (_controlled==null) {
			_controlled=new Attribute(ATTRIBUTE_CONTROLLED_NAME,""+controlled,Attribute.CDATA_TYPE);
			//the variable controlled is added to the element
			element.setAttribute(_controlled);
		}
		else// controlled != null so just update it value
			_controlled.setValue(""+controlled);
	}

	/**
	 * set only value of d1 property not broadcast to refresh geometry of ui text
	 * but this value is updated in the xml
	 * @param d1 the value previously checked > 0
	 */
	private void writeD1(int d1){
		_d1Int=d1;
		_d1.setValue(""+d1);		
	}

	/**
	 * set only value of d2 property not broadcast to refresh geometry of ui text
	 * but this value is updated in the xml
	 * @param d2 the value previously checked > 0
	 */
	private void writeD2(int d2){
		_d2Int=d2;
		_d2.setValue(""+d2);		
	}

	/**
	 * set only value of dynamics property not broadcast to refresh geometry of ui text
	 * but this value is updated in the xml
	 * @param dynamics the value previously checked to be a valid dynamics
	 */
	private void writeDynamics(String dynamics){
		_dynamics.setValue(dynamics);
	}
	/**
	 * set only value of type property not broadcast to refresh geometry of ui text
	 * but this value is updated in the xml
	 * @param type the value previously checked to be a valid type
	 */
	private void writeType(String type){
		_type.setValue(type);
	}
	
	public void setNote(SxElement note) {
		super.setNote(note, ORDERED_ELEMENTS_NAME);
	}
	
	public void setNote(String text) {
		super.setNote(text, ORDERED_ELEMENTS_NAME);
	}

	/***************************************************************
	 **                      ATTRIBUTE HANDLE                       **
	 ***************************************************************/
	
	/** true if local is true, false otherwise  */
	public boolean isLocal() {
		return _localp;
	}
	
	/**
	 * change local value of the param lookup by his name
	 * @param local the wanted value of local attribute
	 */
	public void setLocal(boolean local){
		// Events fire only on a real change, and after the new value is written. becomeLocal or
		// becomeNotLocal comes first, then localUpdated.
		if (_localp!=local) {
			writeLocal(local);
			if (_localp){//local
				fireBecomeLocal();
			}
			else{//not local
				fireBecomeNotLocal();
			}
			fireLocalUpdated();
		}
	}
	

	/**
	 * get the name of the param
	 * @return the name
	 */
	public String getName(){
		return _name.getValue();
	}
	
	/**
	 * set the name and notify listeners if it changed
	 * @param name
	 */
	public void setName(String name){
		String oldName=_name.getValue();
		if ( !oldName.equals(name)) {
			// If writeName reports failure, no event is fired and the name stays as it was.
			if (writeName(name)) {
				fireNameUpdated(oldName);
			}
		}
	}
	
	/**
	 * get the controlled boolean value of this param
	 * @return the controlled value
	 */
	public boolean isControlled(){
		return _controlledp;
	}
	
	/**
	 * change controlled value of the param lookup by his name
	 * (event fired only if wanted value different from old value)
	 * @param controlled the wanted value of controlled attribute
	 */
	public void setControlled(boolean controlled){
		// A controlled change is reported to listeners through compatibilityUpdated.
		if (_controlledp!=controlled) {
			writeControlled(controlled);
			fireCompatibilityUpdated();
		}
	}

	/**
	 * set value of d1 property and notify listeners of the compatibility change
	 * @param d1 the value to be changed >0
	 */
	public void setD1(int d1){
		if (_d1Int!=d1) {
			// Zero is rejected as well as negative values. The old value is kept and no event is
			// fired.
			if (d1>0) {//to conserve rectangular matrix condition
				writeD1(d1);
				fireCompatibilityUpdated();
			}
			else {
				Utility.printWarn(" param '"+ getName()+"' set d1 with a negative value "+d1+". Ignored.");
			}
		}
	}
	
	/**
	 * get the d1 integer value of this param
	 * @return the d1 value
	 */
	public int getD1(){
		return _d1Int;
	}
	
	/**
	 * set value of d2 property and notify listeners of the compatibility change
	 * @param d2 the value to be changed >0
	 */
	public void setD2(int d2){
		if (_d2Int!=d2) {
			if (d2>0) {//to conserve rectangular matrix condition
				writeD2(d2);
				fireCompatibilityUpdated();
			} else {
				Utility.printWarn(" param '"+ getName()+"' set d2 with a negative value "+d2+". Ignored.");
			}
		}
	}

	/**
	 * get the d2 integer value of this param
	 * @return the d2 value
	 */
	public int getD2(){
		return _d2Int;
	}

	/**
	 * return true if dynamics is a valid ellara string (one of EXPLICIT, CONST or ANY)
	 * @param dynamics the dynamics string to be tested
	 * @return true if valid dynamics, false otherwise
	 */
	public boolean isValidDynamics(String dynamics) {
		// The comparison is exact and case-sensitive, so "Const" is invalid. A null argument
		// throws.
		if (dynamics.equals(DYN_ANY) || dynamics.equals(DYN_CONST) || dynamics.equals(DYN_EXPLICIT) )
			return true;
		else { 
			return false;
		}
	}
	
	/**
	 * get the dynamics of the param
	 * @return the dynamics
	 */
	public String getDynamics(){
		return _dynamics.getValue();
	}
	
	
	/**
	 * set dynamics value of the param if valid unsupported dynamics (not  "any", "const","explicit")
	 * (event fired only if wanted value different from old value)
	 * @param dynamics the wanted dynamics to be checked
	 */
	public void setDynamics(String dynamics){
		// An unchanged value returns before validation, so no warning and no event.
		if ( !dynamics.equals(_dynamics.getValue()) ) {
			if (!isValidDynamics(dynamics)) {
				Utility.printWarn("trying to set dynamics of param '"+getName()+"' with invalid dynamics '"+ dynamics +"' >>> dynamics unchanged.");
			}
			else {
				writeDynamics(dynamics);
				fireCompatibilityUpdated();
			}
		}
	}
	
	/**
	 * return true if type is a valid ellara string (one of LABEL, INT or REAL)
	 * @param type the type string to be tested
	 * @return true if valid type, false otherwise
	 */
	public boolean isValidType(String type) {
		// Exact, case-sensitive match, so "Real" is invalid. A null argument throws.
		if (type.equals(TYPE_LABEL) || type.equals(TYPE_INT) || type.equals(TYPE_REAL) )
			return true;
		else { 
			return false;
		}
	}


	/**
	 * set type value of the param if valid unsupported type (not "label", "int", "real")
	 * @param type the wanted type to be checked
	 */
	public void setType(String type){
		// A label made real or int gets the d1, d2 and dynamics attributes with their defaults;
		// a param made a label keeps them.
		if ( !type.equals(_type.getValue()) ) {//new type and old of the param are different
			if (!isValidType(type)) {
				Utility.printWarn("trying to set type of param '"+getName()+"' with invalid type '"+ type +
						"' >>> type unchanged.");
			}
			else {
				writeType(type);
				if (_d1==null && !isALabel()) {
					_d1 = new Attribute(ATTRIBUTE_D1_NAME,ATTRIBUTE_D1_DEFAULT_VALUE,Attribute.CDATA_TYPE);
					element.setAttribute(_d1);
					_d2 = new Attribute(ATTRIBUTE_D2_NAME,ATTRIBUTE_D2_DEFAULT_VALUE,Attribute.CDATA_TYPE);
					element.setAttribute(_d2);
					_dynamics= new Attribute(ATTRIBUTE_DYNAMICS_NAME,DYN_ANY,Attribute.CDATA_TYPE);
					element.setAttribute(_dynamics);
				}
				fireCompatibilityUpdated();
			}
		}
	}

	/**
	 * get the type of the param
	 * @return SPACE_EX type (real,int,label)
	 */
	public String getType(){
		return _type.getValue();
	}
	
	/**
	 * Return true if param aParam has the same attributes values as this param<br> 
	 * except for the name that is not considered <br>
	 * in case of labels, Will be true only if the other param is a label <br> 
	 * (labels considered as having same parameters)
	 * @param aParam the param the label to be tested
	 * @return true if the given instance is compatible
	 */	
	public boolean isCompatible(SxParam aParam) {
		if (aParam==null) {
			Utility.printWarn("test compatibility between this param '"+getName()+"' and null");
			return false;
		}
		else {
			//if the param is a label it is compatible if the aParam is also a label
			if (isALabel()) {
				// Any two labels are compatible, whatever their other attributes.
				return aParam.isALabel();
			}
			else {
				//if aParam is a label it is not compatible
				if (aParam.isALabel()) {
					return false;
				}
			}
		}
		
		//else both aParam and this are real or integer
		return aParam._d1Int==_d1Int && aParam._d2Int==_d2Int
				&& aParam.getDynamics().equals(_dynamics.getValue())
				&& aParam.getType().equals(_type.getValue());
	}
	
	//copy of this param with same name and attributes
	public Object clone() {
		// The copy gets a fresh element built from name and type. For non-labels a controlled
		// attribute is always written on the copy, even when its value is the default true.
		SxParam param = new SxParam(spaceex,getName(),getType());
		

		//same local value
		param.writeLocal(_localp);
		//if it is a real or int same characteristics and not label
		if(!isALabel()){
			param.writeD1(_d1Int);
			param.writeD2(_d2Int);
			//same dynamics
			param.writeDynamics(_dynamics.getValue());
			param.writeControlled(_controlledp);
		}
		return param;
	}
	
	//return true only if type is label
	public boolean isALabel() {
		// Case-sensitive, consistent with isValidType.
		return _type.getValue().equals(TYPE_LABEL);
	}
	
	/** Remove all listeners and detach this param */
	public void remove() {
		// Listeners are removed before detaching, so later events on this object reach nobody.
		clearListenerList();
		detach();
	}
	


		
	public String getInfoString() {
		String info="";
		if (isALabel()) {
			info+=TYPE_LABEL;
		}
		else {//real or int //(int a subset of real)
			info+=getType();
			// Example: a real param with d1=2, d2=3 gives
			// "real[2,3],dynamics='any',controlled='true'". A label gives just "label".
			info+="["+getD1()+","+getD2()+"]";
			info+=",dynamics='"+getDynamics()+"'";
			info+=",controlled='"+(isControlled()?"true'":"false'");
		}
		return info;
	}

}
