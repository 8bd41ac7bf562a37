/*
 * Base renderer for the production editor that supplies shared helpers: color blending,
 * symbol-list layout, and the arrow and stop glyphs between the two sides of a production.
 * Subclasses implement the painting of symbols, lists, productions, the insert icon and the
 * editor. The layout reads ProductionEditor.fm and the static insets, so both must be set before
 * bounds are computed.
 */
package ch.ethz.exorciser.markov.grammar.view;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.markov.grammar.Grammar;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

public abstract class DefaultRenderer implements Renderer {

	/**
	 * Each RGB channel is a linear blend in which rel is the weight of c1, so rel 0.25 gives 25%
	 * c1 and 75% c2. The alpha channel is dropped, and a rel outside [0,1] returns null.
	 */
	public static Color mixColor(Color c1, Color c2, double rel) {
		if (rel > 1 || rel < 0) return null;
		float cc1[] = new float[3];
		float cc2[] = new float[3];
		c1.getColorComponents(cc1);
		c2.getColorComponents(cc2);
		return new Color((float)(cc1[0]*rel+cc2[0]*(1.-rel)),
				(float)(cc1[1]*rel+cc2[1]*(1.-rel)),
				(float)(cc1[2]*rel+cc2[2]*(1.-rel)));
	}
	
	
	public abstract void configureEditor(ProductionEditor ped);

	public abstract void paintSymbol(Symbol sym, Graphics2D g);


	/* width scales with ProductionEditor.fontsize */
	static BasicStroke arrowStroke = new BasicStroke(ProductionEditor.fontsize / 9.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	//empty symbol
	protected Symbol epsilon = new Symbol(null, new Character(Grammar.EPSILON), null);

	/**
	 * Walks the list from left to right, adding up the width while it places each symbol, and
	 * records the brace positions, the bounds, rrect and the text baseline. With left inset 6, no
	 * label, two symbols of width 10 and hgap 4, the symbols land at x+6 and x+20 and the closing
	 * brace at x+34.
	 */
	public void updateSymListBounds(SymbolList syml, int x, int y) {
		syml.bounds.x = x;
		syml.bounds.y = y;

		int width = SymbolList.insets.left;
		// The height starts at one font line and grows to fit the tallest symbol.
		int height = ProductionEditor.fm.getHeight();
		Symbol current = null;

		// The opening x is recorded before the label width is added, because the label text is
		// drawn starting from it.
		syml.openingBracketsX = x + width;

		//text "marker = {" or "alphabet = {"
		if (syml.isVariableList()) width += ProductionEditor.fm.stringWidth(Messages.getString("Markov.label.marker") + " = {");
		else if (syml.isTerminalList()) width += ProductionEditor.fm.stringWidth(Messages.getString("Markov.label.alphabet") + " = {");

		//for each symbol: update bounds; move right; set height, if greater than current height
		for (int i=0; i<syml.symbols.size(); i++) {
			current = (Symbol)syml.symbols.get(i);
			current.updateBounds(x + width, y + SymbolList.insets.top);
			width += current.getWidth() + syml.symbols_hgap;
			height = Math.max(height, current.getHeight());
		}

		//special: list is empty: leave room for epsilon
		if (syml.symbols.size() == 0) {
			// An empty list reserves empty_hgap so that the painter can place epsilon there.
			width += syml.empty_hgap;
		}

		//text bracket
		syml.closingBracketsX = x + width;
		width += ProductionEditor.fm.stringWidth("}");

		//full size
		syml.bounds.width = width + SymbolList.insets.right - syml.symbols_hgap;
		syml.bounds.height = height + SymbolList.insets.top + SymbolList.insets.bottom;

		//textLineY
		if (current != null) syml.textLineY = current.getTextLineY();
		else syml.textLineY = y + SymbolList.insets.top + Symbol.insets.top
		+ ProductionEditor.fm.getAscent();

		syml.rrect.setFrame(syml.bounds);
	}

	public abstract void paintSymbolList(SymbolList syml, Graphics2D g);

	public abstract void paintProduction(ProductionUI prod, Graphics2D g);

	public abstract void paintInsertIcon(InsertProductionIcon icon, Graphics2D g);

	public abstract void paintProductionEditor(ProductionEditor ped, Graphics2D g);

	protected void paintArrow(Graphics2D g, ProductionUI prod, int x, int y) {
		// The line sits 35% of the ascent above the baseline; with an ascent of 20 and y at 100,
		// mid is 93. Each arrowhead stroke runs 5 px back and 5 px up or down from the tip at
		// x+arrowW.
		int mid = (int)(y - ProductionEditor.fm.getAscent() * .350);
		int topx = x + prod.arrowW;
		Stroke backup = g.getStroke();
		g.setStroke(arrowStroke);
		// line, upper stroke, lower stroke
		g.drawLine(x, mid, topx, mid);
		g.drawLine(topx, mid, topx - 5, mid - 5);
		g.drawLine(topx, mid, topx - 5, mid + 5);
		g.setStroke(backup);
	}

	protected void paintStop(Graphics2D g, ProductionUI prod, int x, int y) {
		int mid = (int)(y - ProductionEditor.fm.getAscent() * .350);
		int topx = x + prod.arrowW;
		Stroke backup = g.getStroke();
		g.setStroke(arrowStroke);
		// line, vertical stop bar
		g.drawLine(x, mid, topx - 5, mid);
		g.drawLine(topx - 5, mid + 5, topx - 5, mid - 5);
		g.setStroke(backup);
	}

}
