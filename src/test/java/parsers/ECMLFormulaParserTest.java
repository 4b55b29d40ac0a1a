/*
 * Runs the generated ANTLR parser on short texts through a lexer and token stream.
 * connection_contents splits "[condition]/actions" into a condition tree and the raw action text,
 * and stands in a single true node when the condition is absent. state_model marks assignments to
 * primed names as flows. Bad input must raise RecognitionException rather than be recovered. The
 * parser helper is also used by SxTreeGrammarTest.
 */
package parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.Tree;
import org.junit.Test;

public class ECMLFormulaParserTest {

	/**
	 * Each call builds a new lexer, token stream and parser, so no state carries over between
	 * texts.
	 */
	static ECMLFormulaParser parser(String text) {
		return new ECMLFormulaParser(new CommonTokenStream(new ECMLFormulaLexer(new ANTLRStringStream(text))));
	}

	@Test
	public void connectionContentsSplitsConditionFromActions() throws Exception {
		ECMLFormulaParser.connection_contents_return ret = parser("[level >= 10]/mode = 1").connection_contents();
		assertEquals("(>= level 10)", ret.condition.toStringTree());
		// actions is the text after the slash, kept as a string, not a tree.
		assertEquals("mode = 1", ret.actions);

		ret = parser("[x > 1]").connection_contents();
		assertEquals("(> x 1)", ret.condition.toStringTree());
		assertNull(ret.actions);
	}

	@Test
	public void missingConditionIsTheSingleTrueNode() throws Exception {
		// Each text is passed as the assertion message, so a failure names the case. An empty,
		// blank or bracketed-empty condition, or one with only actions, gives the same childless
		// node.
		for (String text : new String[] { "/level = 1, mode = 0", "", "  ", "[]" }) {
			Tree condition = parser(text).connection_contents().condition;
			assertEquals(text, "true==true", condition.toString());
			assertEquals(text, 0, condition.getChildCount());
		}
		assertEquals("level = 1, mode = 0", parser("/level = 1, mode = 0").connection_contents().actions);
		// A slash with nothing after it gives null actions, not an empty string.
		assertNull(parser("[x > 1]/").connection_contents().actions);
	}

	@Test
	public void disjunctionHasTokenType11() throws Exception {
		Tree condition = parser("[a > 1 || b < 2 && c == 3]").connection_contents().condition;
		// SxTreeGrammarTest builds an OR node by hand with type 11, so this check ties that
		// literal to the parser's constant.
		assertEquals(11, ECMLFormulaParser.OR);
		assertEquals(11, condition.getType());
		// && binds tighter than ||, so it nests under the disjunction.
		assertEquals("(|| (> a 1) (&& (< b 2) (== c 3)))", condition.toStringTree());
	}

	@Test
	public void actionExpressionsGiveOneTreePerAssignment() throws Exception {
		Tree assigns = (Tree) parser("x = 1, y = -z + 2*(w - 1)").action_expressions().getTree();
		// The root is a nil node with one child per assignment, so the children print
		// space-separated with no enclosing parentheses. Unary minus prints as (- z).
		assertEquals("(= x 1) (= y (+ (- z) (* 2 (- w 1))))", assigns.toStringTree());
	}

	@Test
	public void badTextThrowsInsteadOfRecovering() {
		String[] bad = { "[x > 1", "[x > 1] junk", "[x > 1]/y = 2 z = 3", "[a * b > 1]", "[p.x > 1]",
				"[x ! 1]", "[x > 1.]", "[mode == \"ON\"]", "[x > 1]/y = " };
		for (String text : bad) {
			try {
				parser(text).connection_contents();
				// fail throws an AssertionError, which the catch below does not take, so a text
				// that parses fails the test.
				fail(text);
			} catch (RecognitionException expected) {
			}
		}
	}

	@Test
	public void stateModelTellsFlowsFromOutputAssignments() throws Exception {
		ECMLFormulaParser.state_model_return flow = parser("level' = 2*h - 1").state_model();
		assertTrue(flow.is_flow);
		assertEquals("('= level (- (* 2 h) 1))", ((Tree) flow.getTree()).toStringTree());

		ECMLFormulaParser.state_model_return out = parser("y = x + 1").state_model();
		Tree tree = (Tree) out.getTree();
		assertFalse(out.is_flow);
		// The output-assignment tree is flat: child 0 is the target, child 2 starts the right
		// side. Its printed form after the first "=" is " x + 1".
		assertEquals("y", tree.getChild(0).toString());
		assertEquals("x", tree.getChild(2).toString());
		assertEquals(" x + 1", tree.toStringTree().split("=")[1]);
	}

	@Test
	public void stateModelRejectsWhatPhaseFormulaParserRewrites() throws Exception {
		String[] unsupported = { "mode = \"ON\"", "y = f(x)", "x' = a*b", "x' = (a + 1)*(b)", "y = p.x",
				"x' == 2", "y =" };
		for (String text : unsupported) {
			try {
				parser(text).state_model();
				fail(text);
			} catch (RecognitionException expected) {
			}
		}
		// A product of a negated constant and a name is still accepted as a flow, unlike a product
		// of two names above.
		assertTrue(parser("x' = -2*3*k").state_model().is_flow);
	}
}
