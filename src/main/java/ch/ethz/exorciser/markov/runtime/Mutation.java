package ch.ethz.exorciser.markov.runtime;

/**
 * One step of a run: which production was applied, and where in the word.
 */
public class Mutation {

	private int prodNr;
	private int position;

	public Mutation(int prodNr, int position) {
		this.prodNr = prodNr;
		this.position = position;
	}

	public int getProdNr() { return prodNr; }

	public int getPosition() { return position; }
}
