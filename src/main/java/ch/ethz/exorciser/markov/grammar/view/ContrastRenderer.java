/*
 * Paints the grammar production editor in a light palette: each production is a rounded rectangle,
 * each symbol a filled rounded box with a border, and the marker and alphabet lists are drawn with
 * labelled braces. configureEditor sets the static insets and arrow gaps that ProductionUI and
 * SymbolList share, and the inherited layout reads them. paintProduction fills and outlines a
 * production, then draws its index. It then has the left side paint itself through this renderer,
 * draws an arrow or a stop mark, and finally paints the right side. Marks stored as model
 * attributes are blended into the base colors with mixColor.
 */
package ch.ethz.exorciser.markov.grammar.view;

import ch.ethz.exorciser.Messages;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.List;

public class ContrastRenderer extends DefaultRenderer {

	private static Color varBGR = new Color(240, 240, 240);
	private static Color varBorder = new Color(210, 210, 210);
	private static Color varText = new Color(0, 0, 0);
	private static Color termBGR = Color.white;
	private static Color termBorder = new Color(230, 230, 230);
	private static Color termText = new Color(0, 0, 0);
	private static Color varListBorder = new Color(50, 50, 50);
	private static Color termListBorder = new Color(50, 50, 50);
	private static Color prodBGR = Color.white;
	private static Color prodEmptyBorder = new Color(50, 80, 180);
	private static Color prodBorder = Color.white;
	private static Color prodText = new Color(0, 0, 0);
	private static Color draggedSym = new Color(0,0,255,80);
	private static Color draggedProdBorder = new Color(0,140,0,130);

	static BasicStroke ProdBoundsStroke = new BasicStroke(1.4f);
	static BasicStroke listStroke = new BasicStroke(1.4f);
	/**
	 * The width is fontsize/16, capped at 1, and is fixed when the class is initialized; for
	 * example, fontsize 12 gives 0.75 and fontsize 20 gives 1.
	 */
	static BasicStroke symStroke = new BasicStroke(Math.min(ProductionEditor.fontsize / 16f, 1f), BasicStroke.CAP_ROUND,
			BasicStroke.JOIN_ROUND);
	
	/**
	 * These are static fields, so the change applies to every editor and not just to ped, which is
	 * not read here.
	 */
	public void configureEditor(ProductionEditor ped) {
		ProductionUI.insets = new Insets(2,7, 3,7);
		SymbolList.insets = new Insets(2, 6, 2, 3);
		ProductionUI.left_arrow_hgap = 7;
		ProductionUI.arrow_right_hgap = 7;
	}

	public void paintSymbol(Symbol sym, Graphics2D g) {

		boolean v = sym.isVar();

		//fill symbol BG
		boolean customMark = false;
		Color customMarkCol = null;
		// The attribute is read as a List that holds a symbol index (an Integer) at position 0 and
		// a Color at position 1; only the symbol at that index in its production gets the custom
		// mark.
		if (sym.getParentProduction() != null && sym.getParentProduction().hasAttribute(ProductionEditor.ATTR_MARK_SINGLE_SYM)){
			List value = (List) sym.getParentProduction().getAttribute(ProductionEditor.ATTR_MARK_SINGLE_SYM);
			if(sym.getIndexInProduction()==((Integer)value.get(0)).intValue()){
				customMark = true;
				customMarkCol = (Color)value.get(1);
			}
		}
		// Epsilon gets no background or border, only its text.
		if (sym != epsilon) {
			// At weight 0.5, a red mark on a white terminal gives about (255,128,128).
			if (customMark) g.setColor(mixColor(customMarkCol, v ? varBGR : termBGR,0.5));
			else g.setColor(v ? varBGR : termBGR);
			g.fill(sym.rrect);
			// The translucent blue is drawn over the normal fill so that the symbol's own color
			// still shows through.
			if(sym.dragged) {
				g.setColor(draggedSym);
				g.fill(sym.rrect);
			}
		}

		// draw symbol boundary
		if (sym != epsilon) {
			// The lower weight of 0.25 keeps the border closer to its base color than the fill.
			if (customMark) g.setColor(mixColor(customMarkCol, v ? varBorder : termBorder,0.25));
			else g.setColor(v ? varBorder : termBorder);
			// The stroke is restored afterwards so that later drawing with this Graphics is not
			// thinner.
			Stroke backupStroke = g.getStroke();
			g.setStroke(symStroke);
			g.draw(sym.rrect);
			if(sym.dragged) {
				g.setColor(draggedSym);
				g.draw(sym.rrect);
			}
			g.setStroke(backupStroke);
		}

		//draw text
		g.setColor( v ? varText : termText );
		g.drawString(sym.getModel().toString(), sym.bounds.x + Symbol.insets.left, sym.getTextLineY() );
	}

