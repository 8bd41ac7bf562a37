package ch.ethz.exorciser.rl.re;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.FAException;

/**
 * The concatenation rs of two regular expressions r and s.
 * 
 */
public class Concatenation extends RegularExpression {

	public final static String OPERATOR = ".";

	private RegularExpression first;

	private RegularExpression second;

	public Concatenation(RegularExpression first, RegularExpression second) {
		this.first = first;
		this.second = second;
		try {
			// nDetConcatenation copies the states of second's automaton, so only first's is cloned.
			fa = (FA) first.fa.clone();
			fa.nDetConcatenation(second.fa);
			fa.makeDetOpt();
			fa.detMinimize();
		} catch (FAException ex) {
			Debug.showException(ex);
		}
	}

	public Object clone() {
		return new Concatenation((RegularExpression) first.clone(), (RegularExpression) second.clone());
	}

	public String getPrefixForm() {
		return OPERATOR + first.getPrefixForm() + second.getPrefixForm();
	}

	public String getSuffixForm() {
		return first.getSuffixForm() + second.getSuffixForm() + OPERATOR;
	}

	/**
	 * Operands are written side by side; a union operand gets parentheses: "a(a|b)".
	 */
	public String getInfixForm() {
		return infix(first.getInfixForm(), first) + infix(second.getInfixForm(), second);
	}

	public String getBackusNaurForm() {
		return infix(first.getBackusNaurForm(), first) + infix(second.getBackusNaurForm(), second);
	}

	private static String infix(String form, RegularExpression re) {
		return re instanceof Union ? "(" + form + ")" : form;
	}
}
