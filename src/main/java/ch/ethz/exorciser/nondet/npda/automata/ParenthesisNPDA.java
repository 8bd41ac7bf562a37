/*
 * Checks balanced ( ) and [ ] sequences with a stack of expected closers. Reading an opening
 * bracket pushes its partner, and reading a closer pops it only when it is on top. '$' on both
 * input and stack reaches accepting state 1. genWord builds random balanced words recursively. The
 * protected constructor lets a subclass start with the given number of states and no rules.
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
 * The PDA recognizing the language of balanced parenthesis sets.
 *
 * Actually this PDA is deterministic: for every configuration at most
 * one rule leaving the current state can be applied.
 *
 * A deterministic PDA also works with the engine for nondeterministic
 * automata.
 */
public class ParenthesisNPDA extends NPDA {

  /* required for image loading */
  protected static Image _pImg = null;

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

    URL url = cl.getResource(Messages.getString("NPDA.Parenthesis.image"));
    _pImg = Toolkit.getDefaultToolkit().getImage(url);
    mt.addImage(_pImg, 0);

    try {
      mt.waitForID(0);
    } catch (java.lang.InterruptedException e) {}
  }
  
  /* allow subclassing with straight-forward imitation */
  protected ParenthesisNPDA(int numStates) {
    super(numStates);
  }

  public ParenthesisNPDA() {
    super(2);
    startState(0);
    addAccept(1);
    // For "[()]": stack "$" becomes "]$", then ")]$", then "]$" and "$", and the final '$' leads
    // to state 1; "(]" gets stuck because ']' is not on top.
    addRule(new Rule(0,0,"(","",")"));
    addRule(new Rule(0,0,"[","","]"));
    addRule(new Rule(0,0,")",")",""));
    addRule(new Rule(0,0,"]","]",""));
    addRule(new Rule(0,1,"$","$",""));
  }


  public NPDAConfiguration start(String word) {
    _word = word + "$";
    return new NPDAConfiguration(this, "$", 0, _startState);
  }


  public String name() {
    return Messages.getString("NPDA.Parenthesis.title");
  }


  public String description() {
    return Messages.getString("NPDA.Parenthesis.description");
  }


  public String defaultWord() {
    return Messages.getString("NPDA.Parenthesis.default_word");
  }


  public String randomWord() {
    return genWord(MAX_GEN_WORD_LEN);
  }

  
  protected String genWord(int maxlen) {
    String s = "";

    if (maxlen < 1)
      return s;
    char c1 = '(';
    char c2 = ')';
    if (coin()) {
      c1 = '[';
      c2 = ']';
    }
    // Each call puts two independent sub-words, each with budget l1, between one bracket pair; l1
    // is below half of maxlen (0 to 9 for 20), so the budget shrinks at every level until it
    // reaches 0 and the empty word ends the recursion.
    int l1 = (int) Math.floor(Math.random() * maxlen / 2.0);
    s = "" + c1 + genWord(l1) + genWord(l1) + c2;
    return s;
  }

 
  public Image image() {
    return _pImg;
  }
}
