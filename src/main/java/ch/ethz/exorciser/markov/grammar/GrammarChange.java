/*
 * Describes one edit of a Grammar as an id plus the fields that edit needs, built only by the
 * static factories because the constructor is private. Grammar.executeGrammarChange calls apply to
 * carry the edit out, then hands the same object to each listener, which reads getId and the
 * matching getters. Symbols are stored as their toString value so they compare equal to the String
 * entries in the grammar's lists. Removing or renaming a symbol also rewrites both sides of every
 * production.
 */
package ch.ethz.exorciser.markov.grammar;

import java.util.List;

/**
 * One change of a Grammar, made by the static factories and carried out by Grammar.executeGrammarChange.
 * The listeners read the id and the data that go with it.
 */
public class GrammarChange {

	/**
	 * Each factory sets exactly one of these ids; apply and the listeners switch on it.
	 */
	public static final int CHANGE_LEFT = 120, CHANGE_RIGHT = 121, ADD_PRODUCTION = 122, REMOVE_PRODUCTION = 123,
			MOVE_PRODUCTION = 124, CLEAR_ALL = 125, CHANGE_PRODUCTION = 126, SET_STOP = 127, SET_NON_STOP = 128,
			ADD_VARIABLE = 130, REMOVE_VARIABLE = 131, ADD_TERMINAL = 132, REMOVE_TERMINAL = 133, RENAME_SYMBOL = 135;

	private int id;
	private Grammar grammar;
	private Production production;
	private String left, right;
	/**
	 * prodIndex is read only for ADD_PRODUCTION and to only for MOVE_PRODUCTION; for other ids
	 * they stay 0.
	 */
	private int prodIndex, to;
	/**
	 * symbol is the added, removed or old symbol; newSym is set only by createRenameSymbol.
	 */
	private Object symbol, newSym;

	private GrammarChange(int id, Grammar grammar, Production production) {
		this.id = id;
		this.grammar = grammar;
		this.production = production;
	}

	public int getId() { return id; }

	public Production getProduction() { return production; }

	public String getLeft() { return left; }

	public String getRight() { return right; }

	public int getProdIndex() { return prodIndex; }

	/**
	 * getVariable, getTerminal and getOldSym all return the same field; the id tells which meaning
	 * applies.
	 */
	public Object getVariable() { return symbol; }

	public Object getTerminal() { return symbol; }

	public Object getOldSym() { return symbol; }

	public Object getNewSym() { return newSym; }

	public static GrammarChange createAddProduction(Grammar g, Production p, int index) {
		GrammarChange gc = new GrammarChange(ADD_PRODUCTION, g, p);
		gc.prodIndex = index;
		return gc;
	}

	public static GrammarChange createRemoveProduction(Grammar g, Production p) {
		return new GrammarChange(REMOVE_PRODUCTION, g, p);
	}

	/**
	 * Moves the given production object to index to; from is the index it was dragged from.
	 */
	public static GrammarChange createMoveProduction(Grammar g, Production p, int from, int to) {
		GrammarChange gc = new GrammarChange(MOVE_PRODUCTION, g, p);
		gc.to = to;
		return gc;
	}

	public static GrammarChange createChangeProductionLeft(Grammar g, Production p, String left) {
		GrammarChange gc = new GrammarChange(CHANGE_LEFT, g, p);
		gc.left = left;
		return gc;
	}

	public static GrammarChange createChangeProductionRight(Grammar g, Production p, String right) {
		GrammarChange gc = new GrammarChange(CHANGE_RIGHT, g, p);
		gc.right = right;
		return gc;
	}

	public static GrammarChange createChangeProduction(Grammar g, Production p, String left, String right) {
		GrammarChange gc = new GrammarChange(CHANGE_PRODUCTION, g, p);
		gc.left = left;
		gc.right = right;
		return gc;
	}

	public static GrammarChange createSetStopProduction(Grammar g, Production p) {
		return new GrammarChange(SET_STOP, g, p);
	}

	public static GrammarChange createSetNonStopProduction(Grammar g, Production p) {
		return new GrammarChange(SET_NON_STOP, g, p);
	}

