/*
 * Recognizes balanced parentheses and brackets by expanding a grammar on the stack. In state 1, a
 * nonterminal S on top is replaced, without reading, by nothing, (S), [S] or SS. A bracket on top
 * is popped when the same bracket is read. Reaching '$' on both input and stack leads to accepting
 * state 2. The default and random words come from ParenthesisNPDA.
 */
package ch.ethz.exorciser.nondet.npda.automata;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.nondet.npda.NPDAConfiguration;
import ch.ethz.exorciser.nondet.npda.Rule;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JLabel;

/**
 * This class represents an NPDA that recognizes balanced sets
 * of parentheses. While <code>ParenthesisNPDA</code> builds the
 * language directly by pushing closing parentheses on the stack,
 * this class constructs the language from a grammar representation
 * of the language.
 *
 * @see ParenthesisNPDA
 */
public class ParenthesisByGrammarNPDA extends ParenthesisNPDA {

  /* required for image loading */
  protected static Image _pbgImg = null;

  static Class cachedClass; // only a cache needed for accessing resources

  /* Init of this class ensures correct loading of class and image resources */
  static {
    MediaTracker mt = new MediaTracker(new JLabel());
    ClassLoader cl;

    Class<?> c = cachedClass; 
    if (c == null) {
      try {
        c = Class.forName("ch.ethz.exorciser.nondet.npda.automata.ParenthesisByGrammarNPDA");
      } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
      }
      cachedClass = c;
    }
    cl = c.getClassLoader();

    URL url = cl.getResource(Messages.getString("NPDA.ParenthesisByGrammar.image"));
    _pbgImg = Toolkit.getDefaultToolkit().getImage(url);
    mt.addImage(_pbgImg, 0);

    try {
      mt.waitForID(0);
    } catch (java.lang.InterruptedException e) {}
  }
  
  public ParenthesisByGrammarNPDA() {
    super(3);
    startState(1);
    addAccept(2);
    addRule(new Rule(1,1,"","S",""));
    // For "()": stack "S$" becomes "(S)$", reading "(" leaves "S)$", the empty expansion leaves
    // ")$", reading ")" leaves "$", and "$" moves to state 2.
    addRule(new Rule(1,1,"","S","(S)"));
    addRule(new Rule(1,1,"","S","[S]"));
    addRule(new Rule(1,1,"","S","SS"));
    addRule(new Rule(1,1,"(","(",""));
    addRule(new Rule(1,1,")",")",""));
    addRule(new Rule(1,1,"[","[",""));
    addRule(new Rule(1,1,"]","]",""));
    addRule(new Rule(1,2,"$","$",""));
  }

  /**
   * The start stack puts S above '$' so the grammar's start symbol is expanded first; the
   * inherited start would begin with "$" only.
   */
  public NPDAConfiguration start(String word) {
    _word = word + '$';
    return new NPDAConfiguration(this, "S$", 0, _startState);
  }

  public String name() {
    return Messages.getString("NPDA.ParenthesisByGrammar.title");
  }

  public String description() {
    return Messages.getString("NPDA.ParenthesisByGrammar.description");
  }

  public Image image() {
    return _pbgImg;
  }
}
