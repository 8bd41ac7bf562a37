/*
 * Tests for the finite-automaton model. Each automaton is built from a serial string by
 * FASerializer.createFA and then checked for its language properties (finiteness, emptiness,
 * accepting everything), for the conversions (determinise, minimise, complete, remove ε) and for
 * the non-deterministic union, concatenation and star constructions. Acceptance is judged through
 * the helper accepts, which reads the set of states an automaton reaches after a word. The serial
 * constants ENDS_AB and ONLY_A are also used by FSMIOTest.
 */
package ch.ethz.exorciser.ifa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.exorciser.fsmgui.Alphabet;

import java.util.Iterator;

import org.junit.jupiter.api.Test;

class FAModelTest {

	/** words ending in "ab", nondeterministic */
	static final String ENDS_AB = "a.b:0.0.1:0.1:0::2:::";
	/** exactly the word "a": q0 -a-> q1 (accepting), everything else to the trap q2 */
	static final String ONLY_A = "a.b:0.1.0:1:2:2:2:2:2:";

	/**
	 * A word counts as accepted when at least one state in the set reached after reading it is
	 * accepting. An empty set, such as after a symbol with no transition, therefore means
	 * rejection.
	 */
	static boolean accepts(FA fa, String word) {
		for (Iterator it = fa.getStatesAfter(word).iterator(); it.hasNext();)
			if (((State)it.next()).isAccepting()) return true;
		return false;
	}

	@Test
	void finitenessSeesCycles() throws FAException {
		// (bb)*a and more: B -b-> C -b-> B, both -a-> F, B -c-> F, C -c-> trap
		FA bbStarA = FASerializer.createFA("a.b.c:0.0.1.0:2:1:2:2:0:3:3:3:3:3:3:3:");
		assertFalse(bbStarA.isLanguageFinite());
		assertTrue(FASerializer.createFA(ONLY_A).isLanguageFinite());
	}

	@Test
	void determiniseAndMinimise() throws FAException {
		FA nfa = FASerializer.createFA(ENDS_AB);
		assertEquals("NFA", nfa.getFAType());
		// The steps below run on a clone, so nfa stays non-deterministic and can serve as the
		// reference in the equivalence check.
		FA dfa = (FA)nfa.clone();
		dfa.makeDetOpt();
		dfa.detMinimize();
		assertEquals("MFA", dfa.getFAType());
		// Three states is the size of the minimal DFA for words ending in ab: one for no useful
		// suffix, one after a, one after ab.
		assertEquals(3, dfa.nOfStates());
		// A null witness means no word separates the two automata, so determinising and minimising
		// kept the language.
		assertNull(dfa.findWitnessForNonEquivalence(nfa));
		// "a" is the shortest word accepted by exactly one of them
		assertEquals("a", nfa.findWitnessForNonEquivalence(FASerializer.createFA(ONLY_A)));
	}

	@Test
	void witnessOverBothAlphabets() {
		// {a} over {a,b,ε} and {a,c} over {a,b,c,ε}: only the second has c
		FA a = FASerializer.createFA("a.b.\u03B5:0.1:1:::::::");
		FA ac = FASerializer.createFA("a.b.c.\u03B5:0.1:1::1::::::");
		// The check is made in both directions, and c is found each time, so the witness search
		// covers symbols that only one of the two alphabets has.
		assertEquals("c", a.findWitnessForNonEquivalence(ac));
		assertEquals("c", ac.findWitnessForNonEquivalence(a));
	}

	@Test
	void completeAddsTrapAndRejectsNFA() throws FAException {
		FA ufa = FASerializer.createFA("a.b:0.1:1::::");
		assertEquals("UFA", ufa.getFAType());
		// Completing adds one state for the missing transitions, which takes the automaton from 2
		// to 3 states.
		ufa.complete();
		assertEquals(3, ufa.nOfStates());
		assertTrue(ufa.isDeterministic());
		// Both complete and detComplement need a deterministic automaton, and on the
		// nondeterministic ENDS_AB they throw FAException.
		assertThrows(FAException.class, () -> FASerializer.createFA(ENDS_AB).complete());
		assertThrows(FAException.class, () -> FASerializer.createFA(ENDS_AB).detComplement());
	}

