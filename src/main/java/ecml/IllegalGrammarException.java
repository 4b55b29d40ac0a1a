/*
 * Checked exception type that can be created with or without a message.
 */
package ecml;

public final class IllegalGrammarException extends Exception {
	private static final long serialVersionUID = 5426351804142372241L;

	public IllegalGrammarException(String string) {
		super(string);
	}

	public IllegalGrammarException() {
		super();
	}

}
