/*
 * Builds the CYK chart for a word bottom-up. The first row gets each unit rule that produces the
 * symbol at that position. Each longer span gets every binary rule whose two right-hand symbols
 * appear as left-hand sides in the two halves of some split. Entries are added here without being
 * validated.
 */
package ch.ethz.exorciser.cyk;

public class CYKParser {

	public static CYKParseTable createCYKParseTable(Grammar g, Object[] word) {
		CYKParseTable table = new CYKParseTable(word);
		// Returns null for a grammar not in Chomsky normal form, so callers must check the result.
		if (!isCNFGrammer(g))
			return null;
		for (int x = 0; x < word.length; x++) {
			for (int r = 0; r < g.nOfRules(); r++) {
				Object[] replacement = g.getRule(r).getReplacement();
				if ((replacement.length==1) && word[x].equals(replacement[0])) 
					table.add(g.getRule(r), x, 0);
			}
		}
		for (int y = 1; y < word.length; y++) {
			for (int x = 0; x < word.length-y; x++) {
				for (int r = 0; r < g.nOfRules(); r++) {
					Object[] replacement = g.getRule(r).getReplacement();
					if ((replacement.length==2)) { 
						for (int z = 0; z < y; z++) {
							// Split z pairs the first z+1 symbols from x with the other y-z
							// symbols; a rule that matches at several splits is stored once.
							if (table.containsPattern(replacement[0], x, z) && table.containsPattern(replacement[1], x+z+1, y-z-1)) 
								table.add(g.getRule(r), x, y);
						}
					}
				}
			}
		}
		return table;
	}

	/**
	 * Each rule needs one non-terminal on the left and either one terminal or two non-terminals on
	 * the right. Symbols absent from the terminal list count as non-terminals, and a grammar with
	 * no rules passes.
	 */
	public static boolean isCNFGrammer(Grammar g) {
		for (int i = 0; i < g.nOfRules(); i++) {
			Object[] pattern = g.getRule(i).getPattern();
			Object[] replacement = g.getRule(i).getReplacement();
			if (pattern.length!=1) return false;
			if (g.isTerminal(pattern[0])) return false;
			if (replacement.length==1) {
				if (!g.isTerminal(replacement[0])) return false;
			} else if (replacement.length==2) { 
				if (g.isTerminal(replacement[0]) || g.isTerminal(replacement[1])) return false;
			} else return false;
		}
		return true;
	}
	
}
