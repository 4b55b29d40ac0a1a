/*
 * Simplifies the phase formulas of every behavioral model in a structural-model tree so they can
 * be passed on as supported formulas. For each behavioral model, removeAllExtFunctions first drops
 * unsupported formulas that contain "(", that multiply a model variable, or that mention
 * VEHICLEINFO or MAPINFO variables, and then removes those variables. Next it replaces each quoted
 * string value with its index in a StringDataParser list. Last, it copies the remaining
 * unsupported formulas into formulas. removeAllFullStop is a separate pass over the same tree that
 * strips dots from names. Both methods handle a model's own behavioral models before they recurse
 * into its child structural models.
 */
package FenneNor;

import ecml.BehavioralModel;
import ecml.NodeConnection;
import ecml.Phase;
import ecml.StateFormula;
import ecml.StructuralModel;
import ecml.UnSupportedFormula;
import ecml.Variable;

import java.util.ArrayList;

import org.antlr.runtime.RecognitionException;

public class PhaseFormulaParser {
	
	//Clean up the unsupported formulas of every behavioral model, recursing into child structural models
	public void removeAllExtFunctions(StructuralModel sm) throws RecognitionException{
		// Order matters here. removeVarMulti runs while the VEHICLEINFO and MAPINFO variables are
		// still in the model's list, so products over them are already gone before
		// removeUnsupportedVars drops those variables.
		for( BehavioralModel bm : sm.get_bm_childrens()){
			removeExtFunctions(bm);
			removeVarMulti(bm);			
			removeUnsupportedVars(bm);
			
			//Set String Values
			StringDataParser strpar = new StringDataParser();
			strpar.setStringValue(bm.getPhases());
			strpar.setStringValueTransition(bm);
			ArrayList<String> stringValues = strpar.getStringValues();
			
			//Replace String Variables to Matching Variables
			for(Phase pha: bm.getPhases()){			
				for(UnSupportedFormula unFormula: pha.get_unsupported_formulas()){
					for(int i=0;i < stringValues.size();i++){
						String name = unFormula.getName();
						if(name.contains(stringValues.get(i))){
							// A stored value is replaced by its index in the list, and only the
							// first value that matches is replaced in each formula. For example,
							// with stored values "ON" and "OFF" (the quotes are kept by the
							// parser), mode = "OFF" becomes mode = 1.
							unFormula.setName(name.replace(stringValues.get(i), String.valueOf(i)));
							break;
						}
					}
				}
			}
			
			for(NodeConnection conn : bm.get_node_connections()){
				for(int i=0;i < stringValues.size();i++){
					String middle = conn.getMiddle_content();
					// Unlike the phase formulas, every stored value is tried here, and the content
					// is read again on each pass. So with values "A" and "B", [s == "A"]/t = "B"
					// ends up as [s == 0]/t = 1.
					if( middle.contains(stringValues.get(i)) ){
						String convertedMiddle = middle.replace(stringValues.get(i), String.valueOf(i));
						conn.removeMiddle();
						conn.setMiddle_content(convertedMiddle);
					}
				}
			}
			
			System.out.println("Start unsupport to formula");
			// This runs after all pruning and string replacement, so only the surviving, rewritten
			// unsupported formulas are added as formulas.
			unsupportToSupport(bm);
			for(Phase pha: bm.getPhases()){
				for(UnSupportedFormula upf : pha.get_unsupported_formulas())
					System.out.println(upf.getName());
			}
			
			for(Variable var:bm.get_variables() )
				System.out.println(var.getName());
			
		}
		for( StructuralModel child : sm.get_sm_childrens()){
			removeAllExtFunctions(child);
		}
	}
	
	private void removeExtFunctions(BehavioralModel bm){
		for(Phase pha: bm.getPhases()){			
			for(UnSupportedFormula unFormula: pha.get_unsupported_formulas()){
				// A formula that contains any "(" is dropped whole, whatever else it holds.
				if(unFormula.getName().contains("(")){
					pha.remove_unsupported_element(unFormula);
				}
			}
		}
	}
	public void unsupportToSupport(BehavioralModel bm) throws RecognitionException{
		for(Phase pha: bm.getPhases()){
			for(UnSupportedFormula unFormula : pha.get_unsupported_formulas()){
				pha.add_formula_element(unFormula);
			}
		}
	}
	
