package ch.ethz.exorciser.markov.grammar.view;

import java.awt.Graphics2D;

/**
 * An interface for production renderers.
 */
public interface Renderer {

	/**
	 * to configure a production editor
	 */
	public void configureEditor (ProductionEditor prodEd);
	
	/**
	 * to paint a symbol
	 */
	public void paintSymbol (Symbol sym, Graphics2D g);
	
	/**
	 * updates a symbol list 
	 */
	public void updateSymListBounds (SymbolList symList, int x, int y);
	
	/**
	 * paints a symbol list
	 */
	public void paintSymbolList (SymbolList symList, Graphics2D g);
	
	/**
	 * paints a prod ui
	 */
	public void paintProduction (ProductionUI prod, Graphics2D g);
	
	/**
	 * paints a insert icon
	 */
	public void paintInsertIcon (InsertProductionIcon icon, Graphics2D g);
	
	/**
	 * paints a production editor
	 */
	public void paintProductionEditor (ProductionEditor prodEd, Graphics2D g);
	
}
