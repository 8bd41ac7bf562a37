/*
 * Recognizes palindromes over 0 and 1. State 0 pushes each symbol it reads, then guesses the
 * middle by moving to state 1 while reading either nothing or one symbol. State 1 pops symbols
 * that equal the input, and reading '$' with '$' on top leads to accepting state 2. The static
 * block loads the automaton's picture once, when the class is initialized.
 */
package ch.ethz.exorciser.nondet.npda.automata;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.nondet.npda.Rule;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JLabel;

/**
 * An NPDA that recognizes palindromes over <code>{0,1}</code>.
 *
 * @see ParenthesisByGrammarNPDA
 */
public class PalindromeNPDA extends NPDA {

  /* required for image loading */
  protected static Image _palImg = null;

  static Class cachedClass; // only a cache needed for accessing resources

  /* Init of this class ensures correct loading of class and image resources */
  static {
    MediaTracker mt = new MediaTracker(new JLabel());
    ClassLoader cl;

    // The image resource named by the message key is looked up through the class loader of
    // ParenthesisByGrammarNPDA.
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

    URL url = cl.getResource(Messages.getString("NPDA.Palindrome.image"));
    _palImg = Toolkit.getDefaultToolkit().getImage(url);
    mt.addImage(_palImg, 0);

    try {
      // Blocks until the image has loaded; an interrupt ends the wait without an error.
      mt.waitForID(0);
    } catch (java.lang.InterruptedException e) {}
  }
  
  public PalindromeNPDA() {
    super(3);
    startState(0);
    addAccept(2);
    // For "010": pushing 0 gives stack "0$", the rule reading "1" takes the middle into state 1,
    // popping 0 against the final 0 leaves "$", and then "$" leads to state 2.
    addRule(new Rule(0,0,"0","","0"));
    addRule(new Rule(0,0,"1","","1"));
    addRule(new Rule(0,1,"","",""));
    addRule(new Rule(0,1,"1","",""));
    addRule(new Rule(0,1,"0","",""));
    addRule(new Rule(1,1,"0","0",""));
    addRule(new Rule(1,1,"1","1",""));
    addRule(new Rule(1,2,"$","$",""));
  }

  public String name() {
    return Messages.getString("NPDA.Palindrome.title");
  }

  public String description() {
    return Messages.getString("NPDA.Palindrome.description");
  }

  public Image image() {
    return _palImg;
  }

  public String defaultWord() {
    return Messages.getString("NPDA.Palindrome.default_word");
  }


  /*
   * <p>Builds a palindrome from the middle outwards: an optional
   *      middle symbol, then the same random symbol is added at
   *      both ends until the coin tells to stop.</p>
   */
  public String randomWord() {
    String s = "";

    if (coin())
      s += coinZeroOne();

    int curlen = 0;
    while (curlen < MAX_GEN_WORD_LEN - 1) {
      int v = coinZeroOne();
      // s is a String, so v + s + v concatenates text; a middle "1" with v = 0 gives "010". The
      // loop ends at the first coin that returns true.
      s = v + s + v;
      curlen = s.length();
      
      if (coin())
        break;
    }

    return s;
  }

  protected int coinZeroOne() {
    if (coin())
      return 0;
    else
      return 1;
  }
}
