/*
 * Builds the search tree of an NPDA breadth-first. The children of a configuration are, for each
 * rule of its state that matches, a copy in the rule's target state with the rule applied. A
 * child is complete before it is registered, since the tree lists it as accepting only then. The
 * tree of an automaton with ε-rules that grow the stack, such as the grammar automaton, is
 * infinite, so expand adds at most a given number of nodes a call and keeps the rest for the
 * next call.
 */
package ch.ethz.exorciser.nondet.npda;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The engine that expands the search tree of an NPDA.
 *
 * @see NPDATree
 */
public class NPDAEngine {

  /**
   * Adds the children of the given configuration to it and registers them in its tree.
   *
   * @param c the configuration
   * @return the list of children
   */
  public List expand(NPDAConfiguration c) {
    Iterator iter = c._npda.rules(c.state()).iterator();
    while (iter.hasNext()) {
      Rule r = (Rule)iter.next();
      if (!r.matchConfiguration(c))
	continue;
      NPDAConfiguration child = new NPDAConfiguration(c, r);
      r.applyToConfiguration(child);
      c.add(child);
      child.init(c._tree);
      c._tree.register(child);
    }
    return c.children();
  }

  /**
   * Expands the tree breadth-first, by at most the given number of nodes, starting where the last
   * call stopped.
   *
   * @param tree the tree of this engine
   * @param max the number of nodes to add at most
   * @return <code>true</code> if the tree is complete
   */
  public boolean expand(NPDATree tree, int max) {
    if (_open == null) {
      _open = new LinkedList();
      _open.add(tree.root());
    }
    int added = 0;
    while (!_open.isEmpty() && added < max) {
      List children = expand((NPDAConfiguration)_open.removeFirst());
      added += children.size();
      _open.addAll(children);
    }
    return _open.isEmpty();
  }

  /**
   * The configurations not yet expanded, in breadth-first order.
   */
  protected LinkedList _open = null;

}
