package ecml;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

import parsers.ECMLFormulaLexer;
import parsers.ECMLFormulaParser;

/**
 * A formula of a phase; its name is the formula text, parsed by the state_model rule whenever it
 * is set.
 */
public class StateFormula extends CommonAttr {

	/**
	 * Null until a name is set that parses.
	 */
	private ECMLFormulaParser.state_model_return formula_return = null;

	/**
	 * Throws when the text is not a flow "x' = expr" or an assignment "y = expr"; the name and
	 * the earlier parse are then left unchanged.
	 */
	@Override
	public void setName(String name) throws RecognitionException {
		// A new lexer and parser on each call, so nothing is shared between formulas or calls.
		ECMLFormulaLexer lexer = new ECMLFormulaLexer(new ANTLRStringStream(name));
		ECMLFormulaParser parser = new ECMLFormulaParser(new CommonTokenStream(lexer));
		formula_return = parser.state_model();
		super.setName(name);
	}

	public ECMLFormulaParser.state_model_return get_formula_return() {
		return formula_return;
	}
}
