/*
 * Represents a production as arrays of left-hand and right-hand symbols. A rule is built only by
 * parsing text with the left side, an arrow and the right side, and toString prints it back in
 * that same form.
 */
package ch.ethz.exorciser.cyk;

public class Rule {

	/**
	 * Separates the left side from the right side both when parsing and in toString.
	 */
	public static final String ARROW = "\u2192";
	/**
	 * Symbols are split on this single space.
	 */
	public static final String DELIMITER = " ";
	private Object[] pattern;
	private Object[] replacement;

	private Rule(Object[] pattern, Object[] replacement) {
		this.pattern = pattern;
		this.replacement = replacement;
	}

	public String toString() {
		String desc = "";
		for (int i = 0; i < pattern.length; i++) desc += pattern[i] + Rule.DELIMITER;
		desc += ARROW;
		// For pattern [S] and replacement [A, B] this prints S, a space, the arrow, then a space
		// before A and before B.
		for (int i = 0; i < replacement.length; i++) desc += Rule.DELIMITER + replacement[i];
		return desc;
	}

	/**
	 * A description without the arrow, such as a line of only spaces, throws a ParseException;
	 * both extract methods would return null for it.
	 */
	public static Rule createCNFRule(String desc) throws Tools.ParseException {
		if (desc.indexOf(ARROW)==-1) throw new Tools.ParseException();
		// Nothing here checks the CNF shape; CYKParser.isCNFGrammer checks the whole grammar. Text
		// with S before the arrow and A B after it gives pattern [S] and replacement [A, B].
		return new Rule(Tools.extractSymbols(extractPattern(desc)), Tools.extractSymbols(extractReplacement(desc)));
	}
	
	private static String extractPattern(String rule) {
		// Takes the text before the first arrow, trimmed.
		if (rule.indexOf(ARROW)!=-1) return rule.substring(0,rule.indexOf(ARROW)).trim();
		else return null;
	}

	private static String extractReplacement(String rule) {
		// Skips past the first arrow, so any later arrow stays in the replacement text.
		if (rule.indexOf(ARROW)!=-1) return rule.substring(rule.indexOf(ARROW)+ARROW.length()).trim();
		else return null;
	}

	public Object[] getPattern() {
		return pattern;
	}

	public Object[] getReplacement() {
		return replacement;
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof Rule) {
			Rule rule = (Rule) obj;
			// Rules are equal when both sides hold equal symbols in the same order.
			if (pattern.length!=rule.pattern.length || replacement.length!=rule.replacement.length)
				return false;
			for (int i = 0; i < rule.pattern.length; i++) if (!rule.pattern[i].equals(pattern[i])) return false;
			for (int i = 0; i < rule.replacement.length; i++) if (!rule.replacement[i].equals(replacement[i])) return false;
			return true;
		} else return false;
	}

}
