/*
 * A search tree for the tree browser: the root node and the list of every registered node. A
 * subclass such as NPDATree fills both, and counts, focuses and shows the nodes.
 */
package ch.ethz.exorciser.treebrowser;

import java.util.List;

/**
 * A tree of nodes, as shown by the TreeView.
 *
 * @see Node
 * @see TreeView
 */
public abstract class Tree {

  /**
   * Returns the root node of the tree.
   *
   * @return the root node
   */
  public Node root() {
    return _root;
  }

  protected Node _root = null;

  /**
   * All nodes registered in the tree, hidden ones included.
   */
  protected List _nodes = null;

}
