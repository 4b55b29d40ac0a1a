package ecml;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.RecognitionException;

/**
 * A phase of a behavioral model with its formulas: those the grammar reads, and the unsupported
 * ones that PhaseFormulaParser rewrites.
 */
public class Phase extends CommonAttr {

	private List<StateFormula> formulas = new ArrayList<StateFormula>();
	private List<UnSupportedFormula> unsupported_formulas = new ArrayList<UnSupportedFormula>();

	/**
	 * An array copy: adding to it does not change the phase.
	 */
	public StateFormula[] get_formulas() {
		return formulas.toArray(new StateFormula[formulas.size()]);
	}

	public void add_formula(StateFormula formula) {
		formulas.add(formula);
	}

	/**
	 * A copy, so callers may remove elements while they iterate over it.
	 */
	public List<UnSupportedFormula> get_unsupported_formulas() {
		return new ArrayList<UnSupportedFormula>(unsupported_formulas);
	}

	public void add_unsupported_formula(UnSupportedFormula formula) {
		unsupported_formulas.add(formula);
	}

	/**
	 * Removes the first equal element; a formula that is not present leaves the list unchanged.
	 */
	public void remove_unsupported_element(UnSupportedFormula formula) {
		unsupported_formulas.remove(formula);
	}

	/**
	 * Parses the formula's text into a StateFormula with the same attributes and adds it; throws
	 * when the text still does not parse.
	 */
	public void add_formula_element(CommonAttr element) throws RecognitionException {
		StateFormula formula = new StateFormula();
		formula.setId(element.getID());
		formula.setX(element.getX());
		formula.setY(element.getY());
		formula.setWidth(element.getWidth());
		formula.setHeight(element.getHeight());
		formula.setType(element.getType());
		// The name is set last because it parses and may throw; the formula is then not added.
		formula.setName(element.getName());
		formulas.add(formula);
	}
}
