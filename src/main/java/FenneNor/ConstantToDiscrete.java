/*
 * Walks the structural model tree depth-first and, in each behavioral model, changes every
 * CONSTANT-rate variable whose port is not STATE to DISCRETE rate. CONSTANT variables with a STATE
 * port are left unchanged.
 */
package FenneNor;

import ecml.BehavioralModel;
import ecml.StructuralModel;
import ecml.Variable;

public class ConstantToDiscrete {
	public void translate(StructuralModel sm) {
		for (BehavioralModel bm : sm.get_bm_childrens())
			bmVarTranslate(bm);
		for (StructuralModel child : sm.get_sm_childrens())
			translate(child);
	}
	private void bmVarTranslate(BehavioralModel bm) {
		for (Variable var : bm.get_variables()){
			if (! var.getPort().equals(Variable.PortClass.STATE) && var.getRate().equals(Variable.RateClass.CONSTANT)) {
				var.setRate(Variable.RateClass.DISCRETE);
			}
		}
	}
}
