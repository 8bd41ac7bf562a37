/*
 * Holds a single transition of an NPDA: a from state, a to state, a string to read, a string to
 * pop and a string to push. matchConfiguration tests a configuration against these strings.
 * applyToConfiguration then rewrites the configuration's stack and advances its read position. The
 * top of the stack is index 0 of the stack string.
 */
package ch.ethz.exorciser.nondet.npda;

/**
 * A rule of an NPDA.
 */
public class Rule {

  protected int _from; /* state we are in as precondition */
  protected int _to; /* state we are in as postcondition */
  protected String _read; /* symbol(s) which must be read to apply this rule */
  protected String _pop; /* beginning of stack that has to be taken away to apply rule */
  protected String _push; /* symbol(s) that have to get pushed onto the stack when rule is used */


  /**
   * Constructor: constructs a new rule from given state, symbols, and stack
   * contents.
   *
   * @param from the state before the rule is applied
   * @param to the state after the rule has been applied
   * @param read the symbol(s) required to be read from input to apply rule
   * @param pop the symbol(s) required to be on top of the stack
   * @param push the symbol(s) that are pushed onto the stack
   */
  public Rule(int from, int to, String read, String pop, String push) {
    _from = from;
    _to = to;
    _read = read;
    _pop = pop;
    _push = push;
  }

  /**
   * Returns the source state of the rule.
   *
   * @return the state before the rule is applied
   */
  public int from() {
    return _from;
  }

  /**
   * Returns the target state of the rule.
   *
   * @return the state after the rule is applied
   */
  public int to() {
    return _to;
  }

  /**
   * Returns the input symbol(s) required to use the rule.
   *
   * @return the required symbol(s) for the input
   */
  public String read() {
    return _read;
  }

  /**
   * Returns the symbol(s) required to be on the stack to apply this rule.
   *
   * @return the required symbol(s) on the stack
   */
  public String pop() {
    return _pop;
  }

  /**
   * Returns the symbols that will be pushed on the stack when the rule
   * is applied.
   *
   * @return the symbol(s) on the stack
   */
  public String push() {
    return _push;
  }
  
  /**
   * Matches the rule to the current configuration. The rule matches
   * iff the current input symbol at the input pointer matches
   * the <code>read</code> symbols required by the rule and iff the
   * current stack has the <code>pop</code> symbols at the top.
   *
   * @param c the current configuration
   * @return <code>true</code> if the rule matches the current configuration,
   *         <code>false</code> otherwise
   */
  public boolean matchConfiguration(NPDAConfiguration c) {
    // An empty read or pop string always passes its test, which is how rules that read nothing or
    // ignore the stack apply; read "0" on "010$" matches at position 2 but not at position 1.
    if ( (c.word().startsWith(read(), c.wordPos())) 
	 && (c.stack().startsWith(pop())) )
      return true;
    else
      return false;
  }

  /**
   * Applies the rule to the given configuration. This changes the
   * configuration of the NPDA.
   *
   * @param c the configuration to which the rule is applied
   */
  public void applyToConfiguration(NPDAConfiguration c) {
    // Assumes the rule matched, because the first pop().length() characters are removed without
    // checking them; with stack "S$", pop "S" and push "(S)", the stack goes to "$" and then
    // "(S)$".
    StringBuffer sb = new StringBuffer(c.stack());
    sb.delete(0, pop().length());
    sb.insert(0, push());
    c.stack(sb.toString());
    // The position moves by the length of the read string, so a rule with an empty read leaves it
    // unchanged.
    c.wordPos(c.wordPos() + read().length());
  }
}
