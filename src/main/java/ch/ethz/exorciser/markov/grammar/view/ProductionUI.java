package ch.ethz.exorciser.markov.grammar.view;

import ch.ethz.exorciser.markov.grammar.Grammar;
import ch.ethz.exorciser.markov.grammar.Production;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

/**
 * To draw a production. It consists of two SymbolLists for
 * the left and the right side of the production.
 */
public class ProductionUI {

	protected static int arrow_right_hgap = 4;
	private static int index_left_hgap = 15;
	protected static Insets insets = new Insets(3,4,3,4);
	protected static int left_arrow_hgap = 4;
	private static int roundness = 5;

	/**
	 * Stays 1x1 until updateBounds runs, so the size getters return that before any layout.
	 */
	private Rectangle bounds = new Rectangle(0,0,1,1);
	private Grammar grammar;
	private Arrow arrow;
	int index;
	int indexX;
	Production model;
	
	/**
	 * Horizontal space reserved for the arrow between the two sides.
	 */
	protected int arrowW = 18;
	protected int arrowX;
	protected boolean dragged;
	protected RoundRectangle2D rrect = new RoundRectangle2D.Double(0,0,1,1,roundness,roundness);
	
	protected SymbolList left;
	protected SymbolList right;

	public class Arrow {
		ProductionUI parent;

		Arrow (ProductionUI parent) {
			this.parent = parent;
		}

		public Production getProduction () { 
			return parent.model;
		}

		public ProductionUI getProductionUI () { 
			return parent; 
		}

		public boolean isStop () {
			return parent.model.hasAttribute (ProductionEditor.ATTR_STOP);
		}
	}

	/**
	 * Constructor
	 */
	public ProductionUI (Grammar grammar, Production model) {
		this.grammar = grammar;
		this.model = model;
		left = new SymbolList (grammar, this, SymbolList.LEFT_SIDE_OF_PROD, 
			model.getLeft());
		right = new SymbolList (grammar, this, SymbolList.RIGHT_SIDE_OF_PROD, 
			model.getRight());
		arrow = new Arrow (this);
	}

	/**
	 * clones the object (a new model)
	 */
	public Object clone () {
		// Only the model and index are copied. The clone builds fresh symbol lists and keeps 1x1
		// bounds until its own updateBounds.
		ProductionUI clone = new ProductionUI (grammar, (Production) model.clone ());
		clone.index = index;

		return clone;
	}
	
	/**
	 * marks the object as being dragged
	 */
	public void drag (boolean b) {
		this.dragged = b;
	}

	/**
	 * returns the height of the object
	 */
	public int getHeight () { 
		return bounds.height; 
	}

	/**
	 * returns the index (position) of the object
	 */
	public int getIndex () { 
		return index; 
	}
	
	/**
	 * returns the left side (as a string)
	 */
	public String getLeftFromView () {
		StringBuffer sb = new StringBuffer ();
		
		for (int i=0;i<left.symbols.size ();i++)	
			sb.append (((Symbol)left.symbols.get (i)).toString ());
			
		return sb.toString ();
	}

	/**
	 * returns the length (T+V) of the production
	 */
	public int getLength () {
		return left.size() + right.size(); 
	}

	/**
	 * returns the hidden model
	 */
	public Production getModel () { 
		return model; 
	}

	/**
	 * returns the right side (as a string)	 
	 */
	public String getRightFromView () {
		StringBuffer sb = new StringBuffer ();
			
		for (int i=0;i<right.symbols.size ();i++) 
			sb.append (((Symbol)right.symbols.get (i)).toString ());

		return sb.toString ();	
	}

	/**
	 * gets the symbol at index i (in left or right side)
	 */
	public Symbol getSymbol (int i) {
		// Indexes run over the left side first, then the right. Example: with 2 left and 3 right
		// symbols, i = 3 is right symbol 1 and i >= 5 gives null.
		if (i < left.size()) 
			return left.getSymbol(i);

		i -= left.size();
		if (i>=0 && i < right.size()) 
			return right.getSymbol(i);

		return null;
	}

