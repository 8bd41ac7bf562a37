package ch.ethz.exorciser.rl.re;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.FAException;

/**
 * The Kleene star r* of a regular expression r.
 * 
 */
public class KleeneStar extends RegularExpression {

	public final static String OPERATOR = "*";

	private RegularExpression re;

	public KleeneStar(RegularExpression re) {
		this.re = re;
		try {
			// The clone keeps re's automaton unchanged.
			fa = (FA) re.fa.clone();
			fa.nDetStar();
			fa.makeDetOpt();
			fa.detMinimize();
		} catch (FAException ex) {
			Debug.showException(ex);
		}
	}

	public Object clone() {
		return new KleeneStar((RegularExpression) re.clone());
	}

	public String getPrefixForm() {
		return OPERATOR + re.getPrefixForm();
	}

	public String getSuffixForm() {
		return re.getSuffixForm() + OPERATOR;
	}

	/**
	 * A single letter, Ø or ε is starred as it is, anything longer in parentheses: "a*", "(ab)*".
	 */
	public String getInfixForm() {
		if (re instanceof Symbol)
			return re.getInfixForm() + OPERATOR;
		return "(" + re.getInfixForm() + ")" + OPERATOR;
	}

	/**
	 * Repetition in braces, as in extended BNF: "{a|b}".
	 */
	public String getBackusNaurForm() {
		return "{" + re.getBackusNaurForm() + "}";
	}
}
