package ch.ethz.exorciser.markov.runtime;

import ch.ethz.exorciser.markov.grammar.Grammar;
import ch.ethz.exorciser.markov.grammar.Production;

import java.util.List;

/**
 * Runs a grammar on a word without a view, by the rules and limits of Visualisation: the first production
 * whose left side occurs in the word is applied at its leftmost occurrence, until a stop production was
 * applied or none applies.
 */
public class CheckerExecution {

	/** the result of a run past a limit; no run gives it, as it holds no symbol */
	public static final String LIMIT_EXCEEDED = "\u0000"; //$NON-NLS-1$

	private List productions;
	private String input;
	private int stepLimit, stringLimit;

	public CheckerExecution(Grammar grammar, String input, Constraints constraints) {
		productions = grammar.getProductions();
		this.input = input;
		stepLimit = constraints.getRelativeStepLimit(input.length());
		stringLimit = constraints.getRelativeStringLimit(input.length());
	}

	/**
	 * @return the final word, or LIMIT_EXCEEDED
	 */
	public String run() {
		String word = input;
		for (int steps = 0;; steps++) {
			if (steps > stepLimit || word.length() > stringLimit)
				return LIMIT_EXCEEDED;
			Production p = null;
			int pos = -1;
			for (int i = 0; i < productions.size() && pos < 0; i++) {
				p = (Production) productions.get(i);
				pos = word.indexOf(p.leftAsString());
			}
			if (pos < 0)
				return word;
			word = word.substring(0, pos) + p.rightAsString() + word.substring(pos + p.leftAsString().length());
			if (p.hasAttribute("STOP")) //$NON-NLS-1$
				return steps + 1 > stepLimit || word.length() > stringLimit ? LIMIT_EXCEEDED : word;
		}
	}
}
