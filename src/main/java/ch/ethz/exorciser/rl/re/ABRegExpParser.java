package ch.ethz.exorciser.rl.re;

import ch.ethz.exorciser.fsmgui.Alphabet;

/**
 * Parses regular expressions over the letters a and b.
 * 
 */
public class ABRegExpParser {

	private final String input;

	private int pos;

	private ABRegExpParser(String input) {
		this.input = input;
	}

	/**
	 * Parses the prefix form of the dictionary, one character a token, no blanks:
	 * RE ::= '|' RE RE | '.' RE RE | '*' RE | 'a' | 'b' | 'Ø' | 'ε'. For example "|.ab*a" is ab|a*.
	 * 
	 * @throws REParserException if the string is not exactly one such expression
	 */
	public static RegularExpression createPrefixFormRE(String prefix) throws REParserException {
		ABRegExpParser parser = new ABRegExpParser(prefix);
		RegularExpression re = parser.parse();
		if (parser.pos < prefix.length())
			throw new REParserException("Unexpected characters after position " + parser.pos + " in \"" + prefix + "\"");
		return re;
	}

	private RegularExpression parse() throws REParserException {
		if (pos >= input.length())
			throw new REParserException("Missing operand at the end of \"" + input + "\"");
		char c = input.charAt(pos++);
		// Java evaluates arguments from left to right, so the first operand is read first.
		switch (c) {
		case '|':
			return Union.union(parse(), parse());
		case '.':
			return new Concatenation(parse(), parse());
		case '*':
			return new KleeneStar(parse());
		case 'a':
			return Symbol.createASymbol();
		case 'b':
			return Symbol.createBSymbol();
		case '\u00D8':
			return new Empty();
		default:
			if (c == Alphabet.EPSILON.charValue())
				return new Epsilon();
			throw new REParserException("Unexpected character '" + c + "' at position " + (pos - 1) + " in \"" + input + "\"");
		}
	}
}
