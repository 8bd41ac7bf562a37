/*
 * Tests for the NPDA search. An automaton's start configuration for a word becomes the root of an
 * NPDATree, the NPDAEngine expands configurations into children by applying rules, and a word is
 * accepted when the tree holds an accepting configuration.
 */
package ch.ethz.exorciser.nondet.npda;

import static org.junit.jupiter.api.Assertions.*;

import ch.ethz.exorciser.nondet.npda.automata.NPDA;
import ch.ethz.exorciser.nondet.npda.automata.PalindromeNPDA;
import ch.ethz.exorciser.nondet.npda.automata.ParenthesisByGrammarNPDA;
import ch.ethz.exorciser.nondet.npda.automata.ParenthesisNPDA;
import ch.ethz.exorciser.nondet.npda.automata.RegexExampleNPDA;

import org.junit.jupiter.api.Test;

class NPDAEngineTest {

  /**
   * max bounds how far expand grows the tree from the root.
   */
  static NPDATree run(NPDA npda, String word, int max) {
    NPDATree tree = new NPDATree(npda.start(word), new NPDAEngine());
    tree._engine.expand(tree, max);
    return tree;
  }

  @Test
  void eachAutomatonAcceptsItsDefaultWordAndRejectsAnOther() {
    NPDA[] automata = { new PalindromeNPDA(), new ParenthesisNPDA(), new ParenthesisByGrammarNPDA(),
			new RegexExampleNPDA() };
    // Each entry is a word outside the language of the automaton at the same index.
    String[] outside = { "011", "(]", "(]", "a" };
    for (int i = 0; i < automata.length; i++) {
      assertFalse(run(automata[i], automata[i].defaultWord(), 10000).accepting().isEmpty(),
		  automata[i].name());
      assertTrue(run(automata[i], outside[i], 10000).accepting().isEmpty(), automata[i].name());
    }
  }

  @Test
  void childIsACopyInTheRuleTargetWithTheRuleApplied() {
    NPDAConfiguration root = new ParenthesisByGrammarNPDA().start("()");
    NPDATree tree = new NPDATree(root, new NPDAEngine());
    tree._engine.expand(root);
    // numNodes counts the root as well, so the root has four children, one per rule that applies
    // to S$ at the start of ().
    assertEquals(4, tree.numNodes() - 1);
    NPDAConfiguration c = (NPDAConfiguration)root.children().get(1);
    // Child 1 applied ε,S/(S): the S on top of S$ is replaced and no input is read, so wordPos
    // stays 0. The root still shows S$, so the child is a changed copy.
    assertEquals("(S)$", c.stack());
    assertEquals("S$", root.stack());
    assertEquals(0, c.wordPos());
    assertEquals("\u03b5,S/(S)", c._transition.toString());
    assertSame(root, c.getParent());
  }

  @Test
  void anEarlierTreeKeepsItsWordWhenTheAutomatonStartsAgain() {
    NPDA npda = new PalindromeNPDA();
    NPDAConfiguration first = npda.start("0110");
    // Starting again with another word must leave the earlier configuration's word as it was, with
    // $ at its end.
    npda.start("1");
    assertEquals("0110$", first.word());
  }

  @Test
  void randomPalindromesStayWithinTheLengthBound() {
    NPDA npda = new PalindromeNPDA();
    for (int i = 0; i < 2000; i++) {
      String w = npda.randomWord();
      // Every random word must be at most 20 long and read the same reversed.
      assertTrue(w.length() <= 20, w);
      assertEquals(new StringBuilder(w).reverse().toString(), w);
    }
  }
}