	public void removeUnsupportedVars(BehavioralModel bm){
		//Remove variables of VehicleInfo or MapInfo type
		ArrayList<Variable> varArray = new ArrayList<Variable>();
		for(Variable var : bm.get_variables()){
			if(var.getValueType().equals(Variable.TypeClass.VEHICLEINFO) || var.getValueType().equals(Variable.TypeClass.MAPINFO))
				varArray.add(var);
		}
		
		ArrayList<UnSupportedFormula> targetFormulas = new ArrayList<UnSupportedFormula>();
		for(Phase pha: bm.getPhases()){			
			for(UnSupportedFormula unFormula: pha.get_unsupported_formulas()){
				// Splitting on space, *, + and - leaves the bare operands. For example, "speed +
				// vinfo" gives speed, two empty pieces and vinfo, so an exact match on vinfo marks
				// the formula.
				String[] unFormulaArray = unFormula.getName().split(" |\\*|\\+|\\-");
				elements:
				for(String unFormulaElement : unFormulaArray){
					for(Variable var : varArray){
						if(unFormulaElement.equals(var.getName().trim())){
							targetFormulas.add(unFormula);
							break elements;
						}
					}
				}
			}
			for(UnSupportedFormula target : targetFormulas){
				pha.remove_unsupported_element(target);
			}
		}
		
		removeInfoVars(bm, varArray);
	}
	
	private void removeInfoVars(BehavioralModel bm, ArrayList<Variable> varArray){
		for(Variable var : varArray)
			bm.get_variables().remove(var);
		
		for(Variable var:bm.get_variables() )
			System.out.println(bm.getName() + " : " + var.getName());
	}
	
	//Remove "x*y" format formulas
	public void removeVarMulti(BehavioralModel bm){
		for(Phase pha: bm.getPhases()){			
			for(UnSupportedFormula unFormula: pha.get_unsupported_formulas()){
				// Only products are checked. "2*x" with a model variable x splits into 2 and x and
				// is removed, while "2*3" and "x+y" stay.
				if(unFormula.getName().contains("*")){
					String[] unFormulaArray = unFormula.getName().split(" |\\*");
					elements:
					for(String unFormulaElement : unFormulaArray){
						String[] formElements = unFormulaElement.split("\\+|\\-");
						for(String element : formElements){
							for(Variable var : bm.get_variables()){
								if(element.equals(var.getName().trim())){
									pha.remove_unsupported_element(unFormula);
									break elements;
								}
							}
						}
					}
				}
			}
		}
	} 

	//Remove "." from names where it is followed by x, y or z
	public void removeAllFullStop(StructuralModel sm) throws RecognitionException{
		for( BehavioralModel bm : sm.get_bm_childrens()){	
			for(Phase pha: bm.getPhases()){
				for(UnSupportedFormula unFormula : pha.get_unsupported_formulas()){
					String name = unFormula.getName();
					if(name.contains(".")){
						// Only the character after the first dot is checked, but replace removes
						// every dot. "pos.x > 3" becomes "posx > 3", while "1.5*p.x" stays
						// unchanged because 5 follows its first dot.
						int index = name.indexOf('.');
						if(name.length()-1 > index){
							if(name.charAt(index+1) == 'x' || name.charAt(index+1) == 'y' || name.charAt(index+1) == 'z'){
								String converted = name.replace(".", "");
								unFormula.setName(converted);
							}
						}
					}
				}
				for(StateFormula formula : pha.get_formulas()){
					String name = formula.getName();
					if(name.contains(".")){
						int index = name.indexOf('.');
						if(name.length()-1 > index){
							if(name.charAt(index+1) == 'x' || name.charAt(index+1) == 'y' || name.charAt(index+1) == 'z'){
								String converted = name.replace(".", "");
								formula.setName(converted);
							}
						}
					}
				}
			}
		}
		for( StructuralModel child : sm.get_sm_childrens()){
			removeAllFullStop(child);
		}
	}
}
