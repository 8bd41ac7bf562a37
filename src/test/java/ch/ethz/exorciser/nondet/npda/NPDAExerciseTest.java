/*
 * Drives NPDAExercise through its actions. run builds the tree for the word field and the chosen
 * automaton, the status label reports the node, visible and accepting counts, and next_accepting,
 * focus, show_all and expand change the selection, the visible nodes or the size of the tree.
 */
package ch.ethz.exorciser.nondet.npda;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NPDAExerciseTest {

  @Test
  void runShowsTheTreeAndItsCountsAndFocusesAnAcceptingConfiguration() {
    NPDAExercise ex = new NPDAExercise();
    assertEquals("0110", ex._word.getText());
    ex.run();
    // After run the root is selected.
    assertSame(ex._tree.root(), ex._view.selected());
    assertEquals("Nodes: 17, visible: 17, accepting: 1", ex._status.getText());
    ex.next_accepting();
    assertTrue(((NPDAConfiguration)ex._view.selected()).isAccepting());
    // focus hides each node that is not on the path from the root to the selected accepting
    // configuration.
    ex.focus();
    // root, the four symbols read, the guess of the middle and the end marker
    assertEquals("Nodes: 17, visible: 7, accepting: 1", ex._status.getText());
    assertFalse(ex._view.selected().isHidden());
    ex.show_all();
    assertEquals("Nodes: 17, visible: 17, accepting: 1", ex._status.getText());
  }

  @Test
  void theGrammarAutomatonStopsAtTheBoundAndExpandsOnRequest() {
    NPDAExercise ex = new NPDAExercise();
    // Index 2 of the chooser is the third automaton. With the word (] its search reaches the
    // bound, so _complete stays false.
    ex._chooser.setSelectedIndex(2);
    ex._word.setText("(]");
    ex.run();
    int first = ex._tree.numNodes();
    assertFalse(ex._complete);
    assertTrue(ex._status.getText().endsWith(" (search stopped: expand to go on)"));
    ex.expand();
    assertTrue(ex._tree.numNodes() > first);
    assertTrue(ex._tree.accepting().isEmpty());
  }
}
