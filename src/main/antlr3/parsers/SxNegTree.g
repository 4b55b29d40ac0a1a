/*
 * Rewrites of ECMLFormula condition trees: negation, disjunctive normal form (|| of && of
 * comparisons) and invariants. Errors are thrown, not recovered from: check_refine_exp throws on
 * a tree not yet in normal form.
 */
tree grammar SxNegTree;

options {
	tokenVocab = ECMLFormula;
	ASTLabelType = CommonTree;
	output = AST;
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

	// l && r with || distributed over &&; l and r are already in normal form
	private Object distribute(Object l, Object r) {
		Object or;
		if (adaptor.getType(l) == OR) {
			or = adaptor.create(OR, "||");
			for (int i = 0; i < adaptor.getChildCount(l); i++)
				adaptor.addChild(or, distribute(adaptor.getChild(l, i), adaptor.dupTree(r)));
		} else if (adaptor.getType(r) == OR) {
			or = adaptor.create(OR, "||");
			for (int i = 0; i < adaptor.getChildCount(r); i++)
				adaptor.addChild(or, distribute(adaptor.dupTree(l), adaptor.getChild(r, i)));
		} else {
			or = adaptor.create(AND, "&&");
			adaptor.addChild(or, l);
			adaptor.addChild(or, r);
		}
		return or;
	}

	private Object conjoin(List<Object> conjuncts) {
		Object result = conjuncts.get(0);
		for (int i = 1; i < conjuncts.size(); i++)
			result = distribute(result, conjuncts.get(i));
		return result;
	}
}

@rulecatch {
	catch (RecognitionException re) {
		throw re;
	}
}

/* De Morgan over && and ||, each comparison complemented; the negation of TRUE_COND is empty */
neg_cond
	:	^(OR (c+=neg_cond)+) -> ^(AND["&&"] $c+)
	|	^(AND (c+=neg_cond)+) -> ^(OR["||"] $c+)
	|	^(EQ a=arith b=arith) -> ^(OR["||"] ^(LT["<"] $a $b) ^(GT[">"] $a $b))
	|	^(NEQ a=arith b=arith) -> ^(EQ["=="] $a $b)
	|	^(LT a=arith b=arith) -> ^(GE[">="] $a $b)
	|	^(LE a=arith b=arith) -> ^(GT[">"] $a $b)
	|	^(GT a=arith b=arith) -> ^(LE["<="] $a $b)
	|	^(GE a=arith b=arith) -> ^(LT["<"] $a $b)
	|	TRUE_COND ->
	;

/* one pass of the rewriting to normal form: the children are refined, then && is distributed
   over || */
refine_exp
	:	^(OR (c+=refine_exp)+) -> ^(OR $c+)
	|	^(AND (c+=refine_exp)+) -> {conjoin($c)}
	|	comparison
	|	TRUE_COND
	;

/* the tree when it is || of && of comparisons, otherwise a RecognitionException */
check_refine_exp
	:	^(OR check_refine_exp+)
	|	conjunct
	;

conjunct
	:	^(AND conjunct+)
	|	comparison
	|	TRUE_COND
	;

/* one conjunct as an invariant: a comparison with a constant left side and a variable right side
   is turned around, so the invariant starts with a variable */
inv_of_neg
	:	^(AND (c+=inv_of_neg)+) -> ^(AND $c+)
	|	^(LT a=arith b=arith)
		-> {$a.has_var || !$b.has_var}? ^(LT $a $b)
		-> ^(GT[">"] $b $a)
	|	^(LE a=arith b=arith)
		-> {$a.has_var || !$b.has_var}? ^(LE $a $b)
		-> ^(GE[">="] $b $a)
	|	^(GT a=arith b=arith)
		-> {$a.has_var || !$b.has_var}? ^(GT $a $b)
		-> ^(LT["<"] $b $a)
	|	^(GE a=arith b=arith)
		-> {$a.has_var || !$b.has_var}? ^(GE $a $b)
		-> ^(LE["<="] $b $a)
	|	^(EQ a=arith b=arith)
		-> {$a.has_var || !$b.has_var}? ^(EQ $a $b)
		-> ^(EQ $b $a)
	|	^(NEQ a=arith b=arith)
		-> {$a.has_var || !$b.has_var}? ^(NEQ $a $b)
		-> ^(NEQ $b $a)
	|	TRUE_COND
	;

comparison
	:	^(EQ arith arith)
	|	^(NEQ arith arith)
	|	^(LT arith arith)
	|	^(LE arith arith)
	|	^(GT arith arith)
	|	^(GE arith arith)
	;

arith returns [boolean has_var]
	:	^(PLUS a=arith b=arith) {$has_var = $a.has_var || $b.has_var;}
	|	^(MINUS a=arith b=arith) {$has_var = $a.has_var || $b.has_var;}
	|	^(MULT a=arith b=arith) {$has_var = $a.has_var || $b.has_var;}
	|	^(NEG a=arith) {$has_var = $a.has_var;}
	|	ID {$has_var = true;}
	|	NUMBER
	|	TRUE
	|	FALSE
	;
