/*
 * Tests for the Generic exercise, whose parameter string picks a type (kleene_star, union,
 * concatenation, nfa2dfa or remove_epsilon) and may give the task automata as serial strings in
 * fa, faA and faB. The task automata sit in the viewers A and B, the answer is edited in working,
 * and check, solve, rewind and random act on these viewers and write notes into notifications. The
 * links of the HTML control page call methods of the exercise by name, and two tests check that
 * this dispatch works.
 */
package ch.ethz.exorciser.rl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Notifications;
import ch.ethz.exorciser.Shared;
import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.FSMEvent;
import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.IFAFSMController;
import ch.ethz.exorciser.ifa.State;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.junit.jupiter.api.Test;

class GenericTest {

	/** accepts a only, alphabet {a,b} without ε */
	static final String ONLY_A = "a.b:0.1:1:::";
	/** accepts b only */
	static final String ONLY_B = "a.b:0.1::1::";
	/** a* a: q0 goes on a to q0 and to the accepting q1 */
	static final String NFA = "a.b:0.1:0.1:::";
	/** ε: q0 has an ε-move to the accepting q1 */
	static final String EPSILON_MOVE = "a.b.\u03b5:0.1:::1:::";

	/** the text of all notifications shown */
	static String notes(Notifications n) {
		// The notes are joined in the order they were added, so later feedback comes last.
		String s = "";
		for (int i = 0; i < n.getComponentCount(); i++)
			s += ((JEditorPane) n.getComponent(i)).getText();
		return s;
	}

	static void assertCorrectAfterSolve(Generic g) {
		g.solve();
		g.check();
		// The collected notes are also the failure message, which shows what was said instead.
		assertTrue(notes(g.notifications).contains(Shared.CORRECT), notes(g.notifications));
	}

	@Test
	void eachTypeOpensWithItsTaskAutomata() {
		String[] types = {"kleene_star", "union", "concatenation", "nfa2dfa", "remove_epsilon"};
		for (int t = 0; t < types.length; t++) {
			Generic g = new Generic("type=" + types[t]);
			// The numeric type equals the position of its name in types, which is the order the
			// constants follow.
			assertEquals(t, g.type);
			assertEquals(3, g.A.getFA().nOfStates());
			boolean two = t == Generic.UNION || t == Generic.CONCATENATION;
			// B is added to the window only for types with two operands.
			assertEquals(two, g.B.getParent() != null);
			// Kleene star and ε removal start from a copy of A, the others from an empty editor
			boolean copy = t == Generic.KLEENE_STAR || t == Generic.REMOVE_EPSILON;
			assertEquals(copy ? 3 : 0, g.working.getFA().nOfStates());
		}
		assertEquals("GFA", new Generic("type=remove_epsilon").A.getFA().getFAType());
		// An unknown type falls back to kleene_star.
		assertEquals(Generic.KLEENE_STAR, new Generic("type=unknown").type);
	}

	@Test
	void solvedUnionAndConcatenationAreCorrect() {
		assertCorrectAfterSolve(new Generic("type=union&faA=" + ONLY_A + "&faB=" + ONLY_B));
		assertCorrectAfterSolve(new Generic("type=concatenation&faA=" + ONLY_A + "&faB=" + ONLY_B));
		assertCorrectAfterSolve(new Generic("type=kleene_star&fa=" + ONLY_A));
	}

	@Test
	void aWrongAnswerIsToldByAWord() {
		// the working editor starts empty: no states
		Generic g = new Generic("type=concatenation&faA=" + ONLY_A + "&faB=" + ONLY_B);
		g.check();
		// An answer with no states is reported by its own title before any comparison of
		// languages.
		assertTrue(notes(g.notifications).contains(Messages.getString("Generic.feedback.nostates.title")));
		// A instead of AB: a is accepted by the answer only
		g.working.setFA((FA) g.A.getFA().clone());
		g.check();
		String n = notes(g.notifications);
		assertTrue(n.contains(Messages.getString("Generic.feedback.wrong")), n);
		assertTrue(n.contains("<b>a</b>"), n);
		// the copy of A is not A*: the empty word tells them apart, though A's alphabet has no ε
		g = new Generic("type=kleene_star&fa=" + ONLY_A);
		g.check();
		// The empty word is shown as the HTML character reference for Alphabet.EPSILON's decimal
		// code.
		assertTrue(notes(g.notifications).contains("<b>&#" + (int) Alphabet.EPSILON.charValue() + ";</b>"), notes(g.notifications));
	}

	@Test
	void nfaToDfaWantsADeterministicAnswer() throws Exception {
		Generic g = new Generic("type=nfa2dfa&fa=" + NFA);
		g.working.setFA((FA) g.A.getFA().clone());
		g.check();
		// A copy of the NFA accepts the right language but is not deterministic, so the note says
		// incomplete rather than wrong.
		assertTrue(notes(g.notifications).contains(Messages.getString("Generic.feedback.incomplete")));
		assertCorrectAfterSolve(g);
		assertTrue(g.working.getFA().isDeterministic());
	}

