package ch.ethz.exorciser.markov.grammar;

import java.util.HashMap;
import java.util.Map;

/**
 * A production "left -> right" of a Markov algorithm. Each symbol is one character, so both sides are
 * strings. Attributes such as STOP or MARK are kept by name; setting them tells no listener.
 */
public class Production implements Cloneable {

	private String left;
	private String right;
	private Map attributes = new HashMap();

	/**
	 * @param production "left -> right"; the sides hold no blanks, so " -> " gives two empty sides
	 */
	public Production(String production) {
		int i = production.indexOf(" -> "); //$NON-NLS-1$
		left = production.substring(0, i);
		right = production.substring(i + 4);
	}

	public String getLeft() { return left; }

	public String getRight() { return right; }

	public String leftAsString() { return left; }

	public String rightAsString() { return right; }

	void setLeft(String left) { this.left = left; }

	void setRight(String right) { this.right = right; }

	public boolean isEmpty() {
		return left.length() == 0 && right.length() == 0;
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public boolean hasAttribute(String name) {
		return attributes.containsKey(name);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public Object clone() {
		Production clone = new Production(" -> "); //$NON-NLS-1$
		clone.left = left;
		clone.right = right;
		clone.attributes = new HashMap(attributes);
		return clone;
	}

}
