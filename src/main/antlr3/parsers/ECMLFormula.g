/*
 * Formulas of ECML behavioral models: transition contents "[condition]/actions" and phase
 * formulas ("x' = expr" flows, "y = expr" output assignments).
 * Any error is thrown as a RecognitionException instead of being recovered from, since callers
 * decide whether a formula is supported by whether it parses.
 */
grammar ECMLFormula;

options {
	output = AST;
	ASTLabelType = CommonTree;
	// fixes the token numbers: Translator and NodeConnection split conditions at OR ("||", type 11)
	tokenVocab = ECMLTokens;
}

tokens {
	FLOW;		// root of a flow "x' = expr": ^(FLOW x expr)
	NEG;		// unary minus
	TRUE_COND;	// an absent or empty condition, a single node "true==true"
	ERRCHAR;	// input the lexer could not read
}

@header {
package parsers;

import org.antlr.runtime.tree.Tree;
}

@lexer::header {
package parsers;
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

	// the tokens from index start to stop on the default channel, as siblings under a nil root
	private CommonTree flat_list(int start, int stop) {
		CommonTree list = (CommonTree) adaptor.nil();
		for (int i = start; i <= stop; i++) {
			Token t = input.get(i);
			if (t.getChannel() == Token.DEFAULT_CHANNEL)
				adaptor.addChild(list, adaptor.create(t));
		}
		return list;
	}
}

@rulecatch {
	catch (RecognitionException re) {
		throw re;
	}
}

@lexer::members {
	private boolean failed = false;

	// A character no rule accepts becomes an ERRCHAR token, which no parser rule matches.
	@Override
	public void reportError(RecognitionException e) {
		failed = true;
	}

	@Override
	public Token nextToken() {
		Token t = super.nextToken();
		if (failed) {
			failed = false;
			return new CommonToken(ERRCHAR, "<bad input>");
		}
		return t;
	}
}

/* "[condition]/actions": either part may be left out; no condition gives TRUE_COND */
connection_contents returns [Tree condition, String actions]
	:	(LBRACK! (c=or_cond {$condition = $c.tree;})? RBRACK!)?
		(SLASH! (a=action_list! {$actions = $a.text.trim();})?)?
		EOF!
		{
			if ($condition == null)
				$condition = (Tree) adaptor.create(TRUE_COND, "true==true");
		}
	;

/* "x = expr, y = expr": one ^(ASSIGN x expr) per assignment */
action_expressions
	:	action_list EOF!
	;

/* "x' = expr" gives ^(FLOW x expr); "y = expr" the flat list y = tokens of expr */
state_model returns [boolean is_flow]
	:	ID PRIME ASSIGN expr EOF {$is_flow = true;}
		-> ^(FLOW["'="] ID expr)
	|	ID ASSIGN e=expr EOF {$is_flow = false;}
		-> {flat_list($start.getTokenIndex(), $e.stop.getTokenIndex())}
	;

action_list
	:	assignment (COMMA! assignment)*
	;

assignment
	:	ID ASSIGN^ expr
	;

or_cond
	:	and_cond (OR^ and_cond)*
	;

and_cond
	:	cond_atom (AND^ cond_atom)*
	;

cond_atom
	:	(LPAREN or_cond RPAREN) => LPAREN! or_cond RPAREN!
	|	comparison
	;

comparison
	:	expr (EQ^ | NEQ^ | LT^ | LE^ | GT^ | GE^) expr
	;

/* linear arithmetic: has_var tells whether a variable occurs, so a product has at most one
   factor with a variable */
expr returns [boolean has_var]
	:	a=term {$has_var = $a.has_var;}
		((PLUS^ | MINUS^) b=term {$has_var = $has_var || $b.has_var;})*
	;

term returns [boolean has_var]
	:	a=unary {$has_var = $a.has_var;}
		(MULT^ b=unary {!($has_var && $b.has_var)}? {$has_var = $has_var || $b.has_var;})*
	;

unary returns [boolean has_var]
	:	MINUS a=unary {$has_var = $a.has_var;} -> ^(NEG[$MINUS, "-"] $a)
	|	b=atom {$has_var = $b.has_var;}
	;

atom returns [boolean has_var]
	:	ID {$has_var = true;}
	|	NUMBER
	|	TRUE
	|	FALSE
	|	LPAREN! e=expr RPAREN! {$has_var = $e.has_var;}
	;

OR	:	'||';
AND	:	'&&';
EQ	:	'==';
NEQ	:	'!=';
LE	:	'<=';
GE	:	'>=';
LT	:	'<';
GT	:	'>';
ASSIGN	:	'=';
PLUS	:	'+';
MINUS	:	'-';
MULT	:	'*';
LPAREN	:	'(';
RPAREN	:	')';
LBRACK	:	'[';
RBRACK	:	']';
SLASH	:	'/';
COMMA	:	',';
PRIME	:	'\'';
TRUE	:	'true' | 'TRUE';
FALSE	:	'false' | 'FALSE';

ID	:	(LETTER | '_') (LETTER | DIGIT | '_')*;
NUMBER	:	DIGIT+ ('.' DIGIT+)?;
WS	:	(' ' | '\t' | '\r' | '\n')+ {$channel = HIDDEN;};

fragment DIGIT	:	'0'..'9';
fragment LETTER	:	'a'..'z' | 'A'..'Z';
