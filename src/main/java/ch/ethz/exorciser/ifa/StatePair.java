/*
 * Bundles two states with a third state kept for the pair and a marked flag, for use by
 * StatePairs.
 */
package ch.ethz.exorciser.ifa;

/**
 * class that represents a pair of States in a FA
 */
public class StatePair {
	public State first;
	public State second;
	public State state;
	public boolean marked;
	
	public StatePair( State f, State s, State n ) {
		this.first = f;
		this.second = s;
		this.state  = n;
		this.marked = false;
	}
}
