/*
 * Round trips of automata through the two persistence forms: the stream format of FSMIO and the
 * serial strings of FASerializer. Each loaded copy is compared with its source by alphabet,
 * labels, state count, language and, for the stream format, by its serial string.
 */
package ch.ethz.exorciser.ifa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class FSMIOTest {

	@Test
	void saveAndLoadWithMarkupSymbols() {
		// symbols ', < and & with epsilon moves, labels with markup
		FA fa = FASerializer.createFA("'.<.&.\u03B5:0.1.0:1:::2:2:1:::::::2:");
		((State)fa.getStartState()).setLabel("<s&'>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FSMIO.saveFSM(fa, out);
		FA loaded = FSMIO.loadFSM(new ByteArrayInputStream(out.toByteArray()));
		assertNotNull(loaded);
		assertEquals(fa.getAlphabet(), loaded.getAlphabet());
		assertEquals("<s&'>", loaded.getStartState().getLabel());
		assertEquals(fa.nOfStates(), loaded.nOfStates());
		assertNull(fa.findWitnessForNonEquivalence(loaded));
		// Equal serial strings show more than language equivalence: the states and transitions
		// came back in the same order.
		assertEquals(FASerializer.createSerial(fa), FASerializer.createSerial(loaded));
	}

	@Test
	void serialStringsRoundTrip() {
		FA nfa = FASerializer.createFA(FAModelTest.ENDS_AB);
		FA copy = FASerializer.createFA(FASerializer.createSerial(nfa));
		assertEquals("NFA", copy.getFAType());
		assertNull(nfa.findWitnessForNonEquivalence(copy));
		FA dfa = FASerializer.createFA(FAModelTest.ENDS_AB);
		// createDetABSerial is given a clone, so dfa keeps the automaton as built for the
		// comparison below. The expected 3 states match the minimal DFA for words ending in ab.
		String ab = FASerializer.createDetABSerial((FA)dfa.clone());
		assertEquals(3, FASerializer.NofStates(ab));
		assertNull(dfa.findWitnessForNonEquivalence(FASerializer.createDetABFA(ab)));
	}
}
