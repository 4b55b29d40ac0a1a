/*
 * Variable parsed from a DOM element. The element's type code sets the port direction, and its
 * name attribute, shaped like "[D] speed: double = 0", supplies the rate, name, value type and
 * optional initial value. Unknown rate tags or type names raise IllegalGrammarException.
 */
package ecml;

import org.antlr.runtime.RecognitionException;
import org.w3c.dom.Element;

public class Variable extends CommonAttr{
	
	public enum RateClass {DISCRETE, EVENT, ANALOG, CONSTANT};
	public enum PortClass {IN, OUT, STATE};
	public enum TypeClass {
			DOUBLE("double"), INTEGER("int"), BOOL("bool"), STRING("String"), POINT3D("Point3D"), ANGLE3D("Angle3D"),
				VECTOR3d("Vector3D"), FLOAT("float"), MAPINFO("MapInfo"), VEHICLEINFO("VehicleInfo");
		private String name;
		TypeClass(String name){
			this.name = name;
		}
		public String getName(){
			return name;
		}
		
		/**
		 * Matches the exact, case-sensitive display name: "int" gives INTEGER, while "Integer"
		 * throws.
		 */
		static public TypeClass getTypeFromName(String name) throws IllegalGrammarException{
			TypeClass[] tcs = TypeClass.values();
			for(TypeClass tc : tcs){
				if(tc.getName().equals(name))
					return tc;
			}
			throw new IllegalGrammarException();
		}
	}

	private RateClass rate ;
	private TypeClass valueType;
	private boolean properties;
	private PortClass port;
	private Object initialValue;

	public Variable(){
		
	}
	
	public Variable(Element element) throws IllegalGrammarException, RecognitionException{
		
		// A missing or non-numeric type attribute makes parseInt throw NumberFormatException;
		// codes other than 38, 39, 15 and 16 leave the port unset.
		int porttype = Integer.parseInt(element.getAttribute("type"));
		
		ECMLReader.setBasicAttr(this, element);
		switch(porttype){
		case 38:
			this.setPort(PortClass.IN);
			break;
		case 39:
			this.setPort(PortClass.OUT);
			break;
		case 15:
		case 16:
			this.setPort(PortClass.STATE);
			break;
		}
		
		// Traced for "[D] speed: double = 0": splitting on ":" gives "[D] speed" and " double =
		// 0", and splitting the first part on a space gives rate "[D]" and name "speed". A name
		// with no colon makes var_array[1] throw ArrayIndexOutOfBoundsException.
		String var_spec = element.getAttribute("name");
		String[] var_array = var_spec.split(":");
		String rate_name = var_array[0];
		String[] rate_name_arr = rate_name.split(" ");
		String rate = rate_name_arr[0];
		
		switch(rate){
			case  "[C]": this.setRate(RateClass.CONSTANT);break;
			case  "[D]": this.setRate(RateClass.DISCRETE);break;
			case  "[E]": this.setRate(RateClass.EVENT);break;
			case  "[A]": this.setRate(RateClass.ANALOG);break;
			default : throw new IllegalGrammarException();
		}
		
		String name = rate_name_arr[1];
		this.setName(name);
		
		String type_value = var_array[1];
		String type = new String();
		String value_str = new String();
		if (type_value.contains("=")){
			// " double = 0" splits into type "double" and value "0" after trimming.
			String[] type_value_arr = type_value.split("=");
			type = type_value_arr[0].trim();
			value_str = type_value_arr[1].trim();
			// The initial value is stored as the raw trimmed string, not converted to the value
			// type.
			this.setInitialValue(value_str);
		} else {
			type = type_value.trim();
		}
		this.setValueType(TypeClass.getTypeFromName(type));
	}
	
	public boolean isProperties() {
		return properties;
	}
	public void setProperties(boolean properties) {
		this.properties = properties;
	}
	public RateClass getRate() {
		return rate;
	}
	public void setRate(RateClass rate) {
		this.rate = rate;
	}
	public void setInitialValue(Object value){
		this.initialValue = value;
	}
	public PortClass getPort() {
		return port;
	}
	public void setPort(PortClass port) {
		this.port = port;
	}
	public Object getInitialValue() {
		return initialValue;
	}
	public TypeClass getValueType() {
		return valueType;
	}
	public void setValueType(TypeClass valueType) {
		this.valueType = valueType;
	}
	
}
