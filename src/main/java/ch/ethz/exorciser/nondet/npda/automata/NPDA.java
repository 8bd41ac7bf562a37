/*
 * Serves as the base for the predefined NPDAs. A subclass constructor fixes the number of states,
 * then calls startState, addAccept and addRule to fill the per-state rule lists and the
 * accepting-state table. start pads the input with '$' and builds the first configuration. During
 * the search, rules and accept are queried by state number. The padded word is stored in the
 * automaton itself, so each call to start replaces the word of any earlier run.
 */
package ch.ethz.exorciser.nondet.npda.automata;

import ch.ethz.exorciser.nondet.npda.GeneratorParam;
import ch.ethz.exorciser.nondet.npda.NPDAConfiguration;
import ch.ethz.exorciser.nondet.npda.Rule;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class that forms a super class for all (predefined) NPDAs.
 *
 */
abstract public class NPDA implements GeneratorParam {
  
  /**
   * Gets the name of the NPDA
   *
   * @return the name of the NPDA
   */
  abstract public String name();
  
  /**
   * Gets the description of the NPDA.
   *
   * @return the NPDA's description
   */
  abstract public String description();

  /**
   * Starts a configuration from the start state using the
   * given word to be processed.
   *
   * @param word the word to be processes
   * @return the configuration start with this NPDA and the given word
   */
  public NPDAConfiguration start(String word) {
    // The '$' end marker pairs with the '$' at the bottom of the start stack, so a rule that reads
    // "$" and pops "$" can tell that input and stack are both used up; "01" becomes "01$".
    _word = word + '$';
    return new NPDAConfiguration(this, "$", 0, _startState);
  }

  /**
   * Returns a default word to be processed.
   *
   * @return the default word
   */
  abstract public String defaultWord();

  /**
   * Generates a random word which is accepted by this NPDA.
   *
   * @see GeneratorParam#randomWord()
   *
   * @return the generated random word.
   */
  abstract public String randomWord();

  /**
   * Returns the image visualizing this NPDA.
   *
   * @return the image of this NPDA
   */
  abstract public Image image();


  /**
   * Constructor: creates a new NPDA with the given number of states.
   *
   * @param numStates the number of states of this NPDA
   */
  protected NPDA(int numStates) {
    _numStates = numStates;
    _accepting = new boolean[_numStates];
    _rules = new List[_numStates];
    for (int i=0; i < _numStates; i++)
      _rules[i] = new ArrayList();
  }


  protected void addRule(Rule rule) {
    // A rule whose from or to state lies outside 0 to numStates-1 is dropped without notice.
    if (validState(rule.from()) && validState(rule.to()))
      _rules[rule.from()].add(rule);
  }

  protected void addAccept(int i) {
    if (validState(i))
      _accepting[i] = true;
  }

  protected void startState(int i) {
    // An invalid state is ignored and the start state keeps its earlier value, which is -1 if it
    // was never set.
    if (validState(i))
      _startState = i;
  }

  /**
   * Returns a list of all possible rules leaving the given state.
   *
   * @param i the state from where to get all leaving rules
   * @return all rules leading away from the state
   */
  public List rules(int i) {
    // Returns the stored list itself, or null for a state out of range.
    if (validState(i))
      return _rules[i];
    else return null;
  }

  protected boolean validState(int state) {
    if ( (state < _numStates) && (state >= 0) )
      return true;
    else
      return false;
  }
  
  /**
   * Checks if the given state is an accepting state.
   *
   * @param i the state to check for acceptance
   * @return <code>true</code> if the given state is an accepting
   *         state, <code>false</code> otherwise
   */
  public boolean accept(int i) {
    // There is no range check here, so an out-of-range state throws
    // ArrayIndexOutOfBoundsException.
    return _accepting[i];
  }

  /**
   * Gets the word processed by this NPDA.
   *
   * @return the word to be processed
   */
  public String word() {
    return _word;
  }

  /**
   * Returns true with a probability of about one half; the generators combine several calls to get
   * other odds.
   */
  protected boolean coin() {
    if (Math.random() < 0.5)
      return true;
    else
      return false;
  }

  protected int _numStates = 0;
  protected int _startState = -1;
  protected boolean[] _accepting = null; /* accepting states */
  protected List[] _rules = null; // one list of rules per state, i.e. state 3 has its rules in _rules[3]
  protected String _word;

  protected static final int MAX_GEN_WORD_LEN = 20;

}
