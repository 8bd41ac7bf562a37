package ch.ethz.exorciser.markov.grammar.view;

import ch.ethz.exorciser.markov.grammar.Grammar;
import ch.ethz.exorciser.markov.grammar.Production;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of symbol boxes: the alphabet list, the marker list, or one side of a production. The renderer lays
 * it out and draws its labels; the boxes paint themselves.
 */
public class SymbolList {

	public static int VARIABLE_LIST = 0, TERMINAL_LIST = 1, LEFT_SIDE_OF_PROD = 2, RIGHT_SIDE_OF_PROD = 3;
	public static Insets insets = new Insets(2, 2, 2, 2);

	List symbols = new ArrayList();
	Rectangle bounds = new Rectangle(0, 0, 1, 1);
	RoundRectangle2D rrect = new RoundRectangle2D.Double(0, 0, 1, 1, 6, 6);
	int openingBracketsX, closingBracketsX, textLineY;
	int symbols_hgap = 3;
	/** room left in an empty list, where the right side shows epsilon */
	int empty_hgap = 16;

	private Grammar grammar;
	private ProductionUI parent;
	private int type;

	/**
	 * A list of the given symbols (copied), without a production.
	 */
	public SymbolList(Grammar grammar, int type, List symbols) {
		this.grammar = grammar;
		this.type = type;
		for (int i = 0; i < symbols.size(); i++)
			addSymbol(new Symbol(grammar, symbols.get(i), this));
	}

	/**
	 * A side of a production, one symbol a character of side.
	 */
	public SymbolList(Grammar grammar, ProductionUI parent, int type, String side) {
		this.grammar = grammar;
		this.parent = parent;
		this.type = type;
		applySymbols(side);
	}

	public boolean isVariableList() { return type == VARIABLE_LIST; }

	public boolean isTerminalList() { return type == TERMINAL_LIST; }

	public boolean isLeft() { return type == LEFT_SIDE_OF_PROD; }

	public boolean isRight() { return type == RIGHT_SIDE_OF_PROD; }

	public ProductionUI getParentProductionUI() { return parent; }

	public Production getParentProduction() {
		return parent == null ? null : parent.getModel();
	}

	public int size() { return symbols.size(); }

	public Symbol getSymbol(int i) { return (Symbol) symbols.get(i); }

	public int indexOf(Symbol s) { return symbols.indexOf(s); }

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < symbols.size(); i++)
			sb.append(symbols.get(i));
		return sb.toString();
	}

	public void addSymbol(Symbol s) {
		addSymbol(symbols.size(), s);
	}

	public void addSymbol(int i, Symbol s) {
		symbols.add(i, s);
		s.setParentSymbolList(this);
	}

	/** removes this very box, if it is in the list; the box keeps this list as its parent */
	public void removeSymbol(Symbol s) {
		symbols.remove(s);
	}

	/** removes every box showing o */
	public void removeObject(Object o) {
		for (int i = symbols.size() - 1; i >= 0; i--)
			if (getSymbol(i).getModel().equals(o))
				symbols.remove(i);
	}

	public void renameObject(Object oldO, Object newO) {
		for (int i = 0; i < symbols.size(); i++)
			if (getSymbol(i).getModel().equals(oldO))
				getSymbol(i).model = newO;
	}

	public void applySymbols(String side) {
		symbols.clear();
		for (int i = 0; i < side.length(); i++)
			addSymbol(new Symbol(grammar, side.substring(i, i + 1), this));
	}

	/**
	 * @return the index at which a box dropped at x goes in: before the first box whose middle lies right of x
	 */
	public int indexAt(int x) {
		for (int i = 0; i < symbols.size(); i++)
			if (x < getSymbol(i).bounds.x + getSymbol(i).bounds.width / 2)
				return i;
		return symbols.size();
	}

	/**
	 * @return the box hit, else this list if (x, y) lies inside it, else null
	 */
	public Object objectHitBy(int x, int y) {
		for (int i = 0; i < symbols.size(); i++)
			if (getSymbol(i).bounds.contains(x, y))
				return getSymbol(i);
		return bounds.contains(x, y) ? this : null;
	}

	public void updateBounds(Renderer r, int x, int y) {
		r.updateSymListBounds(this, x, y);
	}

	public int getX() { return bounds.x; }

	public int getY() { return bounds.y; }

	public int getWidth() { return bounds.width; }

	public int getHeight() { return bounds.height; }

	public int getTextLineY() { return textLineY; }

	public void paint(Renderer r, Graphics2D g) {
		r.paintSymbolList(this, g);
		for (int i = 0; i < symbols.size(); i++)
			getSymbol(i).paint(r, g);
	}
}
