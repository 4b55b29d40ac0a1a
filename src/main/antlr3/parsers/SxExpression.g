/*
 * Renders ECMLFormula trees in SpaceEx syntax with inline templates. Errors are thrown, not
 * recovered from.
 */
tree grammar SxExpression;

options {
	tokenVocab = ECMLFormula;
	ASTLabelType = CommonTree;
	output = template;
}

@header {
package parsers;

import java.util.List;
}

@members {
	@Override
	protected Object recoverFromMismatchedToken(IntStream input, int ttype, BitSet follow)
			throws RecognitionException {
		throw new MismatchedTokenException(ttype, input);
	}

	@Override
	public Object recoverFromMismatchedSet(IntStream input, RecognitionException e, BitSet follow)
			throws RecognitionException {
		throw e;
	}

	private static Object paren(StringTemplate st, boolean wrap) {
		return wrap ? "(" + st + ")" : st;
	}

	// the tokens of a flat expression, spaced as the rendered trees are
	private static String flat(List<Object> nodes) {
		StringBuilder text = new StringBuilder();
		boolean operand_next = true;
		boolean space = false;
		for (Object node : nodes) {
			String t = ((CommonTree) node).getText();
			if (space && !t.equals(")"))
				text.append(' ');
			text.append(t);
			boolean operator = t.equals("+") || t.equals("-") || t.equals("*");
			space = !t.equals("(") && !(t.equals("-") && operand_next);
			operand_next = operator || t.equals("(");
		}
		return text.toString();
	}
}

@rulecatch {
	catch (RecognitionException re) {
		throw re;
	}
}

/* a conjunction: "left op right" per comparison, joined by & */
cond_exp
	:	^(AND (c+=cond_exp)+) -> template(c={$c}) "<c; separator=\" & \">"
	|	^(o=EQ a=arith b=arith) -> template(a={$a.st}, o={$o.text}, b={$b.st}) "<a> <o> <b>"
	|	^(o=NEQ a=arith b=arith) -> template(a={$a.st}, o={$o.text}, b={$b.st}) "<a> <o> <b>"
	|	^(o=LT a=arith b=arith) -> template(a={$a.st}, o={$o.text}, b={$b.st}) "<a> <o> <b>"
	|	^(o=LE a=arith b=arith) -> template(a={$a.st}, o={$o.text}, b={$b.st}) "<a> <o> <b>"
	|	^(o=GT a=arith b=arith) -> template(a={$a.st}, o={$o.text}, b={$b.st}) "<a> <o> <b>"
	|	^(o=GE a=arith b=arith) -> template(a={$a.st}, o={$o.text}, b={$b.st}) "<a> <o> <b>"
	|	TRUE_COND -> template(t={$TRUE_COND.text}) "<t>"
	;

/* "x := expr" per assignment, joined by & */
action_exps
	:	(a+=assignment)+ -> template(a={$a}) "<a; separator=\" & \">"
	;

assignment
	:	^(ASSIGN ID e=arith) -> template(v={$ID.text}, e={$e.st}) "<v> := <e>"
	;

/* a flow as "x'==expr", an output assignment (flat token list) as "y := expr" */
state_model
	:	^(FLOW ID e=arith) -> template(v={$ID.text}, e={$e.st}) "<v>'==<e>"
	|	ID ASSIGN (t+=.)+ -> template(v={$ID.text}, e={flat($t)}) "<v> := <e>"
	;

/* prec: 1 for + and -, 2 for *, 3 for unary minus, 4 for an operand; operands of lower
   precedence are put in parentheses */
arith returns [int prec]
	:	^(PLUS a=arith b=arith) {$prec = 1;}
		-> template(a={$a.st}, b={$b.st}) "<a> + <b>"
	|	^(MINUS a=arith b=arith) {$prec = 1;}
		-> template(a={$a.st}, b={paren($b.st, $b.prec <= 1)}) "<a> - <b>"
	|	^(MULT a=arith b=arith) {$prec = 2;}
		-> template(a={paren($a.st, $a.prec < 2)}, b={paren($b.st, $b.prec < 2)}) "<a> * <b>"
	|	^(NEG a=arith) {$prec = 3;}
		-> template(a={paren($a.st, $a.prec < 3)}) "-<a>"
	|	(t=ID | t=NUMBER | t=TRUE | t=FALSE) {$prec = 4;}
		-> template(t={$t.text}) "<t>"
	;