	@Test
	void removeEpsilonKeepsLanguage() throws FAException {
		// q0 -ε-> q1 -a-> q2 (accepting)
		FA gfa = FASerializer.createFA("a.b.\u03B5:0.0.1:::1:2:::::::");
		assertEquals("GFA", gfa.getFAType());
		gfa.removeEpsilon();
		assertFalse(gfa.hasEpsilonTransition());
		assertTrue(accepts(gfa, "a"));
		// The empty word must stay rejected, because q0 only reached an accepting state through
		// the ε-move followed by a.
		assertFalse(accepts(gfa, ""));
	}

	@Test
	void unionConcatenationStar() throws FAException {
		String a = "a.b.\u03B5:0.1:1:::::", b = "a.b.\u03B5:0.1::1::::";
		FA union = FASerializer.createFA(a);
		// nDetUnion changes the receiver in place, and the following checks read the result from
		// union.
		union.nDetUnion(FASerializer.createFA(b));
		assertTrue(accepts(union, "a") && accepts(union, "b"));
		assertFalse(accepts(union, "ab") || accepts(union, ""));
		FA concat = FASerializer.createFA(a);
		concat.nDetConcatenation(FASerializer.createFA(b));
		assertTrue(accepts(concat, "ab"));
		assertFalse(accepts(concat, "a") || accepts(concat, "b"));
		FA star = FASerializer.createFA(a);
		star.nDetStar();
		assertTrue(accepts(star, "") && accepts(star, "aaa"));
		assertFalse(accepts(star, "ab"));
		// ONLY_A's alphabet has no ε, so the star construction cannot add ε-moves and throws
		// instead.
		FA noEps = FASerializer.createFA(ONLY_A);
		assertThrows(FAException.class, () -> noEps.nDetStar());
	}

	@Test
	void emptinessAndAll() throws FAException {
		assertFalse(FASerializer.createFA(ONLY_A).isLanguageEmpty());
		assertTrue(FASerializer.createFA("a.b:0.1:0:0:0:0:").isLanguageEmpty());
		assertTrue(FASerializer.createFA("a.b:1:0:0:").isLanguageAll());
		assertFalse(FASerializer.createFA(ONLY_A).isLanguageAll());
	}

	@Test
	void randomDFAIsCompleteAndReachable() throws FAException {
		for (int i = 0; i < 20; i++) {
			// With 5 states and a ratio of 0.4, 5 × 0.4 gives the 2 accepting states asserted
			// below.
			FA dfa = FAGenerator.getRandomDFA(5, 0.4, Alphabet.createABeAlphabet());
			assertEquals(5, dfa.nOfStates());
			assertEquals(2, dfa.getAcceptingStates().size());
			assertTrue(dfa.isDeterministic());
			assertTrue(dfa.getNotReachableStates().isEmpty());
		}
		FA gfa = FAGenerator.getRandomGFA(4, 10, 0.5, Alphabet.createABeAlphabet());
		assertEquals(4, gfa.nOfStates());
		for (Iterator it = gfa.getAllStates().iterator(); it.hasNext();) {
			State s = (State)it.next();
			// No state of the random GFA may have an ε-move back to itself.
			assertFalse(s.getNextStateSet(Alphabet.EPSILON).contains(s));
		}
	}

	@Test
	void withoutStartStateNothingIsReachable() throws FAException {
		FA fa = FASerializer.createFA(ONLY_A);
		// With no start state, all three states of ONLY_A count as not reachable, and so the
		// language is empty.
		fa.setStartState((State)null);
		assertEquals(3, fa.getNotReachableStates().size());
		assertTrue(fa.isLanguageEmpty());
	}
}
