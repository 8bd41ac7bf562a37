/*
 * Tests for the minimisation-table jobs of MinFA: the TableModel of state pairs, TableFAs with its
 * row and column copies of the automaton, TableView, and a TableChecker that fills, checks and
 * refines the table. Listeners are registered in the order MinFA uses before setFA loads the
 * automaton, and events records every TableEvent. Cells hold a word's first symbol, are marked
 * equivalent, or stay empty, and a cell's full word continues through the cell of the successor
 * pair.
 */
package ch.ethz.exorciser.rl.minfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Notifications;
import ch.ethz.exorciser.fsmgui.ComponentRenderer;
import ch.ethz.exorciser.ifa.FASerializer;
import ch.ethz.exorciser.ifa.State;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The table jobs of MinFA, wired as MinFA wires them (its twin view needs a screen).
 */
class TableCheckerTest {
	/**
	 * q2 accepts; q1 and q5 are equivalent; q0 and q5 stay in place on 1. Solving row by row
	 * once gave q1,q3 the word 101 instead of 01.
	 */
	static final String FA = "0.1:0.0.1.0.0.0:0:0:4:5:3:0:1:0:0:2:4:5:";

	/**
	 * JUnit builds a new instance for each test, so every test starts with a fresh model, notes
	 * and event list. fas registers on the model here, before setUp runs.
	 */
	TableModel model = new TableModel();
	Notifications notes = new Notifications();
	TableChecker checker;
	TableFAs fas = new TableFAs(model);
	List<TableEvent> events = new ArrayList<TableEvent>();

	@BeforeEach
	void setUp() {
		new TableView(model); // after fas, as in MinFA; re-registers on TABLE_SET, before the checker in the list
		checker = new TableChecker(model, notes);
		model.addTableModelListener(e -> events.add(e));
		// The automaton is loaded last, so the recorder sees every event that loading raises.
		model.setFA(FASerializer.createFA(FA));
	}

	TableCell cell(int row, int colState) {
		// Column index 0 belongs to q1, so callers pass the state number and it is shifted here.
		return model.getCell(row, colState - 1);
	}

	String check() {
		notes.removeAll();
		checker.checkTable();
		return notes();
	}

	String notes() {
		StringBuffer s = new StringBuffer();
		for (Component c : notes.getComponents())
			s.append(((JEditorPane) c).getText());
		return s.toString();
	}

	TableCell lastNotOk() {
		// The scan runs backwards so the most recent CELL_NOTOK wins. That event's argument is a
		// Pair whose first item is the cell.
		for (int i = events.size() - 1; i >= 0; i--)
			if (events.get(i).getType() == TableEvent.CELL_NOTOK)
				return (TableCell) ((Pair) events.get(i).getArgument()).getFirst();
		return null;
	}

	@Test
	void solveFillsShortestWordsAndCheckSaysCorrect() {
		assertTrue(check().contains(Messages.getString("MinFA.feedback.empty_table")));
		checker.solveTable();
		assertEquals("q0", model.getStates()[0].getLabel());
		// q2 accepts and q0 does not, so the empty word separates them.
		assertTrue(cell(0, 2).isEpsilon());
		assertEquals("001", cell(0, 3).getWordString());
		assertEquals("01", cell(1, 3).getWordString());
		assertTrue(cell(1, 5).isEquiv());
		assertTrue(check().contains(Messages.getString("MinFA.feedback.well_done")));
	}

	@Test
	void checkFindsWrongCellAndNextMendsIt() {
		checker.solveTable();
		// A word in a cell of an equivalent pair is reported as a wrong word.
		cell(1, 5).set(Character.valueOf('0'));
		assertTrue(check().contains(Messages.getString("MinFA.feedback.title.wrong_word")));
		assertSame(cell(1, 5), lastNotOk());
		checker.refineTable(); // removes the word
		assertTrue(cell(1, 5).isEmpty() && !cell(1, 5).isEquiv());
		checker.refineTable(); // marks the pair equivalent
		assertTrue(cell(1, 5).isEquiv());
		assertTrue(check().contains(Messages.getString("MinFA.feedback.well_done")));
	}

	@Test
	void checkRanksMistakes() {
		checker.solveTable();
		cell(1, 4).set(Character.valueOf('0')); // 01 instead of 1
		assertTrue(check().contains(Messages.getString("MinFA.feedback.title.not_minimal_word")));
		cell(0, 2).setEquiv(); // q2 accepts, q0 does not
		assertTrue(check().contains(Messages.getString("MinFA.feedback.title.missplaced_equivalence")));
		assertSame(cell(0, 2), lastNotOk());
	}

