/*
 * Parses grammars and rules from text and produces random words from a CNF grammar. createGrammar
 * reads a start line, a terminals line and then rule lines into a Grammar. createWord expands the
 * start symbol by random derivation until only terminals remain. Its length-targeted variant
 * repeats that to get close to a wanted length.
 */
package ch.ethz.exorciser.cyk;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Tools {

	// derives a random word from the start symbol by repeatedly applying random rules
	public static Object[] createWord(Grammar g) throws CouldNotGenerateWordException {
		List w = new ArrayList();
		// Attempt limit per non-terminal, cubic in the rule count: 3 rules give 27 tries.
		int stop = g.nOfRules()*g.nOfRules()*g.nOfRules();
		// A grammar not in CNF yields an empty word.
		if (CYKParser.isCNFGrammer(g)) {
			w.add(g.getStartSymbol());
			// Counts the non-terminals still in the word; CNF makes each binary step add one and
			// each unit step remove one.
			int vars = 1;
			while (vars > 0) {
				List w_ = new ArrayList();
				for (int i = 0; i < w.size(); i++) {
					if (!g.isTerminal(w.get(i))) {
						boolean done = false;
						int counter = 0;
						// Draws rules until one with this left side is accepted; a binary rule is
						// accepted only with probability 0.25, which favours shorter words.
						while (!done) {
							Rule r = g.getRule((int) (Math.random()*g.nOfRules()));
							if (r.getPattern()[0].equals(w.get(i))) {
								if ((r.getReplacement().length==2) && (Math.random()<0.25)) {
									w_.add(r.getReplacement()[0]);
									w_.add(r.getReplacement()[1]);
									vars++;
									done = true;
								} else if (r.getReplacement().length==1) {
									w_.add(r.getReplacement()[0]);
									vars--;
									done = true;
								}
							}
							// Gives up after stop draws for one symbol, or once the next word
							// exceeds 200 symbols.
							if (++counter>stop || w_.size()>200)
								throw new CouldNotGenerateWordException();
						}
					} else w_.add(w.get(i));
				}
				w = w_;
			}
		}
		return w.toArray();
	}

	public static Object[] createWord(Grammar g, int length, int maxiter) throws CouldNotGenerateWordException {
		Object[] cand = createWord(g);
		// Keeps the candidate nearest the wanted length and replaces it only on strict
		// improvement: with target 4 and current 6, a new word of 3 is taken. It stops early on an
		// exact match, and a failure in any attempt is passed on to the caller.
		while (cand.length!=length && maxiter>0) {
			Object[] cand_ = createWord(g);
			if (Math.abs(length-cand_.length)<Math.abs(length-cand.length))
				cand = cand_;
			maxiter--;
		}
		return cand;
	}

	public static Object[] extractSymbols(String word) {
		// Runs of spaces are skipped and a blank string gives an empty array; other whitespace
		// stays inside the symbols.
		StringTokenizer st = new StringTokenizer(word,Rule.DELIMITER);
		Object[] symbols = new Object[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) symbols[i++] = st.nextToken();
		return symbols;
	}
	
	public static String WordToString(Object[] word) {
		String d = "";
		for (int i = 0; i < word.length; i++)
			d += word[i] + Rule.DELIMITER;
		return d;
	}
	
	public static Grammar createGrammar(String desc) throws ParseException {
		// The tokenizer skips empty lines, but a line of only spaces still counts as a rule line.
		StringTokenizer st = new StringTokenizer(desc,"\n");
		if (st.hasMoreTokens()) {
			Object[] s = extractSymbols(st.nextToken().trim());
			// The first line must hold exactly one symbol, the start symbol.
			if (s.length!=1) throw new ParseException();
			Object start = s[0];
			if (st.hasMoreTokens()) {
				Object[] terminals = extractSymbols(st.nextToken());
				// The second line lists the terminals and needs at least one.
				if (terminals.length<1) throw new ParseException();
				List rules = new ArrayList();
				while (st.hasMoreTokens()) {
					rules.add(Rule.createCNFRule(st.nextToken()));
				}
				return new Grammar(start, terminals, rules);
			} else throw new ParseException();
		} else throw new ParseException();
	}

	/**
	 * Both exceptions carry no message; their type alone tells which failure occurred.
	 */
	static class CouldNotGenerateWordException extends Exception {}
	static class ParseException extends Exception {}

}
