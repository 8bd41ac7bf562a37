package ch.ethz.exorciser.rl.re;

import ch.ethz.exorciser.ifa.FA;

/**
 * Base of all regular expressions over the letters a and b. Each expression holds in fa a complete
 * DFA over {a, b, ε} that accepts its language.
 * 
 */
public abstract class RegularExpression {

	protected FA fa;

	/**
	 * Returns the expression's own automaton, not a copy.
	 */
	public FA getFA() {
		return fa;
	}

	public abstract Object clone();

	/**
	 * Polish notation, one character a token, e.g. "|.ab*a".
	 */
	public abstract String getPrefixForm();

	public abstract String getSuffixForm();

	public abstract String getInfixForm();

	public abstract String getBackusNaurForm();
}
