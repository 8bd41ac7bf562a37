/*
 * Tests the parser of prefix-form regular expressions over a and b. Each parsed expression is
 * checked by the words its automaton accepts and by its printed prefix, suffix, infix and braces
 * forms. The words helper runs every a/b word of up to three letters through the automaton, so
 * language checks are exact only up to that length.
 */
package ch.ethz.exorciser.rl.re;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.State;

class ABRegExpParserTest {

	/** the words of at most three letters that the expression's automaton accepts, shortest first */
	static List<String> words(RegularExpression re) {
		FA fa = re.getFA();
		List<String> accepted = new ArrayList<>();
		// The list grows while it is read: each word shorter than three letters appends its a and
		// b extensions. This gives a breadth-first order of 1+2+4+8 = 15 words, shorter words
		// first and a before b.
		List<String> all = new ArrayList<>(List.of(""));
		for (int i = 0; i < all.size(); i++) {
			String w = all.get(i);
			State s = (State) fa.getStartState();
			for (char c : w.toCharArray())
				s = s.getNextState(c);
			if (s.isAccepting())
				accepted.add(w);
			if (w.length() < 3) {
				all.add(w + "a");
				all.add(w + "b");
			}
		}
		return accepted;
	}

	@Test
	void parsesPrefixFormAndPrintsItBack() throws Exception {
		RegularExpression re = ABRegExpParser.createPrefixFormRE("|.ab*a");
		// Union of ab with a*: the a* branch gives ε, a, aa and aaa, the other branch gives ab,
		// and the breadth-first order puts ab before aaa.
		assertEquals(List.of("", "a", "aa", "ab", "aaa"), words(re));
		assertEquals("|.ab*a", re.getPrefixForm());
		assertEquals("ab.a*|", re.getSuffixForm());
		assertEquals("ab|a*", re.getInfixForm());
		assertEquals("ab|{a}", re.getBackusNaurForm());
		assertEquals("MFA", re.getFA().getFAType());
	}

	@Test
	void rejectsMalformedStrings() {
		// missing operand, trailing character, unknown character, ø (Alphabet.EMPTY) is not Ø
		for (String s : new String[] { "", "|a", ".ab*", "ab", "*aa", "c", "\u00F8" })
			assertThrows(REParserException.class, () -> ABRegExpParser.createPrefixFormRE(s), s);
	}

	@Test
	void emptyAndEpsilon() throws Exception {
		assertEquals(List.of(), words(ABRegExpParser.createPrefixFormRE("\u00D8")));
		assertEquals(List.of(""), words(ABRegExpParser.createPrefixFormRE("ε")));
		// The star of Ø still accepts the empty word, concatenating with Ø empties the language,
		// and ε leaves the other operand unchanged.
		assertEquals(List.of(""), words(ABRegExpParser.createPrefixFormRE("*\u00D8")));
		assertEquals(List.of(), words(ABRegExpParser.createPrefixFormRE(".a\u00D8")));
		assertEquals(List.of("b"), words(ABRegExpParser.createPrefixFormRE(".εb")));
	}

	@Test
	void starAndConcatenation() throws Exception {
		RegularExpression star = ABRegExpParser.createPrefixFormRE("*.ab");
		assertEquals(List.of("", "ab"), words(star));
		assertEquals("(ab)*", star.getInfixForm());
		assertEquals("{ab}", star.getBackusNaurForm());
		RegularExpression concat = ABRegExpParser.createPrefixFormRE("..|ab*ab");
		// (a|b), then a*, then b, up to three letters: ab and bb, then aab and bab.
		assertEquals(List.of("ab", "bb", "aab", "bab"), words(concat));
		assertEquals("(a|b)a*b", concat.getInfixForm());
		assertEquals("ab|a*.b.", concat.getSuffixForm());
		// the operands' automata stay as they were
		RegularExpression a = Symbol.createASymbol();
		new Concatenation(a, new KleeneStar(a));
		assertEquals(List.of("a"), words(a));
		assertEquals(List.of("a", "aa", "aaa"), words((RegularExpression) new Concatenation(a, new KleeneStar(a)).clone()));
	}
}
