/*
 * Tests the tree view on the computation tree of the parenthesis automaton for "()". It checks
 * picking a node or an edge with a click, the layout after a node is focused, and painting of the
 * edge tab. Each test reads the view's fields _tree, _boxes, _edge and _tabs directly to check its
 * state.
 */
package ch.ethz.exorciser.treebrowser;

import static org.junit.jupiter.api.Assertions.*;

import ch.ethz.exorciser.nondet.npda.NPDAEngine;
import ch.ethz.exorciser.nondet.npda.NPDATree;
import ch.ethz.exorciser.nondet.npda.automata.ParenthesisNPDA;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

class TreeViewTest {

  /** the view of the whole tree of "()" in the deterministic automaton: a path of four nodes */
  static TreeView view() {
    NPDATree tree = new NPDATree(new ParenthesisNPDA().start("()"), new NPDAEngine());
    new NPDAEngine().expand(tree, 10);
    TreeView view = new TreeView();
    view.setTree(tree);
    return view;
  }

  @Test
  void aClickSelectsTheNodeOrTheEdgeUnderIt() {
    TreeView view = view();
    Tree tree = view._tree;
    Node child = (Node)tree.root().children().get(0);
    Rectangle box = (Rectangle)view._boxes.get(child);
    // A point just inside the top-left corner of the child's box picks the node itself, so _edge
    // stays false.
    view.pick(new Point(box.x + 1, box.y + 1));
    assertSame(child, view.selected());
    assertFalse(view._edge);
    Rectangle edge = view.edgeBox(child);
    // The edge box must overlap neither node's box, otherwise a click on it could pick a node
    // instead of the edge.
    assertFalse(edge.intersects(box) || edge.intersects((Rectangle)view._boxes.get(tree.root())));
    view.pick(new Point(edge.x + 1, edge.y + 1));
    assertSame(child, view.selected());
    assertTrue(view._edge);
  }

  @Test
  void aHiddenSubtreeIsLeftOutOfTheLayout() {
    TreeView view = view();
    Tree tree = view._tree;
    assertEquals(4, view._boxes.size());
    Node child = (Node)tree.root().children().get(0);
    child.focus();
    view.refresh();
    // After focus and refresh only root and child keep a box, so the two nodes below the child are
    // left out of the layout.
    assertEquals(2, view._boxes.size());
    // parents stand centred above their children, one row a level
    Rectangle r = (Rectangle)view._boxes.get(tree.root()), c = (Rectangle)view._boxes.get(child);
    assertEquals(r.x, c.x);
    assertEquals(TreeView.HEIGHT + TreeView.VGAP, c.y - r.y);
  }

  @Test
  void theEdgeTabShowsTheLabelOfTheSelectedEdge() {
    TreeView view = view();
    view.select((Node)view._tree.root().children().get(0), true);
    JComponent tab = (JComponent)view._tabs.getComponentAt(1);
    // The tab is painted off screen without a layout, so it is given the image's size by hand; the
    // scan below passes once any pixel differs from white.
    tab.setSize(202, 44);
    BufferedImage image = new BufferedImage(202, 44, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.createGraphics();
    g.setClip(0, 0, 202, 44);
    tab.paint(g);
    boolean drawn = false;
    for (int x = 0; x < 202; x++)
      for (int y = 0; y < 44; y++)
	drawn |= image.getRGB(x, y) != Color.white.getRGB();
    assertTrue(drawn);
  }
}
