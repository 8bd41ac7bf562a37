/*
 * Runs a finite-state language over a and b as an NPDA. The a and b rules ignore the stack, and
 * only the rule that reads '$' with '$' on top in state 0 reaches accepting state 3. Because 'a'
 * from state 0 may go to state 1 or 2, and similar choices follow, the search branches. randomWord
 * appends blocks of "a" and "ab" chosen by coin flips.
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
 * An NPDA that recognizes a simple regular language over {a, b}.
 */
public class RegexExampleNPDA extends NPDA {

  /* required for image loading */
  protected static Image _reeImg = null;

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

    URL url = cl.getResource(Messages.getString("NPDA.RegexExample.image"));
    _reeImg = Toolkit.getDefaultToolkit().getImage(url);
    mt.addImage(_reeImg, 0);

    try {
      mt.waitForID(0);
    } catch (java.lang.InterruptedException e) {}
  }
  
  public RegexExampleNPDA() {
    super(4);
    startState(0);
    addAccept(3);
    // For "ab": state 0 reads 'a' into state 2, state 2 reads 'b' back into 0, and '$' moves to 3;
    // "aa" succeeds through states 0, 1, 0.
    addRule(new Rule(0,1,"a","",""));
    addRule(new Rule(0,2,"a","",""));
    addRule(new Rule(1,0,"a","",""));
    addRule(new Rule(1,2,"a","",""));
    addRule(new Rule(2,0,"b","",""));
    addRule(new Rule(2,1,"b","",""));
    addRule(new Rule(0,3,"$","$",""));
  }

  public String name() {
    return Messages.getString("NPDA.RegexExample.title");
  }

  public String description() {
    return Messages.getString("NPDA.RegexExample.description");
  }

  public String defaultWord() {
    return Messages.getString("NPDA.RegexExample.default_word");
  }


  public String randomWord() {
    return genWord(MAX_GEN_WORD_LEN);
  }

  
  // appends random blocks of "a" and "ab" until a random length is reached
  // or the coin stops it
  protected String genWord(int maxlen) {
    String s = "";
    // The target length is 0 to maxlen-1; with 0 the loop never runs and the empty word is
    // returned.
    int len = (int) Math.floor(Math.random() * maxlen);

    while (len > s.length()) {
      // This test passes with probability 3/4; otherwise generation stops before reaching the
      // target.
      if (coin() || coin()) {
        if (coin()) {
          s += "ab";
          continue;

        } else if (coin() || coin())
          s += "a";

        else 
          s += "ab";

        // Blocks are appended whole, so the result can end up longer than the target length.
        while (coin())
          s += "ab";

        if (coin())
          s += "a";
        else
          s += "ab";
      } else {
        break;
      }
    }

    return s;
  }

 
  public Image image() {
    return _reeImg;
  }
}
