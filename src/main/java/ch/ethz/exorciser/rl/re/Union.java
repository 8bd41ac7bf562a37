package ch.ethz.exorciser.rl.re;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.ifa.FA;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a union of several regular expressions.
 * 
 */
public class Union extends RegularExpression {

	public final static String OPERATOR = "|";

	private List res = new ArrayList();

	/**
	 * Creates the union of both given regular expressions and returns its simplified version. if either one of the expressions is null, no regular expression is returned. If the result consists of only one regular
	 * expression, this expression is returned.
	 * 
	 * @param re1 first regular expression to unify
	 * @param re2 second regular expression to unify
	 * @return the resulting regular expression object or null if either of the regular expressions is null
	 */
	public static RegularExpression union(RegularExpression re1, RegularExpression re2) {
		try {
			// Ø is the identity of union, so the other operand is returned alone.
			if (re1 instanceof Empty)
				return (RegularExpression) re2.clone();
			if (re2 instanceof Empty)
				return (RegularExpression) re1.clone();
			// ε already belongs to every starred language, so ε|r* equals r*.
			if (re1 instanceof Epsilon && re2 instanceof KleeneStar)
				return (RegularExpression) re2.clone();
			if (re2 instanceof Epsilon && re1 instanceof KleeneStar)
				return (RegularExpression) re1.clone();
			Union u = new Union();
			// Nested unions are flattened, so res never holds a Union and each operand gets one
			// OPERATOR.
			if (re1 instanceof Union)
				u.res.addAll(((Union) re1).res);
			else
				u.res.add(re1);
			if (re2 instanceof Union)
				u.res.addAll(((Union) re2).res);
			else
				u.res.add(re2);
			if (u.res.size() > 1) {
				// Both FAs are cloned so detUnion and detMinimize leave the operands' automata
				// unchanged.
				u.fa = (FA) re1.fa.clone();
				u.fa.detUnion((FA) re2.fa.clone());
				u.fa.detMinimize();
				return u;
			} else
				return (RegularExpression) u.res.get(0);
		} catch (Exception ex) {
			Debug.showException(ex);
			// Any exception, including one caused by a null operand, is reported and yields null.
			return null;
		}
	}

	public Object clone() {
		Union u = new Union();
		for (Iterator i = res.iterator(); i.hasNext();) {
			u.res.add(((RegularExpression) i.next()).clone());
		}
		u.fa = (FA) fa.clone();
		return u;
	}

	/**
	 * The operator is written n-1 times before the operands; for a, b, c this gives "||abc".
	 */
	public String getPrefixForm() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < res.size() - 1; i++)
			buf.append(OPERATOR);
		for (int i = 0; i < res.size(); i++)
			buf.append(((RegularExpression) res.get(i)).getPrefixForm());
		return buf.toString();
	}

	/**
	 * Mirror of the prefix form; for a, b, c this gives "abc||".
	 */
	public String getSuffixForm() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < res.size(); i++)
			buf.append(((RegularExpression) res.get(i)).getSuffixForm());
		for (int i = 0; i < res.size() - 1; i++)
			buf.append(OPERATOR);
		return buf.toString();
	}

	/**
	 * Requires res to be non-empty. No parentheses are added around the operands.
	 */
	public String getInfixForm() {
		StringBuffer buf = new StringBuffer();
		buf.append(((RegularExpression) res.get(0)).getInfixForm());
		for (int i = 1; i < res.size(); i++)
			buf.append(OPERATOR + ((RegularExpression) res.get(i)).getInfixForm());
		return buf.toString();
	}

	public String getBackusNaurForm() {
		StringBuffer buf = new StringBuffer();
		buf.append(((RegularExpression) res.get(0)).getBackusNaurForm());
		for (int i = 1; i < res.size(); i++)
			buf.append(OPERATOR + ((RegularExpression) res.get(i)).getBackusNaurForm());
		return buf.toString();
	}

}
