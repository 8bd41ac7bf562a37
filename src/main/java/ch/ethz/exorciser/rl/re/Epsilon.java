package ch.ethz.exorciser.rl.re;

import ch.ethz.exorciser.fsmgui.Alphabet;

/**
 * The language that holds only the empty word ε.
 * 
 */
public class Epsilon extends Symbol {

	public Epsilon() {
		// accepting start state; a and b lead to a non-accepting trap
		super(Alphabet.EPSILON.toString(), "10#1#1#1#1");
	}

	public Object clone() {
		return new Epsilon();
	}
}
