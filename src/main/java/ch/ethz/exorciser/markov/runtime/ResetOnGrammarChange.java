package ch.ethz.exorciser.markov.runtime;

import ch.ethz.exorciser.markov.Markov;
import ch.ethz.exorciser.markov.grammar.GrammarChange;
import ch.ethz.exorciser.markov.grammar.GrammarListener;

/**
 * Resets the run of a Markov exercise whenever its grammar changes, as the steps taken so far name
 * productions by their index.
 */
public class ResetOnGrammarChange implements GrammarListener {

	private Markov markov;

	public ResetOnGrammarChange(Markov markov) {
		this.markov = markov;
	}

	public void notify(GrammarChange gc) {
		markov.executeReset();
	}
}
