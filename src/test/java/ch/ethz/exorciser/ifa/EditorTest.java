/*
 * Drives the finite-automaton editor without a window, through its controller, editor operations,
 * popup menus and mouse listeners. Each test gets a fresh factory, so model, view and undo history
 * start empty. Edits are made by calling listeners and menu actions directly, and their results,
 * including undo and redo, are checked on the FA model.
 */
package ch.ethz.exorciser.ifa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.exorciser.Shared;
import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.FSMEditorOperations;
import ch.ethz.exorciser.fsmgui.FSMMouseInputListener;
import ch.ethz.exorciser.fsmgui.FSMView;
import ch.ethz.exorciser.fsmgui.OrganicLayouter;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.Test;

class EditorTest {

	IFAMVCFactory factory = new IFAMVCFactory(null);
	IFAFSMController controller = (IFAFSMController)factory.getController();
	FSMEditorOperations ops = controller.editorOps;
	FA fa = (FA)factory.getModel();

	/**
	 * Fires every action listener of the item with its action command, as a click would, without
	 * showing the menu.
	 */
	static void click(JMenuItem item) {
		for (int i = 0; i < item.getActionListeners().length; i++)
			item.getActionListeners()[i].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
	}

	/**
	 * Finds a top-level menu item by its text, or null, which lets tests check that an item is
	 * absent.
	 */
	static JMenuItem item(JPopupMenu menu, String text) {
		for (int i = 0; i < menu.getComponentCount(); i++)
			if (menu.getComponent(i) instanceof JMenuItem && text.equals(((JMenuItem)menu.getComponent(i)).getText()))
				return (JMenuItem)menu.getComponent(i);
		return null;
	}

