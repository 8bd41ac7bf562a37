package ch.ethz.exorciser.markov.grammar;

import java.util.ArrayList;
import java.util.List;

/**
 * A Markov algorithm: the alphabet (the symbols of input words), the markers (auxiliary symbols) and the
 * productions in the order they are tried. Every symbol is a one-character String. All changes go through
 * executeGrammarChange, which tells the listeners at once.
 */
public class Grammar implements Cloneable {

	/** drawn into an empty right side; no symbol may be this letter */
	public static final char EPSILON = '\u03b5';

	List alphabet = new ArrayList();
	List markers = new ArrayList();
	List productions = new ArrayList();
	private List listeners = new ArrayList();

	public List getProductions() { return productions; }

	public List getAlphabet() { return alphabet; }

	public List getMarkers() { return markers; }

	public boolean isInAlphabeth(String symbol) {
		return alphabet.contains(symbol);
	}

	public boolean isInMarkers(String symbol) {
		return markers.contains(symbol);
	}

	public void addGrammarListener(GrammarListener l) {
		listeners.add(l);
	}

	public void removeGrammarListener(GrammarListener l) {
		listeners.remove(l);
	}

	/**
	 * Applies the change, then tells each listener. A listener may itself execute changes.
	 */
	public void executeGrammarChange(GrammarChange gc) {
		gc.apply();
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((GrammarListener) ls[i]).notify(gc);
	}

	/**
	 * A deep copy of symbols and productions (with their attributes), without listeners.
	 */
	public Object clone() {
		Grammar clone = new Grammar();
		clone.alphabet.addAll(alphabet);
		clone.markers.addAll(markers);
		for (int i = 0; i < productions.size(); i++)
			clone.productions.add(((Production) productions.get(i)).clone());
		return clone;
	}
}
