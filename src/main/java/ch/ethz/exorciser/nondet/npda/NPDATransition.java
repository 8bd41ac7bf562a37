/*
 * The edge from a configuration to the one that a rule made from it. Its text is the rule's read,
 * pop and push strings as "read,pop/push", with ε for an empty string, so "(S)" pushed for "S"
 * without reading shows as "ε,S/(S)".
 */
package ch.ethz.exorciser.nondet.npda;

/**
 * A transition in the search tree of an NPDA: the rule used.
 */
public class NPDATransition {

  /**
   * Constructor: the transition that uses the given rule.
   *
   * @param rule the rule
   */
  public NPDATransition(Rule rule) {
    _rule = rule;
  }

  public String toString() {
    return text(_rule.read()) + "," + text(_rule.pop()) + "/" + text(_rule.push());
  }

  protected static String text(String s) {
    return s.length() == 0 ? "\u03b5" : s;
  }

  protected Rule _rule;

}