	@Test
	void doubleClickOnTheCanvasAddsTheStartState() {
		FSMView view = controller.getView();
		view.setSize(400, 300);
		// A click count of 2 makes this a double click; the first state added becomes the start
		// state, labelled q0.
		MouseEvent press = new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, 100, 100, 2, false);
		for (int i = 0; i < view.getMouseListeners().length; i++)
			view.getMouseListeners()[i].mousePressed(press);
		assertEquals(1, fa.nOfStates());
		assertEquals("q0", fa.getStartState().getLabel());
	}

	@Test
	void editsUndoAndRedo() {
		State q0 = (State)controller.addState(10, 10);
		State q1 = (State)controller.addState(100, 10);
		assertSame(q0, fa.getStartState());
		assertEquals("q1", q1.getLabel());
		ops.addTransition(q0, q1, Character.valueOf('a'));
		ops.setStateAccepting(q1, true);
		assertEquals("UFA", fa.getFAType());
		ops.clear();
		assertEquals(0, fa.nOfStates());
		// The clear is taken back as one step, restoring states, transitions, the accepting flag
		// and the FA type.
		ops.undo();
		// the start state comes back with the states and transitions
		assertSame(q0, fa.getStartState());
		assertTrue(q0.getNextStateSet(Character.valueOf('a')).contains(q1));
		assertEquals("UFA", fa.getFAType());
		// This undo takes back setStateAccepting; the two redos then replay it and the clear,
		// which leaves no states.
		ops.undo();
		assertFalse(q1.isAccepting());
		ops.redo();
		ops.redo();
		assertEquals(0, fa.nOfStates());
	}

	@Test
	void setModelRetargetsViewAndEdits() {
		FA other = FASerializer.createFA(FAModelTest.ONLY_A);
		factory.setModel(other);
		assertSame(other, controller.getModel());
		State s = (State)controller.addState(50, 50);
		assertTrue(other.getAllStates().contains(s));
		assertNotNull(((FSMView)factory.getView()).getState(s));
		// The label q3 shows that state numbering continues from the loaded automaton instead of
		// starting again at q0.
		assertEquals("q3", s.getLabel());
	}

	@Test
	void inputPopupTogglesSymbols() {
		// The alphabet gets c on top of the standard one, so the transition popup offers c as an
		// item.
		fa.setAlphabet(Alphabet.createABeAlphabet());
		fa.getAlphabet().add(Character.valueOf('c'));
		State q0 = (State)controller.addState(10, 10);
		State q1 = (State)controller.addState(100, 10);
		ops.addTransition(q0, q1, Character.valueOf('a'));
		FSMView view = controller.getView();
		JPopupMenu menu = controller.getInputPopup(view.getTransition(q0, q1));
		// Choosing c adds c to the existing a transition, so two inputs now lead from q0 to q1.
		click(item(menu, "c"));
		assertEquals(2, q0.getInputs().stream().filter(i -> q0.getNextStateSet(i).contains(q1)).count());
		// Delete removes the whole transition, a included.
		click(item(controller.getInputPopup(view.getTransition(q0, q1)), Shared.DELETE));
		assertTrue(q0.getNextStateSet(Character.valueOf('a')).isEmpty());
		// no epsilon item on a loop
		ops.addTransition(q0, q0, Character.valueOf('a'));
		assertEquals(null, item(controller.getInputPopup(view.getTransition(q0, q0)), Alphabet.EPSILON.toString()));
	}

	@Test
	void cellPopupEditsTargets() {
		State q0 = (State)controller.addState(10, 10);
		State q1 = (State)controller.addState(100, 10);
		CellPopup popup = new CellPopup(ops);
		// The matrix rows, in the panel's order, supply the target states the cell popup lists.
		State[] rows = MatrixPanel.orderStates(fa.getAllStates());
		Cell cell = new Cell(q0, Character.valueOf('b'));
		// Choosing q1 and then q0 adds both as b targets of q0, making the cell nondeterministic
		// with two targets.
		click(item(popup.getPopup(cell, rows), "q1"));
		click(item(popup.getPopup(cell, rows), "q0"));
		assertEquals(2, q0.getNextStateSet(Character.valueOf('b')).size());
		// Delete clears every target of the cell, and one undo brings both back.
		click(item(popup.getPopup(cell, rows), Shared.DELETE));
		assertTrue(q0.getNextStateSet(Character.valueOf('b')).isEmpty());
		ops.undo();
		assertEquals(2, q0.getNextStateSet(Character.valueOf('b')).size());
		// no epsilon loop is offered
		assertEquals(null, item(popup.getPopup(new Cell(q1, Alphabet.EPSILON), rows), "q1"));
	}

	@Test
	void alphabetToggleIsUndoable() {
		CustomAlphHandler handler = new CustomAlphHandler(controller);
		// The action command names the symbol to toggle: c is not in the alphabet and is added, ε
		// is in it and is removed.
		handler.actionPerformed(new ActionEvent(this, 0, "c"));
		assertTrue(fa.getAlphabet().contains(Character.valueOf('c')));
		handler.actionPerformed(new ActionEvent(this, 0, Alphabet.EPSILON.toString()));
		assertFalse(fa.getAlphabet().containsEpsilon());
		ops.undo();
		ops.undo();
		// Two undos restore the starting alphabet, so each toggle is its own undo step.
		assertEquals(Alphabet.createABeAlphabet(), fa.getAlphabet());
	}

	@Test
	void labelDragAfterAStillHeadClickKeepsTheTransition() {
		FSMView view = controller.getView();
		view.setSize(400, 300);
		State q0 = (State)controller.addState(50, 150);
		State q1 = (State)controller.addState(300, 150);
		ops.addTransition(q0, q1, Character.valueOf('a'));
		// Painting once lays out the transition, so its head and label have positions to hit-test.
		view.paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
		Point head = null, label = null;
		Point2D p = new Point2D.Double();
		// Maps every pixel to model coordinates to find one point on the transition's label and
		// one on its arrow head; where both hit, the point counts as label.
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 300; y++) {
				view.getModelCoords(p, x, y);
				if (view.getTransitionLabelAt(p.getX(), p.getY()) != null) label = new Point(x, y);
				else if (view.getTransitionHeadAt(p.getX(), p.getY()) != null) head = new Point(x, y);
			}
		FSMMouseInputListener mouse = (FSMMouseInputListener)view.getMouseMotionListeners()[0];
		// A still press and release on the head, then a press on the label and a drag of 40 pixels
		// down; afterwards the transition must still link q0 to q1.
		mouse.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, head.x, head.y, 1, false));
		mouse.mouseReleased(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON1_MASK, head.x, head.y, 1, false));
		mouse.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, label.x, label.y, 1, false));
		mouse.mouseDragged(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_MASK, label.x, label.y + 40, 1, false));
		assertTrue(q0.getNextStateSet(Character.valueOf('a')).contains(q1));
		// the copy a drag keeps of a label reads as the label
		assertEquals("a", view.getTransition(q0, q1).label.copy().getLabelString());
	}

	@Test
	void layoutsAfterTheStateDistanceGrowsAndOnOneCenter() {
		FSMView view = controller.getView();
		State q0 = (State)controller.addState(100, 100);
		State q1 = (State)controller.addState(160, 100);
		// The states start 60 apart; raising the minimum distance to 100 and aligning to the grid
		// has to push them to at least 100 in summed x and y distance.
		view.setMinStateDist(100);
		view.alignWithGrid(true);
		assertTrue(Math.abs(q1.getX() - q0.getX()) + Math.abs(q1.getY() - q0.getY()) >= 100);
		view.alignWithGrid(false);
		// With both states on one centre, the check is that no coordinate the layouter computes
		// becomes NaN.
		q1.setPosition(q0.getX(), q0.getY());
		OrganicLayouter.layout(view);
		assertFalse(Double.isNaN(q0.getX() + q0.getY() + q1.getX() + q1.getY()));
	}

	@Test
	void tableWithEmptyAlphabetPaints() {
		IFACompleteEditor editor = new IFACompleteEditor();
		editor.getController().addState(10, 10);
		// An empty alphabet leaves the matrix without input columns; the test passes if painting
		// throws nothing.
		editor.getModel().setAlphabet(new Alphabet());
		editor.matrixPanel.paintComponent(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
	}
}
