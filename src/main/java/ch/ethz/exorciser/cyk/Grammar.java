/*
 * Holds a context-free grammar as a start symbol, a list of terminals and an array of rules, and
 * answers lookups by rule index and checks whether a symbol is a terminal.
 */
package ch.ethz.exorciser.cyk;

import java.util.ArrayList;
import java.util.List;

public class Grammar {

	private Object startSymbol;
	private Rule[] rules;
	/**
	 * Any symbol not in this list is treated as a non-terminal by isTerminal.
	 */
	private List terminals = new ArrayList();

	public Grammar(Object startSymbol, Object[] terminals, Rule[] rules) {
		this.startSymbol = startSymbol;
		for (int i = 0; i < terminals.length; i++) this.terminals.add(terminals[i]);
		// The given array itself is kept, so later changes to it show here.
		this.rules = rules;
	}
	
	public Grammar(Object startSymbol, Object[] terminals, List rules) {
		this.startSymbol = startSymbol;
		for (int i = 0; i < terminals.length; i++) this.terminals.add(terminals[i]);
		this.rules = new Rule[rules.size()];
		// Each element must be a Rule, or the cast throws ClassCastException.
		for (int i = 0; i < rules.size(); i++) this.rules[i] = (Rule) rules.get(i);
	}

	public Object getStartSymbol() {
		return startSymbol;
	}

	public Rule getRule(int index) {
		return rules[index];
	}

	public int nOfRules() {
		return rules.length;
	}

	public int nOfTerminals() {
		return terminals.size();
	}

	public boolean isTerminal(Object symbol) {
		return terminals.contains(symbol);
	}

	public String toString() {
		// Lays out the start symbol, a blank line, the terminals run together, a blank line, then
		// one rule per line.
		String d = getStartSymbol() + "\n\n";
		for (int i = 0; i < terminals.size(); i++) d += terminals.get(i);
		d += "\n\n";
		for (int i = 0; i < rules.length; i++)
			d += rules[i] + "\n";
		return d;
	}

}
