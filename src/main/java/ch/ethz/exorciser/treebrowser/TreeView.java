/*
 * Shows a Tree: the visible nodes are laid out top-down, one row a level, the leaves side by side
 * from left to right and each parent centred above its visible children. Each node paints its own
 * box and the label of the edge from its parent, drawn on that edge. A click selects a
 * node or an edge label; the tabs below the tree show the details of the selected node and of the
 * edge that leads to it.
 */
package ch.ethz.exorciser.treebrowser;

import ch.ethz.exorciser.Messages;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The view of a Tree, with the details of the selected node or edge.
 */
public class TreeView extends JPanel {

  /**
   * Sizes in pixels of a node box and of an edge label, in the proportions the painters of the
   * nodes draw in, and the gaps between the boxes.
   */
  public static final int WIDTH = 203, HEIGHT = 56, EDGE_WIDTH = 101, EDGE_HEIGHT = 22;
  public static final int HGAP = 20, VGAP = 50;

  public TreeView() {
    super(new BorderLayout());
    _canvas.setBackground(Color.white);
    _canvas.setOpaque(true);
    _canvas.addMouseListener(new MouseAdapter() {
	public void mousePressed(MouseEvent e) {
	  pick(e.getPoint());
	}
      });
    _tabs.addTab(Messages.getString("TreeBrowser.tab.node"), new Details(false));
    _tabs.addTab(Messages.getString("TreeBrowser.tab.edge"), new Details(true));
    _tabs.setPreferredSize(new Dimension(300, 150));
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(_canvas), _tabs);
    split.setResizeWeight(1.0);
    add(split, BorderLayout.CENTER);
  }

  /**
   * Shows a new tree, with its root selected.
   *
   * @param t the tree, or <code>null</code> for none
   */
  public void setTree(Tree t) {
    _tree = t;
    _selected = t == null ? null : t.root();
    _edge = false;
    refresh();
  }

  /**
   * Returns the selected node; if an edge is selected, the node it leads to.
   *
   * @return the selected node, or <code>null</code>
   */
  public Node selected() {
    return _selected;
  }

  /**
   * Selects a node, or the edge leading to it, shows its details and scrolls to it.
   *
   * @param n the node
   * @param edge <code>true</code> to select the edge from the node's parent
   */
  public void select(Node n, boolean edge) {
    _selected = n;
    _edge = edge && n.getParent() != null;
    _tabs.setSelectedIndex(_edge ? 1 : 0);
    Rectangle r = (Rectangle)_boxes.get(n);
    if (r != null)
      _canvas.scrollRectToVisible(_edge ? edgeBox(n) : r);
    repaint();
  }

  /**
   * Lays the tree out again, after nodes were added, hidden or shown, and scrolls to the selected
   * node.
   */
  public void refresh() {
    _boxes.clear();
    Dimension d = new Dimension(0, 0);
    if (_tree != null) {
      layout(_tree.root(), 0, HGAP);
      Iterator iter = _boxes.values().iterator();
      while (iter.hasNext()) {
	Rectangle r = (Rectangle)iter.next();
	d.width = Math.max(d.width, r.x + r.width + HGAP);
	d.height = Math.max(d.height, r.y + r.height + HGAP);
      }
    }
    _canvas.setPreferredSize(d);
    // sized now, so that select can scroll before the next layout
    _canvas.setSize(d);
    _canvas.revalidate();
    if (_boxes.containsKey(_selected))
      select(_selected, _edge);
    repaint();
  }

  /**
   * Places n and its visible subtree, the leftmost leaf at x.
   *
   * @return the first free x to the right of the subtree
   */
  protected int layout(Node n, int depth, int x) {
    int next = x, first = -1, last = -1;
    Iterator iter = n.children().iterator();
    while (iter.hasNext()) {
      Node c = (Node)iter.next();
      if (c.isHidden())
	continue;
      next = layout(c, depth + 1, next);
      last = ((Rectangle)_boxes.get(c)).x;
      if (first < 0)
	first = last;
    }
    int bx = first < 0 ? x : (first + last) / 2;
    _boxes.put(n, new Rectangle(bx, HGAP + depth * (HEIGHT + VGAP), WIDTH, HEIGHT));
    return Math.max(next, x + WIDTH + HGAP);
  }

  /**
   * The label box of the edge from n's parent to n.
   */
  protected Rectangle edgeBox(Node n) {
    Rectangle p = (Rectangle)_boxes.get(n.getParent());
    Rectangle r = (Rectangle)_boxes.get(n);
    // two thirds of the way down, where the labels of siblings lie far enough apart
    int mx = (p.x + 2 * r.x) / 3 + WIDTH / 2;
    int my = (p.y + HEIGHT + 2 * r.y) / 3;
    return new Rectangle(mx - EDGE_WIDTH / 2, my - EDGE_HEIGHT / 2, EDGE_WIDTH, EDGE_HEIGHT);
  }

  protected void pick(Point p) {
    Iterator iter = _boxes.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry e = (Map.Entry)iter.next();
      Node n = (Node)e.getKey();
      if (((Rectangle)e.getValue()).contains(p))
	select(n, false);
      else if (n.getParent() != null && edgeBox(n).contains(p))
	select(n, true);
      else
	continue;
      return;
    }
  }

  protected void paintTree(Graphics g) {
    Rectangle clip = g.getClipBounds();
    Iterator iter = _boxes.entrySet().iterator();
    // the edges first, so that no line crosses a box
    while (iter.hasNext()) {
      Map.Entry e = (Map.Entry)iter.next();
      Node n = (Node)e.getKey();
      Rectangle r = (Rectangle)e.getValue();
      Rectangle p = (Rectangle)_boxes.get(n.getParent());
      if (p == null || !clip.intersects(p.union(r)))
	continue;
      g.setColor(Color.black);
      g.drawLine(p.x + WIDTH / 2, p.y + HEIGHT, r.x + WIDTH / 2, r.y);
      Rectangle b = edgeBox(n);
      g.setColor(Color.white);
      g.fillRect(b.x, b.y, b.width, b.height);
      g.setColor(Color.black);
      g.drawRect(b.x, b.y, b.width, b.height);
      Graphics ge = g.create();
      n.paintEdge(ge, b);
      ge.dispose();
    }
    iter = _boxes.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry e = (Map.Entry)iter.next();
      Rectangle r = (Rectangle)e.getValue();
      if (!clip.intersects(r))
	continue;
      g.setColor(Color.white);
      g.fillRect(r.x, r.y, r.width, r.height);
      g.setColor(Color.black);
      Graphics gn = g.create();
      ((Node)e.getKey()).paint(gn, r);
      gn.dispose();
      g.drawRect(r.x, r.y, r.width, r.height);
    }
    if (_selected != null && _boxes.containsKey(_selected)) {
      Rectangle s = _edge ? edgeBox(_selected) : (Rectangle)_boxes.get(_selected);
      g.setColor(Color.blue);
      ((Graphics2D)g).setStroke(new BasicStroke(3));
      g.drawRect(s.x - 2, s.y - 2, s.width + 4, s.height + 4);
    }
  }

  /**
   * A details tab: the details of the selected node, or of the edge leading to it.
   */
  protected class Details extends JComponent {

    Details(boolean edge) {
      _forEdge = edge;
    }

    protected void paintComponent(Graphics g) {
      g.setColor(Color.white);
      g.fillRect(0, 0, getWidth(), getHeight());
      if (_selected == null)
	return;
      // the edge's text is drawn in the current colour
      g.setColor(Color.black);
      if (!_forEdge)
	_selected.paintDetails(g, new Rectangle(0, 0, getWidth(), getHeight()));
      else if (_selected.getParent() != null) {
	// keeps the label's proportions
	int w = Math.min(getWidth(), getHeight() * EDGE_WIDTH / EDGE_HEIGHT);
	_selected.paintEdgeDetails(g, new Rectangle(0, 0, w, w * EDGE_HEIGHT / EDGE_WIDTH));
      }
    }

    protected boolean _forEdge;
  }

  protected Tree _tree = null;

  protected Node _selected = null;

  /**
   * Whether the edge leading to the selected node is selected rather than the node.
   */
  protected boolean _edge = false;

  /**
   * The box of every visible node, in the order of the layout.
   */
  protected Map _boxes = new LinkedHashMap();

  protected JComponent _canvas = new JComponent() {
      protected void paintComponent(Graphics g) {
	g.setColor(getBackground());
	g.fillRect(0, 0, getWidth(), getHeight());
	paintTree(g.create());
      }
    };

  protected JTabbedPane _tabs = new JTabbedPane();

}
