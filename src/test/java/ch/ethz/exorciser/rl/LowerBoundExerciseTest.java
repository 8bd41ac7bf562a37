/*
 * Tests for LowerBoundExercise, in which one word field per state of the minimal DFA must be
 * filled with words that are pairwise separated by the automaton's language. check names the first
 * fault it finds, solve completes the fields, and hovering over a field marks in faviewer the
 * state that field's word reaches.
 */
package ch.ethz.exorciser.rl;

import static ch.ethz.exorciser.rl.GenericTest.notes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.fsmgui.FSMEvent;
import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.FASerializer;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LowerBoundExerciseTest {

	/** even number of 1s: two states, both needed */
	static final String EVEN_ONES = "0.1:1.0:0:1:1:0";

	/**
	 * EVEN_ONES replaces the random automaton, and init then rebuilds the word fields for it.
	 */
	static LowerBoundExercise withEvenOnes() throws Exception {
		LowerBoundExercise lb = new LowerBoundExercise();
		lb.faviewer.setFA(FASerializer.createFA(EVEN_ONES));
		lb.init();
		return lb;
	}

	static String checked(LowerBoundExercise lb, String... words) {
		// The words fill the fields in order, and any further fields keep their text.
		for (int i = 0; i < words.length; i++)
			((JTextField) lb.words.get(i)).setText(words[i]);
		lb.check();
		return notes(lb.notifications);
	}

	@Test
	void eachLevelAsksForOneWordAStateOfTheMinimalDFA() throws Exception {
		String[] levels = {"beginner", "advanced", "expert"};
		for (int i = 0; i < levels.length; i++) {
			LowerBoundExercise lb = new LowerBoundExercise("level=" + levels[i]);
			FA min = (FA) lb.faviewer.getFA().clone();
			min.makeDetOpt();
			min.detMinimize();
			assertEquals(min.nOfStates(), lb.words.size());
			// The working panel holds two components for each word field.
			assertEquals(lb.words.size(), lb.working.getComponentCount() / 2);
		}
		// beginner shows the minimal automaton itself
		LowerBoundExercise lb = new LowerBoundExercise();
		assertEquals(lb.faviewer.getFA().nOfStates(), lb.words.size());
	}

	@Test
	void solvedWordsAreWellDone() {
		String welldone = Messages.getString("LowerBoundExercise.feedback.well_done");
		for (int i = 0; i < 5; i++) {
			LowerBoundExercise lb = new LowerBoundExercise("level=" + (i % 2 == 0 ? "expert" : "advanced"));
			// a good word is kept, the others are completed
			((JTextField) lb.words.get(0)).setText("");
			lb.solve();
			lb.check();
			assertTrue(notes(lb.notifications).contains(welldone), notes(lb.notifications));
		}
	}

	@Test
	void checkNamesTheFirstFault() throws Exception {
		LowerBoundExercise lb = withEvenOnes();
		assertEquals(2, lb.words.size());
		// Trace on EVEN_ONES: 1 given twice is a duplicate, 12 uses a symbol outside {0,1}, the
		// empty word and 11 both have an even number of 1s and so match, while the empty word and
		// 01 reach different states.
		assertTrue(checked(lb, "1", "1").contains(Messages.getString("LowerBoundExercise.feedback.doubeltte.title")));
		assertTrue(checked(lb, "", "12").contains(Messages.getString("LowerBoundExercise.feedback.malformed.title")));
		assertTrue(checked(lb, "", "11").contains(Messages.getString("LowerBoundExercise.feedback.illegeal_matching.title")));
		assertTrue(checked(lb, "", "01").contains(Messages.getString("LowerBoundExercise.feedback.well_done")));
		// solve replaces the repeated word only
		checked(lb, "11", "11");
		lb.solve();
		assertEquals("11", ((JTextField) lb.words.get(0)).getText());
		// solve keeps the first 11 and replaces the repeated one with 1, which has an odd number
		// of 1s.
		assertEquals("1", ((JTextField) lb.words.get(1)).getText());
	}

	@Test
	void hoveringAndTypingMarkTheStatesAWordReaches() throws Exception {
		final LowerBoundExercise lb = withEvenOnes();
		final List<FSMEvent> marks = new ArrayList<FSMEvent>();
		lb.faviewer.getFA().addFSMModelListener(e -> {
			if (e.getId() == FSMEvent.MARK)
				marks.add(e);
		});
		final JTextField w1 = (JTextField) lb.words.get(1);
		// The field and mouse events are run on the event dispatch thread, where Swing expects
		// them.
		SwingUtilities.invokeAndWait(() -> {
			w1.setText("1");
			assertTrue(marks.isEmpty()); // not hovered yet
			lb.ma.mouseEntered(new MouseEvent(w1, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
			// 1 has one 1, so it reaches q1, and typing 11 while hovering moves the mark back to
			// q0.
			assertEquals("q1", label(marks));
			w1.setText("11");
			assertEquals("q0", label(marks));
			lb.ma.mouseExited(new MouseEvent(w1, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false));
			// Leaving the field clears the marks.
			assertTrue(marks.get(marks.size() - 1).getMarks().isEmpty());
		});
	}

	static String label(List<FSMEvent> marks) {
		FSMEvent e = marks.get(marks.size() - 1);
		assertEquals(1, e.getMarks().size());
		// Exactly one state is marked, and it is the first key of the marks table.
		return ((ch.ethz.exorciser.ifa.State) e.getMarks().keys().nextElement()).getLabel().toString();
	}
}
