package ch.ethz.exorciser.markov.runtime;

import ch.ethz.exorciser.markov.runtime.ui.Renderer;

import java.awt.Graphics2D;

/**
 * One character of a word in the derivation view, at column x of row y.
 */
public class Symbol {

	public int x, y;
	private String text;

	public Symbol(String text, int x, int y) {
		this.text = text;
		this.x = x;
		this.y = y;
	}

	public String toString() { return text; }

	public void paint(Renderer r, Graphics2D g) {
		r.paintSymbol(this, g);
	}

	public void setFirst() {
		y = 0;
	}
}
