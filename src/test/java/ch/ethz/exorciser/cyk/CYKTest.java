/*
 * Exercises the CYK parser on a grammar in Chomsky normal form for the words a^n b^n. A grammar
 * text is parsed, a parse table is built for a word, validated, and then asked which symbols span
 * which ranges; malformed or non-normal-form grammars are expected to be rejected.
 */
package ch.ethz.exorciser.cyk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CYKTest {

	// S -> A B | A C, C -> S B, A -> a, B -> b: the words a^n b^n
	static final String ANBN = "S\na b\nS \u2192 A B\nS \u2192 A C\nC \u2192 S B\nA \u2192 a\nB \u2192 b";

	@Test
	void parsesAndValidatesAWordOfTheGrammar() throws Exception {
		Grammar g = Tools.createGrammar(ANBN);
		Object[] word = Tools.extractSymbols("a a b b");
		CYKParseTable t = CYKParser.createCYKParseTable(g, word);
		t.validate();
		// Ranges give the first and last index inclusive, so (0, 3) spans all of "a a b b" while
		// (0, 2) spans "a a b", which is not in the language.
		assertTrue(t.containsPattern("S", 0, 3));
		assertFalse(t.containsPattern("S", 0, 2));
		for (int z = 0; z < t.height(0, 3); z++)
			assertTrue(t.isValid(0, 3, z));
		assertFalse(CYKParser.createCYKParseTable(g, Tools.extractSymbols("a b a b")).containsPattern("S", 0, 3));
	}

	@Test
	void generatedWordsAreInTheLanguage() throws Exception {
		Grammar g = Tools.createGrammar(ANBN);
		Object[] w = Tools.createWord(g, 4, 50);
		// Every word of a^n b^n has an even length.
		assertEquals(0, w.length % 2);
		assertTrue(CYKParser.createCYKParseTable(g, w).containsPattern("S", 0, w.length - 1));
	}

	@Test
	void validateRejectsAnEntryWithoutSupport() throws Exception {
		Grammar g = Tools.createGrammar(ANBN);
		CYKParseTable t = new CYKParseTable(Tools.extractSymbols("a b"));
		// Rules are taken by index in the order they are written, so rule 0 is S -> A B; with no A
		// or B entries beneath it, validation marks the entry invalid.
		t.add(g.getRule(0), 0, 1);
		t.validate();
		assertFalse(t.isValid(0, 1, 0));
		// Rules 3 and 4 are A -> a and B -> b; once they fill the cells below, the same S entry
		// validates.
		t.add(g.getRule(3), 0, 0);
		t.add(g.getRule(4), 1, 0);
		t.validate();
		assertTrue(t.isValid(0, 1, 0));
	}

	@Test
	void rejectsMalformedAndNonCNFGrammars() throws Exception {
		assertThrows(Exception.class, () -> Tools.createGrammar("S T\na"));
		assertThrows(Exception.class, () -> Tools.createGrammar("S"));
		assertThrows(Tools.ParseException.class, () -> Tools.createGrammar("S\na\nS a")); // a rule without the arrow
		// A rule with two terminals is not in normal form, so no table is built and null is
		// returned.
		assertNull(CYKParser.createCYKParseTable(Tools.createGrammar("S\na\nS \u2192 a a"), Tools.extractSymbols("a a")));
	}
}
