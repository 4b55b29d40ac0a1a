/*
 * Feeds condition and action trees from the ECML parser into the tree grammars SxNegTree and
 * SxExpression. The tests check negation with complemented comparisons and De Morgan's laws, and
 * rewriting until check_refine_exp accepts the disjunctive normal form. They also check invariants
 * with the variable first and rendering to text with single spaces and "&". check_refine_exp,
 * which throws RecognitionException for trees not yet in that form, serves both as an assertion
 * and as the stopping test.
 */
package parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.antlr.runtime.tree.Tree;
import org.junit.Test;

public class SxTreeGrammarTest {

	static Tree cond(String text) throws RecognitionException {
		// Brackets make the text a condition for connection_contents.
		return ECMLFormulaParserTest.parser("[" + text + "]").connection_contents().condition;
	}

	static SxNegTree neg(Tree tree) {
		// Each call wraps the tree in a fresh node stream, so one tree can be walked by several
		// passes.
		return new SxNegTree(new CommonTreeNodeStream(tree));
	}

	static SxExpression sx(Tree tree) {
		return new SxExpression(new CommonTreeNodeStream(tree));
	}

	static String negated(String text) throws RecognitionException {
		// The empty condition yields no tree from neg_cond, which maps to null here.
		Tree tree = (Tree) neg(cond(text)).neg_cond().getTree();
		return tree == null ? null : tree.toStringTree();
	}

	@Test
	public void negationComplementsComparisonsAndAppliesDeMorgan() throws Exception {
		// Negated equality becomes a disjunction of < and >, not !=.
		assertEquals("(|| (< x 1) (> x 1))", negated("x == 1"));
		assertEquals("(== x 1)", negated("x != 1"));
		assertEquals("(>= x 1)", negated("x < 1"));
		assertEquals("(> x 1)", negated("x <= 1"));
		assertEquals("(<= x 1)", negated("x > 1"));
		assertEquals("(< x 1)", negated("x >= 1"));
		// || turns into && and && into ||, each comparison is complemented, and the left side c +
		// 1 is kept as it stands.
		assertEquals("(&& (<= a 1) (|| (>= b 2) (< (+ c 1) 3)))", negated("a > 1 || (b < 2 && c + 1 >= 3)"));
		assertNull(negated(""));
	}

	@Test
	public void handBuiltDisjunctionIsNegatedAsAWhole() throws Exception {
		// as Translator joins the conditions of a phase's outgoing connections
		Tree or = new CommonTree(new CommonToken(11, "||"));
		or.addChild(cond("x >= 10"));
		or.addChild(cond("y < 2 && z == 1"));
		or.addChild(cond("w != 3"));
		// check_refine_exp accepts this disjunction and returns an equal tree.
		assertEquals(or.toStringTree(), ((Tree) neg(or).check_refine_exp().getTree()).toStringTree());
		// The three negated children sit under one flat && node.
		assertEquals("(&& (< x 10) (|| (>= y 2) (|| (< z 1) (> z 1))) (== w 3))",
				((Tree) neg(or).neg_cond().getTree()).toStringTree());
	}

	@Test
	public void refineReachesDisjunctiveNormalForm() throws Exception {
		// Each input is first shown not to be in normal form, then refined.
		String[][] cases = {
				{ "(a > 1 || b < 2) && c == 3", "(|| (&& (> a 1) (== c 3)) (&& (< b 2) (== c 3)))" },
				{ "a > 1 && (b < 2 || (c == 3 && (d > 4 || e < 5)))",
						"(|| (&& (> a 1) (< b 2)) (|| (&& (> a 1) (&& (== c 3) (> d 4)))"
								+ " (&& (> a 1) (&& (== c 3) (< e 5)))))" },
				{ "(a > 1 || b > 2) && (c > 3 || d > 4)", "(|| (|| (&& (> a 1) (> c 3)) (&& (> a 1) (> d 4)))"
						+ " (|| (&& (> b 2) (> c 3)) (&& (> b 2) (> d 4))))" } };
		for (String[] c : cases) {
			Tree tree = cond(c[0]);
			try {
				neg(tree).check_refine_exp();
				fail(c[0]);
			} catch (RecognitionException expected) {
			}
			// the loop of Translator.refine_expression, bounded here
			for (int step = 0; step < 5; step++) {
				tree = (Tree) neg(tree).refine_exp().getTree();
				try {
					neg(tree).check_refine_exp();
					break;
				} catch (RecognitionException notYet) {
				}
			}
			assertEquals(c[1], tree.toStringTree());
		}
	}

	@Test
	public void invariantStartsWithTheVariable() throws Exception {
		Tree inv = (Tree) neg(cond("10 < x && 3 >= y + 1 && 2 == z && x <= 5")).inv_of_neg().getTree();
		// Comparisons with the constant first are turned round with the operator mirrored: "10 <
		// x" becomes "x > 10", "3 >= y + 1" becomes "y + 1 <= 3".
		assertEquals("x > 10 & y + 1 <= 3 & z == 2 & x <= 5", sx(inv).cond_exp().st.toString());
	}

	@Test
	public void conditionsRenderWithSingleSpacesAndAmpersands() throws Exception {
		// Input spacing is dropped, and parentheses appear only where the input has them.
		assertEquals("x >= 10 & y < 2", sx(cond("x>=10&&y<2")).cond_exp().st.toString());
		assertEquals("-x + 2 * (y - 1) - (3 - z) <= -(a + 4.5)",
				sx(cond("-x + 2*(y-1) - (3 - z) <= -(a + 4.5)")).cond_exp().st.toString());
		assertEquals("true==true", sx(cond("")).cond_exp().st.toString());
		// A condition containing || cannot be rendered by cond_exp and throws.
		try {
			sx(cond("a > 1 || b > 1")).cond_exp();
			fail();
		} catch (RecognitionException expected) {
		}
	}

	@Test
	public void actionsAndStateModelsRenderInSpaceExSyntax() throws Exception {
		Tree assigns = (Tree) ECMLFormulaParserTest.parser("x = 1, y = -z + 2").action_expressions().getTree();
		// Assignments render as ":=" joined by " & ".
		assertEquals("x := 1 & y := -z + 2", sx(assigns).action_exps().st.toString());

		// Flows render as "x'==" with no spaces around "==", while plain outputs use " := ".
		String[][] cases = { { "x' = 2*y + 1", "x'==2 * y + 1" }, { "x' = -k", "x'==-k" },
				{ "y = 2 * (a + -b)", "y := 2 * (a + -b)" } };
		for (String[] c : cases) {
			Tree tree = (Tree) ECMLFormulaParserTest.parser(c[0]).state_model().getTree();
			assertEquals(c[1], sx(tree).state_model().st.toString());
		}
	}
}
