/*
 * A configuration of an NPDA in its search tree: the automaton, the padded word, the read position,
 * the stack (top at index 0) and the state. The word is copied from the automaton when the
 * configuration is made, so a later start on the same automaton leaves this tree as it is. A child
 * is a copy of its parent in the rule's target state; the engine then applies the rule to it. The
 * configuration paints itself, and the edge from its parent, through Painter.
 */
package ch.ethz.exorciser.nondet.npda;

import ch.ethz.exorciser.nondet.npda.automata.NPDA;
import ch.ethz.exorciser.treebrowser.Node;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A configuration of an NPDA, a node of its search tree.
 *
 * @see NPDATree
 */
public class NPDAConfiguration extends Node {

  /**
   * Constructor: a configuration of the given NPDA on the word it processes.
   *
   * @param npda the NPDA
   * @param stack the stack, top first
   * @param wordPos the read position in the word
   * @param state the state
   */
  public NPDAConfiguration(NPDA npda, String stack, int wordPos, int state) {
    _npda = npda;
    _word = npda.word();
    _stack = stack;
    _wordPos = wordPos;
    _state = state;
  }

  /**
   * Constructor: a copy of the parent configuration in the target state of the rule, reached
   * through the rule.
   *
   * @param parent the configuration the rule is applied to
   * @param rule the rule
   */
  protected NPDAConfiguration(NPDAConfiguration parent, Rule rule) {
    this(parent._npda, parent._stack, parent._wordPos, rule.to());
    _word = parent._word;
    _hidden = parent._hidden;
    _transition = new NPDATransition(rule);
  }

  void init(NPDATree tree) {
    _tree = tree;
  }

  /**
   * Checks if the configuration is accepting, that is its state is.
   *
   * @return <code>true</code> if the NPDA accepts in this configuration
   */
  public boolean isAccepting() {
    return _npda.accept(_state);
  }

  /**
   * Returns the word, with the end marker '$'.
   */
  public String word() {
    return _word;
  }

  public int wordPos() {
    return _wordPos;
  }

  public void wordPos(int wordPos) {
    _wordPos = wordPos;
  }

  /**
   * Returns the stack, top first.
   */
  public String stack() {
    return _stack;
  }

  public void stack(String stack) {
    _stack = stack;
  }

  /**
   * Returns the stack as it is shown, top at the left.
   */
  public String getStackString() {
    return _stack;
  }

  public int state() {
    return _state;
  }

  public void paint(Graphics g, Rectangle r) {
    Painter.paint(this, g, r);
  }

  public void paintDetails(Graphics g, Rectangle r) {
    Painter.paintDetails(this, g, r);
  }

  public void paintEdge(Graphics g, Rectangle r) {
    Painter.paint(_transition, g, r);
  }

  public void paintEdgeDetails(Graphics g, Rectangle r) {
    Painter.paintDetails(_transition, g, r);
  }

  protected NPDA _npda;

  protected String _word;

  protected String _stack;

  protected int _wordPos;

  protected int _state;

  /**
   * The transition from the parent to this configuration; <code>null</code> for the root.
   */
  protected NPDATransition _transition = null;

  protected NPDATree _tree = null;

}
