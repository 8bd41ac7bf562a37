/*
 * Records the search tree of an NPDA run: the constructor initializes the root configuration with
 * this tree and registers it. Later configurations are added through register, which appends each
 * one to the inherited node list and also to a separate accepting list if it is accepting. The
 * counts are computed over that node list, and focus and showAll pass straight through to the
 * nodes.
 */
package ch.ethz.exorciser.nondet.npda;

import ch.ethz.exorciser.treebrowser.Node;
import ch.ethz.exorciser.treebrowser.Tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a search tree in the case of an NPDA.
 * It extends Tree with new members which are specific to the case of an NPDA.
 * Furthermore, some methods are overriden to represent the special case of
 * NPDAs
 *
 * @see Tree
 *
 */
public class NPDATree extends Tree {

  /**
   * Constructor: constructs a new tree from a given root node
   * and an associated engine.
   *
   * @param root the root node of the tree
   * @param e the engine associated with the tree
   */
  public NPDATree(Node root, NPDAEngine e) {
    super();
    _root = root;
    _engine = e;
    _nodes = new ArrayList();
    _accepting = new LinkedList();
    ((NPDAConfiguration)_root).init(this);
    // init runs before register, so the root is counted in numNodes and, if accepting, appears in
    // accepting().
    register(_root);
  }

  /**
   * Register a configuration in the tree.
   *
   * @param n the configuration
   */
  public void register(Node n) {
    // Nothing stops a node from being added twice, so numNodes counts every call.
    _nodes.add(n);
    // contains compares with equals, so an accepting configuration is listed only once even if it
    // is registered again.
    if ( ((NPDAConfiguration)n).isAccepting()
	 && !_accepting.contains(n))
      _accepting.add(n);
  }
  
  /**
   * Return the number of nodes in the tree.
   *
   * @return the number of nodes.
   */
  public int numNodes() {
    return _nodes.size();
  }

  /**
   * Return the number of visible nodes in the tree. A visible
   * node is a node which is not hidden.
   *
   * @return the number of visible nodes
   */
  public int numVisibleNodes() {
    // Scans every registered node; for example, 5 nodes with 2 hidden give 3.
    int i = 0;
    Iterator iter = _nodes.iterator();
    while (iter.hasNext())
      if (! ((Node)iter.next()).isHidden())
	i++;
    return i;
  }    

  /**
   * Set the current focus of the tree.
   *
   * @param n the node for which the configuration is going to be 
   * focused
   */
  public void focus(Node n) {
    n.focus();
  }

  /**
   * Show the whole tree.
   */
  public void showAll() {
    _root.showAll();
  }

  /**
   * Return a list of all accepting configurations that have
   * been found so far.
   *
   * @return the list of all accepting configurations
   */
  public List accepting() {
    // Returns the live list, so callers see later additions, and any change a caller makes alters
    // the tree's own list.
    return _accepting;
  }

  protected int _depth = -1;

  protected NPDAEngine _engine;

  /**
   * All accepting configurations that have been found so far.
   */
  protected List _accepting = null;

}
