package ch.ethz.exorciser.markov.grammar;

/**
 * Is told of every change made through Grammar.executeGrammarChange, right after the change.
 */
public interface GrammarListener {

	public void notify(GrammarChange gc);
}
