package FenneNor;

import ecml.BehavioralModel;
import ecml.NodeConnection;
import ecml.Phase;
import ecml.UnSupportedFormula;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Collects distinct string literals from formulas and transitions. A literal's position in the
 * list is its numeric code.
 */
public class StringDataParser{
	private ArrayList<String> stringValues = new ArrayList<String>();
	
	public void setStringValue(Collection<Phase> phases){
		for(Phase pha:phases){
			for(UnSupportedFormula unFormula : pha.get_unsupported_formulas()){
				String name = unFormula.getName();
				// Takes the text after the first '='. The quotes are kept, so the stored value
				// includes them.
				if( name.contains("=") && name.contains("\"") ){
					String stringValue = name.split("=")[1];
					String trimedStringValue = stringValue.trim();
					if(!trimedStringValue.equals("") && !isStored(trimedStringValue))
						stringValues.add(trimedStringValue);
				}
			}
		}
	}
	
	public void setStringValueTransition(BehavioralModel bm){
		for(NodeConnection conn : bm.get_node_connections()){
			String middle = conn.getMiddle_content();
			// Expects "...[condition]/assign". Index 1 is the condition, and the last piece is the
			// assignment list; empty content gives a single empty piece and no condition.
			String[] splittedMiddle = middle.split("\\[|\\]|\\/");
			String conditionString = splittedMiddle.length > 1 ? splittedMiddle[1] : "";
			String assignString = splittedMiddle[splittedMiddle.length-1];
			
			//Condition Parsing
			if(conditionString.contains("==") && conditionString.contains("\"")){
				String stringValue = conditionString.split("==")[1];
				String trimedStringValue = stringValue.trim();
				if(!trimedStringValue.equals("") && !isStored(trimedStringValue))
					stringValues.add(trimedStringValue);
			}
			
			//Assignment Parsing
			for(String assignStringEle : assignString.split(",")){
				if( assignStringEle.contains("=") && assignStringEle.contains("\"") ){
					String stringValue = assignStringEle.split("=")[1];
					String trimedStringValue = stringValue.trim();
					if(!trimedStringValue.equals("") && !isStored(trimedStringValue))
						stringValues.add(trimedStringValue);
				}
			}
		}
	}
	
	public ArrayList<String> getStringValues(){
		return stringValues;
	}

	/**
	 * Returns true when the value is already stored. The callers negate it, so duplicates are
	 * skipped.
	 */
	private boolean isStored(String stringValue){
		boolean contains = false;
		for(String value : stringValues){
			if(value.equals(stringValue)){
				contains = true;
				break;
			}
		}
		return contains;
	}
	
}
