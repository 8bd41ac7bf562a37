/*
 * Tests for the Markov-algorithm exercise. Grammars are parsed from text by GrammarIO, run by
 * CheckerExecution under the limits of a Constraints object, animated by Visualisation, edited
 * through GrammarChange objects that notify the grammar's listeners, and graded by a Checker that
 * writes its verdict into the notifications of a Markov window. The helpers grammar, run and
 * limits build these pieces from plain strings.
 */
package ch.ethz.exorciser.markov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.exorciser.Notifications;
import ch.ethz.exorciser.markov.grammar.Grammar;
import ch.ethz.exorciser.markov.grammar.GrammarChange;
import ch.ethz.exorciser.markov.grammar.GrammarIO;
import ch.ethz.exorciser.markov.grammar.Production;
import ch.ethz.exorciser.markov.grammar.view.ProductionEditor;
import ch.ethz.exorciser.markov.runtime.CheckerExecution;
import ch.ethz.exorciser.markov.runtime.Constraints;
import ch.ethz.exorciser.markov.runtime.Visualisation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JRootPane;

import org.junit.jupiter.api.Test;

class MarkovTest {

	static Grammar grammar(String text) {
		// The text is encoded as UTF-8 because the grammar texts contain ε, α and β.
		return GrammarIO.loadGrammar(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	static String run(String grammar, String input, Constraints c) {
		return new CheckerExecution(grammar(grammar), input, c).run();
	}

	/**
	 * Each limit is a one-coefficient polynomial, that is, a constant, so it holds for any input
	 * length.
	 */
	static Constraints limits(int steps, int length) {
		Constraints c = new Constraints();
		c.relativeStepLimit = new int[] { steps };
		c.relativeStringLimit = new int[] { length };
		return c;
	}

	@Test
	void aRunAppliesTheFirstApplicableProductionLeftmostUntilStopOrNone() {
		// Trace: babba becomes abbba, then abbab, then ababb, then aabbb, with the leftmost ba
		// replaced each time. The run ends when no ba is left.
		assertEquals("aabbb", run("alphabet ab\nba -> ab\n", "babba", new Constraints()));
		// after b -> a the search starts again at production 0, whose stop ends the run
		assertEquals("x", run("alphabet abx\nab ->. x\nb -> a\na -> b\n", "bb", new Constraints()));
		// a -> a never changes the word and never stops, so the run only ends at the step limit of
		// 5.
		assertEquals(CheckerExecution.LIMIT_EXCEEDED, run("alphabet a\na -> a\n", "a", limits(5, 9)));
		// Each step grows the word by one a, so after 10 steps its length of 10 passes the string
		// limit of 9 long before 50 steps.
		assertEquals(CheckerExecution.LIMIT_EXCEEDED, run("alphabet a\nε -> a\n", "", limits(50, 9)));
		// exactly at the limits
		assertEquals("aaa", run("alphabet a\naaa ->. aaa\nε -> a\n", "", limits(4, 3)));
		assertEquals(CheckerExecution.LIMIT_EXCEEDED, run("alphabet a\naaa ->. aaa\nε -> a\n", "", limits(3, 3)));
		assertEquals(CheckerExecution.LIMIT_EXCEEDED, run("alphabet a\naaa ->. aaa\nε -> a\n", "", limits(4, 2)));
	}

	@Test
	void theVisualisationEndsWhereTheCheckerDoes() {
		// On |||-| the run takes two steps. First |-| -> - gives ||-, then only - ->. ε applies,
		// giving || and stopping.
		String g = "alphabet |-\n|-| -> -\n-| -> -\n- ->. ε\n";
		Notifications n = new Notifications();
		// n is placed in a component hierarchy, as it would be inside a window.
		new JRootPane().getContentPane().add(n);
		Visualisation v = new Visualisation(grammar(g), null, "|||-|", new Constraints(), n, new ArrayList());
		// Full speed and no step mode let run go to the end in this one call.
		v.speedChanged(100);
		v.setStep(false);
		v.run();
		assertEquals("||", v.getActString());
		assertEquals(v.getActString(), run(g, "|||-|", new Constraints()));
		// The two history entries match the two steps traced above.
		assertEquals(2, v.getHistory().size());
		// the constructor without constraints runs under the default limits
		v = new Visualisation(grammar(g), null, "|||-|", n, new ArrayList());
		v.speedChanged(100);
		v.setStep(false);
		v.run();
		assertEquals("||", v.getActString());
	}

	@Test
	void limitsArePolynomialsInTheInputLength() {
		Constraints c = new Constraints();
		c.relativeStepLimit = new int[] { 5, 0, 2 };
		// The coefficients go from the lowest power up, 5 + 0·n + 2·n², so n = 3 gives 5 + 18 =
		// 23.
		assertEquals(23, c.getRelativeStepLimit(3));
		assertEquals("2n<sup>2</sup> + 5", c.getRelativeStepLimitAsHTML());
	}

	@Test
	void savedGrammarsLoadAgain() throws Exception {
		String text = "alphabet ab\nmarkers αβ\nαa ->. ε\nε -> bα\n";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GrammarIO.saveGrammar(grammar(text), out);
		// Saving reproduces the loaded text exactly, including the alphabet and markers lines and
		// ->. for the stop production.
		assertEquals(text, out.toString("UTF-8"));
		Grammar g = grammar(text);
		assertEquals("[a, b]", g.getAlphabet().toString());
		assertTrue(((Production) g.getProductions().get(0)).hasAttribute("STOP"));
		// An ε on the left side is stored as the empty string.
		assertEquals("", ((Production) g.getProductions().get(1)).leftAsString());
		assertNull(GrammarIO.loadGrammar(null));
		// Text without a valid alphabet header gives null instead of throwing.
		assertNull(grammar("a b c d\n"));
		out.reset();
		GrammarIO.saveGrammarToLatex(g, out);
		// The LaTeX form numbers productions from 0, writes markers as braced Greek macros, and
		// writes a stop as \rightarrow\cdot and ε as \varepsilon.
		assertTrue(out.toString("UTF-8").contains("0: & ${\\alpha}a \\rightarrow\\cdot \\varepsilon$"));
	}

	@Test
	void changesReachTheListenersAndTheEditorDropsEmptiedProductions() {
		Grammar g = grammar("alphabet ab\nmarkers α\na -> b\nα -> ε\n");
		ProductionEditor editor = new ProductionEditor(g);
		List ids = new ArrayList();
		g.addGrammarListener(gc -> ids.add(gc.getId()));
		Production first = (Production) g.getProductions().get(0);
		g.executeGrammarChange(GrammarChange.createRenameSymbol(g, "a", "c"));
		// The rename rewrites the productions already using a, and c keeps a's place in the
		// alphabet.
		assertEquals("c", first.leftAsString());
		assertEquals("[c, b]", g.getAlphabet().toString());
		// removing α leaves production 1 empty, which the editor removes by a nested change
		g.executeGrammarChange(GrammarChange.createRemoveVariable(g, "α"));
		assertEquals(1, g.getProductions().size());
		// Two executed changes yield three ids, because the removal also sets off the editor's
		// nested removal of the emptied production.
		assertEquals("[135, 123, 131]", ids.toString());
	}

	@Test
	void aMoveMovesTheGivenProductionAndClonesShareNothing() {
		Grammar g = grammar("alphabet ab\na -> b\nb -> a\n");
		Production first = (Production) g.getProductions().get(0);
		Production copy = (Production) first.clone();
		// a copy dragged to the end: added there, then moved with the original's index as from
		g.executeGrammarChange(GrammarChange.createAddProduction(g, copy, 2));
		// The from index 0 is the original's, yet first stays at 0 and copy ends at 2, so the move
		// works on the given production and not on whatever sits at from.
		g.executeGrammarChange(GrammarChange.createMoveProduction(g, copy, 0, 2));
		assertEquals(first, g.getProductions().get(0));
		assertEquals(copy, g.getProductions().get(2));
		g.executeGrammarChange(GrammarChange.createSetStopProduction(g, first));
		// The clone is deep: its productions are separate objects, they keep the STOP attribute,
		// and clearing g afterwards leaves the clone's three productions.
		Grammar clone = (Grammar) g.clone();
		assertNotSame(first, clone.getProductions().get(0));
		assertTrue(((Production) clone.getProductions().get(0)).hasAttribute("STOP"));
		g.executeGrammarChange(GrammarChange.createClearAll(g));
		assertEquals(3, clone.getProductions().size());
		// Clearing removes the productions but keeps the two alphabet symbols.
		assertEquals(2, g.getAlphabet().size());
	}

	@Test
	void anExerciseLoadsFromTheClassPath() {
		// The exercise is read from this path on the class path.
		Exercise ex = Exercise.createExercise("ch/ethz/exorciser/markov/exercises/monus");
		assertEquals("Subtraction", ex.title);
		assertEquals("|||-|", ex.example);
		assertEquals(3, ex.solution.getProductions().size());
		assertEquals(ex.solution.getAlphabet(), ex.template.getAlphabet());
		assertEquals(0, ex.template.getProductions().size());
		assertEquals(4, ex.checker.getProductions().size());
		assertEquals(12, ex.constraints.getRelativeStepLimit(1));
		// the checker keeps words of the form |*-|* only
		assertEquals("", new CheckerExecution(ex.checker, "||-|", ex.constraints).run());
		assertEquals("α", new CheckerExecution(ex.checker, "||", ex.constraints).run());
	}

	static String check(Markov m) {
		new Checker(m, false).run();
		// Each check appends a JEditorPane to the notifications, and the last one is read.
		// Whitespace runs are collapsed so phrase matching ignores line breaks in the HTML.
		return ((JEditorPane) m.notifications.getComponent(m.notifications.getComponentCount() - 1)).getText().replaceAll("\\s+", " ");
	}

	@Test
	void theCheckerComparesWithTheSolution() {
		Markov m = new Markov("exercise=ch/ethz/exorciser/markov/parity");
		assertTrue(check(m).contains("The algorithm has no productions"));
		// solve puts the exercise's solution into the editor, so the comparison finds no
		// difference.
		m.solve();
		assertTrue(check(m).contains("No difference found"));
		Grammar g = m.editor.getGrammar();
		// Changing production 0's left side to a makes the algorithm behave differently, and the
		// note names a word on which it differs.
		g.executeGrammarChange(GrammarChange.createChangeProductionLeft(g, (Production) g.getProductions().get(0), "a"));
		assertTrue(check(m).contains("on the word <b>a</b>"));
		g.executeGrammarChange(GrammarChange.createAddTerminal(g, "b"));
		// The exercise's alphabet lacks b, and the checker reports that instead of comparing.
		assertTrue(check(m).contains("The symbol b is not in the alphabet"));
	}

	@Test
	void aStoppedCheckerWritesNoMoreNotes() throws InterruptedException {
		Markov m = new Markov("exercise=ch/ethz/exorciser/markov/parity");
		// the second stop finds the thread interrupted, as the notes' HTML parser does
		Checker c = new Checker(m, true) {
			// The override skips all checking. Only the two interrupts are left to act on the
			// notes.
			public void run() {
				interrupt();
				interrupt();
			}
		};
		List<Throwable> thrown = new ArrayList<>();
		c.setUncaughtExceptionHandler((t, e) -> thrown.add(e));
		c.start();
		c.join();
		// Neither interrupt leaves an uncaught exception, and together they write a single note
		// that reports 0 random words.
		assertEquals(List.of(), thrown);
		assertEquals(1, m.notifications.getComponentCount());
		assertTrue(((JEditorPane) m.notifications.getComponent(0)).getText().replaceAll("\\s+", " ").contains("on 0 random words"));
	}
}
