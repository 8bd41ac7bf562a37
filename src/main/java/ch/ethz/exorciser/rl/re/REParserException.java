package ch.ethz.exorciser.rl.re;

/**
 * Thrown when a string is not a regular expression of the expected form.
 * 
 */
public class REParserException extends Exception {

	public REParserException(String message) {
		super(message);
	}
}
