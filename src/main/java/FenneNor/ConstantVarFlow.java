/*
 * Walks the structural model tree and rewrites each phase formula of the form "lhs=rhs" whose
 * right side is exactly the name of a CONSTANT STATE-port variable, or that name negated, so that
 * the right side becomes the variable's initial value.
 */
package FenneNor;

import ecml.BehavioralModel;
import ecml.Phase;
import ecml.StateFormula;
import ecml.StructuralModel;
import ecml.Variable;

import java.util.ArrayList;

import org.antlr.runtime.RecognitionException;

public class ConstantVarFlow {
	public void convertVarToNumber( StructuralModel sm ) throws RecognitionException{
		for( BehavioralModel bm : sm.get_bm_childrens() )
			convertBMVars( bm );
		for( StructuralModel child : sm.get_sm_childrens() )
			convertVarToNumber( child );
	}
	
	private void convertBMVars( BehavioralModel bm ) throws RecognitionException{
		ArrayList<Variable> varList = getConstantVars( bm );
		
		for( Phase pha : bm.getPhases() ){
			for( StateFormula formula : pha.get_formulas() ){
				
				// Each formula name must contain '='; only the first two pieces are used, and both
				// sides are trimmed before matching and rejoined with no spaces.
				String[] splittedForm = formula.getName().split("=");
				String leftHand= splittedForm[0].trim();
				String rightHand = splittedForm[1].trim();
				for( Variable var : varList ){
					if( rightHand.equals(var.getName())){
						// The cast assumes the initial value is held as a String; for "x = k" with
						// k's initial value "3", the formula becomes "x=3".
						rightHand = (String)var.getInitialValue();
						formula.setName( leftHand+"="+rightHand );
						// The first matching constant wins, and later variables are not checked.
						break;
					}
					// Negated form: with the same k, "x=-k" becomes "x=-3".
					if( rightHand.equals("-" +var.getName())){
						rightHand = "-" +var.getInitialValue();
						formula.setName( leftHand+"="+rightHand );
						break;
					}
				}
			}
		}
	}
	
	private ArrayList<Variable> getConstantVars( BehavioralModel bm ){
		ArrayList<Variable> varList = new ArrayList<Variable>();
		for( Variable var : bm.get_variables()){
			if( var.getRate().equals(Variable.RateClass.CONSTANT) && var.getPort().equals(Variable.PortClass.STATE))
				varList.add(var);
		}
		return varList;
	}
}
