package ch.ethz.exorciser.ifa;

/**
 * Signals that an operation does not fit the automaton, e.g. it is not deterministic, has no
 * start state, or its alphabet lacks epsilon.
 */
public class FAException extends Exception {

	public FAException(String msg) {
		super(msg);
	}
}