	public void paintSymbolList(SymbolList syml, Graphics2D g) {

		// Only the label and the braces are drawn here, at the x positions that
		// updateSymListBounds computed.
		if (syml.isVariableList()) {
			g.setColor(varListBorder);
			g.drawString(Messages.getString("Markov.label.marker") + " = {", syml.openingBracketsX, syml.getTextLineY() );
			g.drawString("}", syml.closingBracketsX, syml.getTextLineY() );

		} else if (syml.isTerminalList()) {
			g.setColor(termListBorder);
			g.drawString(Messages.getString("Markov.label.alphabet") + " = {", syml.openingBracketsX, syml.getTextLineY() );
			g.drawString("}", syml.closingBracketsX, syml.getTextLineY() );

		} else {
			//the right side: insert epsilon, if it is empty
			if (syml.symbols.isEmpty()) {
				// A single epsilon instance is shared by every empty right side, so it is moved to
				// this list's inset corner before each paint.
				epsilon.updateBounds(syml.getX() + SymbolList.insets.left, syml.getY() + SymbolList.insets.top);
				epsilon.paint(this, g);
			}
		}

	}

	public void paintProduction(ProductionUI prod, Graphics2D g) {
		Composite backupComposit = g.getComposite();
		Stroke backupStroke = g.getStroke();
		// fill production background
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.2f));
		if (prod.getModel().hasAttribute(ProductionEditor.ATTR_MARK))
			g.setColor(mixColor(prodBGR, (Color)prod.getModel().getAttribute(ProductionEditor.ATTR_MARK),0.5));
		else g.setColor(prodBGR);
		g.fill(prod.rrect);
		g.setComposite(backupComposit);
		// draw production boundary
		g.setStroke(ProdBoundsStroke);
		// The dragged color takes precedence over the mark color and the empty-production color.
		if(prod.dragged) {
			g.setColor(draggedProdBorder);
			g.draw(prod.rrect);
		} else {
			if (prod.getModel().hasAttribute(ProductionEditor.ATTR_MARK))
				g.setColor(mixColor(prodBorder, (Color)prod.getModel().getAttribute(ProductionEditor.ATTR_MARK),0.25));
			else if (prod.getModel().isEmpty())
				g.setColor(prodEmptyBorder);
			else g.setColor(prodBorder);
			g.draw(prod.rrect);
		}
		g.setStroke(backupStroke);
		//draw index, -->, left, right, etc.
		g.setColor(prodText);
		g.drawString(prod.index + ": ", prod.indexX, prod.left.getTextLineY());
		prod.left.paint(this, g);
		// The color is set again because painting the left side's symbols leaves the Graphics with
		// a symbol color.
		g.setColor(prodText);
		// The ATTR_STOP attribute selects the stop glyph instead of the plain arrow.
		if (prod.getModel().hasAttribute(ProductionEditor.ATTR_STOP))
			paintStop(g, prod, prod.arrowX, prod.left.getTextLineY());
		else
			paintArrow(g, prod, prod.arrowX, prod.left.getTextLineY());
		prod.right.paint(this, g);
	}
	

	public void paintInsertIcon(InsertProductionIcon icon, Graphics2D g) {
		icon.paint(g);
	}

	public void paintProductionEditor(ProductionEditor ped, Graphics2D g) {
		// Antialiasing and the editor font are set on g before any other painting uses it.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setFont(ProductionEditor.font);
	}

}