	/** removes all productions; the alphabet and the markers stay */
	public static GrammarChange createClearAll(Grammar g) {
		// No production goes with this change, so apply must not touch production for CLEAR_ALL.
		return new GrammarChange(CLEAR_ALL, g, null);
	}

	public static GrammarChange createAddVariable(Grammar g, Object variable) {
		return symbolChange(ADD_VARIABLE, g, variable);
	}

	public static GrammarChange createRemoveVariable(Grammar g, Object variable) {
		return symbolChange(REMOVE_VARIABLE, g, variable);
	}

	public static GrammarChange createAddTerminal(Grammar g, Object terminal) {
		return symbolChange(ADD_TERMINAL, g, terminal);
	}

	public static GrammarChange createRemoveTerminal(Grammar g, Object terminal) {
		return symbolChange(REMOVE_TERMINAL, g, terminal);
	}

	public static GrammarChange createRenameSymbol(Grammar g, Object oldSym, Object newSym) {
		GrammarChange gc = symbolChange(RENAME_SYMBOL, g, oldSym);
		// Stored as a String so it matches the String entries that replaceInList and
		// replaceInSides work on.
		gc.newSym = newSym.toString();
		return gc;
	}

	private static GrammarChange symbolChange(int id, Grammar g, Object symbol) {
		GrammarChange gc = new GrammarChange(id, g, null);
		gc.symbol = symbol.toString();
		return gc;
	}

	/**
	 * Carries the change out on the grammar. Removing a symbol also deletes it from every production side;
	 * productions left empty stay for the editor to remove.
	 */
	void apply() {
		List prods = grammar.productions;
		switch (id) {
			case CHANGE_LEFT:
				production.setLeft(left);
				break;
			case CHANGE_RIGHT:
				production.setRight(right);
				break;
			case CHANGE_PRODUCTION:
				production.setLeft(left);
				production.setRight(right);
				break;
			case ADD_PRODUCTION:
				// An index past the end appends: with 3 productions, index 7 inserts at 3.
				prods.add(Math.min(prodIndex, prods.size()), production);
				break;
			case REMOVE_PRODUCTION:
				prods.remove(production);
				break;
			case MOVE_PRODUCTION:
				// Removing first means to counts positions in the shortened list: moving A in
				// [A,B,C] to 2 gives [B,C] and then [B,C,A].
				prods.remove(production);
				prods.add(Math.min(to, prods.size()), production);
				break;
			case CLEAR_ALL:
				prods.clear();
				break;
			case SET_STOP:
				production.setAttribute("STOP", Boolean.TRUE); //$NON-NLS-1$
				break;
			case SET_NON_STOP:
				production.removeAttribute("STOP"); //$NON-NLS-1$
				break;
			case ADD_VARIABLE:
				grammar.markers.add(symbol);
				break;
			case ADD_TERMINAL:
				grammar.alphabet.add(symbol);
				break;
			case REMOVE_VARIABLE:
			case REMOVE_TERMINAL:
				(id == REMOVE_VARIABLE ? grammar.markers : grammar.alphabet).remove(symbol);
				replaceInSides(symbol.toString(), ""); //$NON-NLS-1$
				break;
			case RENAME_SYMBOL:
				// The new name takes the old one's place, keeping the list order; replaceInList
				// changes nothing in a list without the old symbol.
				replaceInList(grammar.markers);
				replaceInList(grammar.alphabet);
				replaceInSides(symbol.toString(), newSym.toString());
				break;
		}
	}

	private void replaceInList(List symbols) {
		int i = symbols.indexOf(symbol);
		if (i >= 0)
			symbols.set(i, newSym);
	}

	/**
	 * String.replace swaps every literal occurrence, so renaming α to β turns the side "αaα" into
	 * "βaβ".
	 */
	private void replaceInSides(String oldS, String newS) {
		for (int i = 0; i < grammar.productions.size(); i++) {
			Production p = (Production) grammar.productions.get(i);
			p.setLeft(p.getLeft().replace(oldS, newS));
			p.setRight(p.getRight().replace(oldS, newS));
		}
	}
}
