package ch.ethz.exorciser.rl.re;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.ifa.FAModel;
import ch.ethz.exorciser.ifa.FASerializer;
import ch.ethz.exorciser.ifa.State;

/**
 * This class implements a symbol of an alphabet.
 * 
 */
public class Symbol extends RegularExpression {

	private String symbol;

	/**
	 * This constructor creates a FA that accepts exactly the given letters.
	 * 
	 * @param　symbol the letter that is accepted by the FA
	 * @param alphabet the alphabet to use
	 */
	public Symbol(String symbol, Alphabet alphabet) {
		try {
			this.symbol = symbol;
			fa = new FAModel();
			// The alphabet is cloned so that this FA does not hold the caller's Alphabet object.
			fa.setAlphabet((Alphabet) alphabet.clone());
			State one = new State("");
			State two = new State("");
			fa.addState(one);
			fa.addState(two);
			fa.setStartState(one);
			fa.setAccepting(two, true);
			// Only the first character of symbol is used for the transition. An empty string
			// throws here, and the catch below reports it, leaving the FA unfinished.
			one.addTransition(new Character(symbol.toCharArray()[0]), two);
			fa.complete();
		} catch (Exception ex) {
			Debug.showException(ex);
		}
	}

	/**
	 * For the atoms Ø and ε, which are no letters: symbol is printed, serial is their automaton in
	 * FASerializer.createDetABSerial form.
	 */
	protected Symbol(String symbol, String serial) {
		this.symbol = symbol;
		fa = FASerializer.createDetABFA(serial);
	}

	public Object clone() {
		// Builds a fresh two-state FA from the stored symbol rather than cloning fa.
		return new Symbol(symbol, fa.getAlphabet());
	}

	public String getPrefixForm() {
		return getInfixForm();
	}

	public String getSuffixForm() {
		return getInfixForm();
	}

	public String getInfixForm() {
		return symbol;
	}

	public String getBackusNaurForm() {
		return getInfixForm();
	}

	/**
	 * Returns a new RE of type "a"
	 */
	public static Symbol createASymbol() {
		return new Symbol("a", Alphabet.createABeAlphabet());
	}

	/**
	 * Returns a new RE of type "b"
	 */
	public static Symbol createBSymbol() {
		return new Symbol("b", Alphabet.createABeAlphabet());
	}
}
