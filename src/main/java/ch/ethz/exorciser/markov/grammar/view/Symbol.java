package ch.ethz.exorciser.markov.grammar.view;

import ch.ethz.exorciser.markov.grammar.Grammar;
import ch.ethz.exorciser.markov.grammar.Production;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

/**
 * The box of one symbol in the editor: in the alphabet or marker list, or in a side of a production.
 * While dragged it keeps its last list as parent and floats at the pointer.
 */
public class Symbol implements Cloneable {

	public static Insets insets = new Insets(1, 4, 1, 4);
	private static int roundness = 6;

	Rectangle bounds = new Rectangle(0, 0, 1, 1);
	RoundRectangle2D rrect = new RoundRectangle2D.Double(0, 0, 1, 1, roundness, roundness);
	boolean dragged;

	private Grammar grammar;
	Object model;
	private SymbolList parent;
	/** where the pointer grabbed the box, relative to its corner */
	private int grabX, grabY;

	public Symbol(Grammar grammar, Object model, SymbolList parent) {
		this.grammar = grammar;
		this.model = model;
		this.parent = parent;
	}

	public Object getModel() { return model; }

	public String toString() { return model.toString(); }

	public SymbolList getParentSymbolList() { return parent; }

	void setParentSymbolList(SymbolList parent) { this.parent = parent; }

	public ProductionUI getParentProductionUI() {
		return parent == null ? null : parent.getParentProductionUI();
	}

	public Production getParentProduction() {
		return parent == null ? null : parent.getParentProduction();
	}

	public boolean belongsToVariableList() { return parent != null && parent.isVariableList(); }

	public boolean belongsToTerminalList() { return parent != null && parent.isTerminalList(); }

	public boolean belongsToLeftSide() { return parent != null && parent.isLeft(); }

	public boolean belongsToRightSide() { return parent != null && parent.isRight(); }

	/** a marker, not a symbol of the alphabet */
	public boolean isVar() {
		return grammar != null && grammar.isInMarkers(model.toString());
	}

	/**
	 * @return the index over the left side and then the right side, as in ProductionUI.getSymbol, or -1
	 */
	public int getIndexInProduction() {
		if (belongsToLeftSide())
			return parent.indexOf(this);
		if (belongsToRightSide())
			return getParentProductionUI().left.size() + parent.indexOf(this);
		return -1;
	}

	public void grab(int x, int y) {
		grabX = x - bounds.x;
		grabY = y - bounds.y;
	}

	/** moves the floating box so that the grabbed point lies at (x, y) */
	public void setLocation(int x, int y) {
		bounds.setLocation(x - grabX, y - grabY);
		rrect.setFrame(bounds);
	}

	public void drag(boolean b) {
		dragged = b;
	}

	public void updateBounds(int x, int y) {
		bounds.setBounds(x, y, ProductionEditor.fm.stringWidth(toString()) + insets.left + insets.right,
				ProductionEditor.fm.getHeight() + insets.top + insets.bottom);
		rrect.setFrame(bounds);
	}

	public int getWidth() { return bounds.width; }

	public int getHeight() { return bounds.height; }

	public int getTextLineY() {
		return bounds.y + insets.top + ProductionEditor.fm.getAscent();
	}

	public void paint(Renderer r, Graphics2D g) {
		r.paintSymbol(this, g);
	}

	/** a copy with its own box and the same parent list */
	public Object clone() {
		Symbol clone = new Symbol(grammar, model, parent);
		clone.bounds = new Rectangle(bounds);
		clone.rrect = (RoundRectangle2D) rrect.clone();
		return clone;
	}
}