	/**
	 * returns the width (in pixels) of the object
	 */
	public int getWidth () { 
		return bounds.width; 
	}

	/**
	 * retrieves the x coordinate of the upper left corner of the object
	 */
	public int getX () { 
		return bounds.x; 
	}

	/**
	 * retrieves the y coordinate of the upper left corner of the object
	 */
	public int getY () { 
		return bounds.y; 
	}

	/**
	 * determines whether an object was hit by (x,y)
	 */
	public Object objectHitBy (int x, int y) {
		// Checks run from most to least specific: symbols, then the arrow, then the production
		// box. A point outside bounds gives null.
		Object obj;
		
		// look for symbol in left side of prod
		obj = left.objectHitBy (x,y);
		if (obj!=null) 
			return obj;

		// look for symbol in the right side of prod
		obj = right.objectHitBy (x,y);
		// The arrow test below spans from the end of the left side to the end of the right side.
		// Right-side symbols were matched above, so a hit there that missed every symbol counts as
		// the arrow.
		if (obj!=null) 
			return obj;

		// look if the hit is on the arrow
		if (bounds.contains (x, y) && x > left.bounds.x + left.bounds.width && 
			x < right.bounds.x + right.bounds.width) 
			return arrow;
		
		// look if we just hit the bounds of the prod.
		if (bounds.contains (x, y)) {
			return this;
		} else return null;
	}
	
	/**
	 * method to paint the production
	 */
	public void paint (Renderer r, Graphics2D g) {
		r.paintProduction (this, g);
	}
	
	/**
	 * removes all occurrences of an object
	 */
	void removeOccurrencesOf (Object o) {
		left.removeObject (o);
		right.removeObject (o);
	}
	
	/**
	 * renames all occurrences of an object
	 */
	void renameOccurrencesOf (Object oldO, Object newO) {
		left.renameObject (oldO, newO);
		right.renameObject (oldO, newO);
	}

	/**
	 * sets the left side of the prod including the sym list
	 */
	void setLeft (String left) {
		// Rebuilds the symbol list only when the text differs, so existing Symbol objects survive
		// an unchanged side.
		if (!left.equals (getLeftFromView()))
			this.left.applySymbols (left);
	}
	
	/**
	 * sets the right side of the prod including the sym list
	 */
	void setRight (String right) {
		if (!right.equals (getRightFromView())) 
			this.right.applySymbols (right);
	}

	/**
	 * updates the bounds
	 */
	void updateBounds (Renderer r, int x, int y) {
		// Layout runs left to right: inset, "index :" label plus gap, left side, gap, arrow, gap,
		// right side, inset. Example: a 20 px label and a 30 px left side put arrowX at x+73 and
		// the right side at x+95. A 25 px right side then makes the width 124.
		bounds.x = x;
		bounds.y = y;
		int width = insets.left, height = 0;
		indexX = bounds.x + width;

		// Static metrics set by ProductionEditor, which must exist before any layout.
		FontMetrics fm = ProductionEditor.fm;

		width += fm.stringWidth (index + " :") + index_left_hgap;
		height = Math.max (height, fm.getHeight ());

		// Each side is laid out before its width is read on the following lines.
		left.updateBounds(r, x + width, y + insets.top);

		width += left.getWidth() + left_arrow_hgap;
		height = Math.max (height, left.getHeight());
		arrowX = bounds.x + width;

		width += arrowW + arrow_right_hgap;
		height = Math.max (height, fm.getHeight());

		right.updateBounds(r, x + width, y + insets.top);

		width += right.getWidth();
		height = Math.max (height, right.getHeight());
		bounds.width = width + insets.right;
		// Height is the tallest of the label, left and right, plus the top and bottom insets.
		bounds.height = height + insets.top + insets.bottom;

		// Keeps the rounded outline in step with the new bounds.
		rrect.setFrame (bounds);
	}
	
}