	@Test
	void epsilonRemovalMarksTheEpsilonMoves() throws Exception {
		Generic g = new Generic("type=remove_epsilon&fa=" + EPSILON_MOVE);
		final List<FSMEvent> events = new ArrayList<FSMEvent>();
		g.working.getFA().addFSMModelListener(e -> events.add(e));
		g.check();
		assertTrue(notes(g.notifications).contains(Messages.getString("Generic.feedback.incomplete")));
		// The last model event is the mark that highlights the one ε-move still present.
		FSMEvent mark = events.get(events.size() - 1);
		assertEquals(FSMEvent.MARK, mark.getId());
		assertEquals(1, mark.getMarks().size());
		assertCorrectAfterSolve(g);
		assertFalse(g.working.getFA().getFAType().equals("GFA"));
	}

	@Test
	void rewindUndoesBackToAnAnswerEquivalentToA() {
		Generic g = new Generic("type=kleene_star&fa=" + ONLY_A);
		IFAFSMController c = (IFAFSMController) g.working.getController();
		State start = (State) g.working.getFA().getStartState();
		c.editorOps.setStateAccepting(start, true);
		// Both edits go through editorOps, so they are on the undo list that rewind unwinds.
		c.editorOps.addTransition(start, start, Character.valueOf('b'));
		assertNotNull(g.working.getFA().findWitnessForNonEquivalence(g.A.getFA()));
		g.rewind();
		assertNull(g.working.getFA().findWitnessForNonEquivalence(g.A.getFA()));
		// rewind undoes every step, leaving the copy of A and an empty undo list.
		assertTrue(c.editorOps.undoListEmpty());
	}

	@Test
	void randomTasksGrowWithTheLevel() {
		Generic g = new Generic("type=union");
		String[] levels = {"beginner", "advanced", "expert"};
		// beginner, advanced and expert give 3, 5 and 8 states, and an unknown level gives the
		// beginner size.
		int[] sizes = {3, 5, 8};
		for (int i = 0; i < levels.length; i++) {
			g.random("level=" + levels[i]);
			assertEquals(sizes[i], g.A.getFA().nOfStates());
			assertEquals(sizes[i], g.B.getFA().nOfStates());
			assertEquals(0, g.working.getFA().nOfStates());
		}
		g = new Generic("type=nfa2dfa");
		g.random("level=advanced");
		assertEquals(5, g.A.getFA().nOfStates());
		g.random("level=unknown");
		assertEquals(3, g.A.getFA().nOfStates());
	}

	@Test
	void everyControlPageLinkCallsAMethodOfItsExercise() throws Exception {
		assertLinksCall(Generic.class, "Generic.file.control", 8);
		assertLinksCall(LowerBoundExercise.class, "LowerBoundExercise.file.ctrl", 6);
	}

	static void assertLinksCall(Class<?> exercise, String pageKey, int links) throws Exception {
		String page = new String(ClassLoader.getSystemResource(Messages.getString(pageKey)).openStream().readAllBytes(), "UTF-8");
		// A link is a method name, optionally followed by a query. Without a query the method
		// takes no arguments, and with one it takes a String. getMethod throws when no such method
		// exists, which fails the test.
		Matcher m = Pattern.compile("href=\"(\\w+)(\\?[^\"]*)?\"").matcher(page);
		int n = 0;
		for (; m.find(); n++)
			if (m.group(2) == null)
				exercise.getMethod(m.group(1));
			else
				exercise.getMethod(m.group(1), String.class);
		assertEquals(links, n);
	}

	/** follows a link of the control page inside c, as a click on it does */
	static void follow(Component c, String href) {
		// The search goes down every container to reach the JEditorPane of the control page, and
		// each of its hyperlink listeners gets an ACTIVATED event.
		if (c instanceof JEditorPane)
			for (HyperlinkListener l : ((JEditorPane) c).getHyperlinkListeners())
				l.hyperlinkUpdate(new HyperlinkEvent(c, HyperlinkEvent.EventType.ACTIVATED, null, href));
		else if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				follow(child, href);
	}

	@Test
	void controlPageLinksCallTheExercise() {
		Generic g = new Generic("type=union");
		follow(g, "random?level=expert");
		assertEquals(8, g.A.getFA().nOfStates());
		follow(g, "instructions");
		assertTrue(notes(g.notifications).contains(Messages.getString("FAEDITOR.instructions.title")));
		follow(g, "no_such_method"); // goes to Debug
		// A link to a missing method leaves the task as it was.
		assertEquals(8, g.A.getFA().nOfStates());
	}
}
