package ch.ethz.exorciser.rl.re;

/**
 * The empty language Ø, written with U+00D8 as in the dictionary (not Alphabet.EMPTY).
 * 
 */
public class Empty extends Symbol {

	public Empty() {
		// one non-accepting start state with a and b loops
		super("\u00D8", "0#0#0");
	}

	public Object clone() {
		return new Empty();
	}
}
