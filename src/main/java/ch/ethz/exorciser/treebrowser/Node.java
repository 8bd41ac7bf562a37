/*
 * A node of a search tree: a link to its parent, the list of its children and a hidden flag. A
 * hidden node stays in the tree but is not drawn, and the nodes below a hidden node are hidden
 * too. focus hides every node off the path from the root to this node; showAll shows the subtree
 * again. A subclass paints itself and the label of the edge from its parent.
 */
package ch.ethz.exorciser.treebrowser;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a Tree.
 *
 * @see Tree
 */
public abstract class Node {

  /**
   * Returns the parent of this node.
   *
   * @return the parent, or <code>null</code> for the root
   */
  public Node getParent() {
    return _parent;
  }

  /**
   * Returns the children of this node.
   *
   * @return the list of children, in the order they were added
   */
  public List children() {
    return _children;
  }

  /**
   * Appends a child to this node.
   *
   * @param child the new child
   */
  public void add(Node child) {
    child._parent = this;
    _children.add(child);
  }

  /**
   * Checks if the node is hidden.
   *
   * @return <code>true</code> if the node is not drawn
   */
  public boolean isHidden() {
    return _hidden;
  }

  /**
   * Makes this node the focus: only the path from the root to this node stays visible.
   */
  public void focus() {
    Node root = this;
    while (root._parent != null)
      root = root._parent;
    root.setHidden(true);
    for (Node n = this; n != null; n = n._parent)
      n._hidden = false;
  }

  /**
   * Shows this node and every node below it.
   */
  public void showAll() {
    setHidden(false);
  }

  protected void setHidden(boolean hidden) {
    _hidden = hidden;
    Iterator iter = _children.iterator();
    while (iter.hasNext())
      ((Node)iter.next()).setHidden(hidden);
  }

  /**
   * Paints the node into the given rectangle.
   */
  public abstract void paint(Graphics g, Rectangle r);

  /**
   * Paints the details of the node into the given rectangle.
   */
  public abstract void paintDetails(Graphics g, Rectangle r);

  /**
   * Paints the label of the edge from the parent to this node into the given rectangle.
   */
  public abstract void paintEdge(Graphics g, Rectangle r);

  /**
   * Paints the details of the edge from the parent to this node into the given rectangle.
   */
  public abstract void paintEdgeDetails(Graphics g, Rectangle r);

  protected Node _parent = null;

  protected List _children = new ArrayList();

  protected boolean _hidden = false;

}