	@Test
	void wordsFollowTheirSuccessorCells() {
		cell(0, 3).set(Character.valueOf('0')); // successor pair q0,q1 still empty
		// While the successor pair's cell is empty, the word is just this cell's symbol.
		assertEquals("0", cell(0, 3).getWordString());
		events.clear();
		cell(0, 4).set(Character.valueOf('1'));
		cell(0, 1).set(Character.valueOf('0'));
		// The word now chains through the successor cells: 0 here, 0 from the next pair, then 1,
		// giving 001. A CELL_RESET for the cell reports the change.
		assertEquals("001", cell(0, 3).getWordString());
		assertTrue(events.stream().anyMatch(e -> e.getType() == TableEvent.CELL_RESET && e.getArgument() == cell(0, 3)));
		cell(0, 5).set(Character.valueOf('1')); // q0 and q5 stay where they are
		assertTrue(notes().contains(Messages.getString("MinFA.feedback.title.cycle_detected")));
		assertTrue(cell(0, 5).hasRefCycle());
		// A word that runs into a reference cycle is shown with an ellipsis after its symbols.
		assertEquals("1\u2026", cell(0, 5).getWordString());
		assertTrue(check().contains(Messages.getString("MinFA.feedback.title.wrong_word")));
	}

	@Test
	void hoveringMarksTheCellsStatesInTheTwoCopies() {
		List<Hashtable> rowMarks = new ArrayList<Hashtable>(), colMarks = new ArrayList<Hashtable>();
		fas.getRowFA().addFSMModelListener(e -> rowMarks.add(e.getMarks()));
		fas.getColFA().addFSMModelListener(e -> colMarks.add(e.getMarks()));
		cell(1, 3).set(Character.valueOf('0')); // q1 goes to q4 on 0, q3 to q1
		model.createEvent(this, TableEvent.CELL_ACTIVATE, cell(1, 3));
		Hashtable row = rowMarks.get(rowMarks.size() - 1), col = colMarks.get(colMarks.size() - 1);
		// Blue marks the pair's own states in each copy, and green marks the states they reach on
		// the cell's symbol.
		assertSame(ComponentRenderer.MARK_BLUE, markOf(row, "q1"));
		assertSame(ComponentRenderer.MARK_GREEN, markOf(row, "q4"));
		assertSame(ComponentRenderer.MARK_BLUE, markOf(col, "q3"));
		assertSame(ComponentRenderer.MARK_GREEN, markOf(col, "q1"));
		model.createEvent(this, TableEvent.TABLE_DEACTIVATE);
		// Deactivating the table clears the marks.
		assertTrue(rowMarks.get(rowMarks.size() - 1).isEmpty());
	}

	static Object markOf(Hashtable marks, String label) {
		for (Object state : marks.keySet())
			if (state instanceof State && label.equals(((State) state).getLabel()))
				return marks.get(state);
		return null;
	}

	@Test
	void aViewWithoutModelTakesClicks() {
		TableView view = new TableView();
		// Neither click may throw, although the view has no model.
		view.mouseReleased(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		view.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
	}

	@Test
	void undoAndRedoOfACell() {
		cell(0, 1).set(Character.valueOf('0'));
		cell(0, 1).set(Character.valueOf('1'));
		model.getOperations().undo();
		// Each set is a separate step, so one undo brings back the 0.
		assertEquals(Character.valueOf('0'), cell(0, 1).getContent());
		model.getOperations().undo();
		assertTrue(model.isEmpty());
		assertFalse(model.getOperations().undoPossible());
		model.getOperations().redo();
		assertEquals(Character.valueOf('0'), cell(0, 1).getContent());
		cell(0, 2).setEquiv(); // a new change drops the redo
		assertFalse(model.getOperations().redoPossible());
		model.getOperations().undo();
		assertFalse(cell(0, 2).isEquiv());
	}

	@Test
	void oneUserEventIsOneUndoStep() throws Exception {
		// Each action runs as one event on the event dispatch thread and becomes one undo step.
		// The first undo restores the solved table, and the second empties it.
		SwingUtilities.invokeAndWait(() -> checker.solveTable());
		SwingUtilities.invokeAndWait(() -> model.clear());
		model.getOperations().undo();
		assertTrue(check().contains(Messages.getString("MinFA.feedback.well_done")));
		model.getOperations().undo();
		assertTrue(model.isEmpty());
	}
}
