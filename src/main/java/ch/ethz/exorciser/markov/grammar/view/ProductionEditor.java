/*
 * Shows a Markov grammar as a terminal list, a marker list and a column of productions, and edits
 * it with the mouse: symbols are dragged into production sides, and productions are reordered,
 * copied and inserted. During a gesture only the view objects (SymbolList, Symbol, ProductionUI)
 * are rearranged. On release the result is sent to the grammar as GrammarChange objects through
 * executeGrammarChange. The grammar then calls notify, which brings the view lists in line and
 * lays them out again. updateBounds stacks every element top to bottom and stores the total size
 * in bounds, which the size getters, resized and printing read. Drag state in fields is set in
 * mousePressed, updated in mouseDragged and handleSymbolDrag, then committed and reset in
 * mouseReleased, so that call order matters.
 */
package ch.ethz.exorciser.markov.grammar.view;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.markov.grammar.Grammar;
import ch.ethz.exorciser.markov.grammar.GrammarChange;
import ch.ethz.exorciser.markov.grammar.GrammarListener;
import ch.ethz.exorciser.markov.grammar.Production;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

public class ProductionEditor extends JPanel 
                            implements MouseInputListener, GrammarListener, Printable {


	/**
	 * ProductionEditor displays a grammar, see setGrammar(grammar).
	 *
	 * Changes in the Model should always activate the method notify(GrammarChange gc)
	 * Any Grammar-Objects SHOULD NEVER be changed in this class!
	 *
	 * In Order to disable / enable special features of the ProductionEditor
	 * set the booleans belonging to the corresponding modes to false/true
	 *
	 * PROGRAMMING NOTE
	 *
	 * Important - The process of updating bounds is somewhat complicated.
	 * The major problems are that ProductionUIs need to know their size to layout the Arrows.
	 * At the same time, the ProductionEditor has to know its size to let the enclosing
	 * JScrollPane know when to display the horizontal scrollbar. We really need a two-pass
	 * layout for that. At the moment this is fixed with the PaintFirstTime trick... 
	 */
	

//#region VARIABLES
	private static Color dragProdColor = new Color(120,120,180);
	static float fontsize = 16;
	/**
	 * font and fm are static, computed once at class load and shared by every editor instance.
	 */
	static Font font;
	static FontMetrics fm;
	/**
	 * Only the static block reads this, at class load, so changing it later does not alter the
	 * metrics already stored in fm.
	 */
	static boolean ANTIALIASED = true;
	static {
		//Fix View-Fields to avoid recalculation
        BufferedImage buf = new BufferedImage(10,10,BufferedImage.TYPE_INT_ARGB);
        // The 10x10 image exists only to supply a Graphics2D whose default font and metrics can be
        // taken without a visible component.
        Graphics2D g = (Graphics2D) buf.getGraphics();
   		// The hint is set before getFontMetrics, so the metrics come from an antialiased rendering
   		// context.
   		if (ANTIALIASED) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                               RenderingHints.VALUE_ANTIALIAS_ON);
        }
 		// deriveFont(float) keeps the default font's family and style and changes only the size,
 		// to fontsize.
 		font = g.getFont().deriveFont(fontsize);
        g.setFont(font);
        fm   = g.getFontMetrics();

	}
	/**
	 * Keys for attributes on Production models: ATTR_MARK holds a Color, and ATTR_MARK_SINGLE_SYM
	 * holds a two-element list of Integer symbol index and Color (see markSingleSymbol).
	 */
	public static String ATTR_STOP = "STOP", ATTR_MARK = "MARK", ATTR_MARK_SINGLE_SYM = "MARK_SINGLE_SYM";
	
	// EDITOR MODES
	public boolean  
		VARLIST_EDITABLE = true,
		TERMLIST_EDITABLE = true,
		PRODUCTIONS_DRAGABLE = true,
	    PRODUCTIONS_EDITABLE	= true,
		SHOW_VAR_LIST = true,
		SHOW_TERM_LIST = true;
	
	//Max of Productions, VARS, TERMS, and Size of productions ...
	public int MAX_LEN_OF_PRODUCTION = Integer.parseInt(Messages.getString("MarkovMaxProductionLength")); //$NON-NLS-1$
	/**
	 * The limits are parsed with Integer.parseInt, so a non-numeric resource value throws
	 * NumberFormatException when the editor is built. setGrammar can raise the three count limits
	 * to fit a loaded grammar but never lowers them.
	 */
	public int MAX_NOF_PRODUCTIONS   = Integer.parseInt(Messages.getString("MarkovMaxNOfProductions")); //$NON-NLS-1$
	public int MAX_NOF_VARS          = Integer.parseInt(Messages.getString("MarkovMaxNOfMarkers")); //$NON-NLS-1$
	public int MAX_NOF_TERMS         = Integer.parseInt(Messages.getString("MarkovMaxNOfSymbols")); //$NON-NLS-1$

	//ProductionEditor Bounds
	private Rectangle bounds    = new Rectangle(0,0,1,1);
	/**
	 * All insets are zero, but updateBounds still adds them to every offset and to the total size.
	 */
	private Insets    insets    = new Insets(0,0,0,0);

	//The Renderer.
	Renderer renderer = new ContrastRenderer();

	//insets / VGAPS
	int  varList_termList_vgap  = 3;
	/**
	 * The terminal list is laid out first, so varList_termList_vgap follows the terminal list and
	 * termList_productionList_vgap follows the variable list.
	 */
	int  termList_productionList_vgap  = 10;
	/**
	 * Added after every production, including the last, so the total height ends with one such
	 * gap.
	 */
	int  productions_vgap = 8;
	//Mouse Tricks
	private Object             hitObject;
	/**
	 * Either the symbol taken from a production side or a clone, when it came from the variable or
	 * terminal list or Ctrl was held.
	 */
	private Symbol draggedSymbol;
	private boolean paintDraggedSym = false; //Will be set to true while sym is being dragged OUT of the list
	private ProductionUI    draggedProduction;
	/**
	 * Productions whose left or right side the dragged symbol left at press time; mouseReleased
	 * submits that side so the removal reaches the grammar.
	 */
	private ProductionUI    ProdWhich_L_Dragged, ProdWhich_R_Dragged;
	/**
	 * Productions whose left or right side currently holds the dragged symbol; handleSymbolDrag
	 * resets both on each drag event, so only the last target is committed.
	 */
	private ProductionUI    ProdWhich_L_Dropped, ProdWhich_R_Dropped;

	/**
	 * Position of the dragged production at press; -1 when no production is being dragged.
	 */
	private int             indexOfDraggedProd = -1;
	/**
	 * Set only when mouseDragged actually reorders; mouseReleased submits a move change only when
	 * both indices are not -1.
	 */
	private int             indexOfDroppedProd = -1;
	/**
	 * An empty production created in the view during a symbol drag and not yet known to the
	 * grammar; on release it is submitted at indexOfInsertedProd or dropped if still empty.
	 */
	private ProductionUI    insertedProduction;
	private int             indexOfInsertedProd = -1;

	//Lists Data
	SymbolList varList;
	SymbolList termList;
	/**
	 * ProductionUI objects in display order, one per grammar production; updateProdIndices keeps
	 * each one's index field equal to its position.
	 */
	List productions = new ArrayList();
	/**
	 * addProduction and removeProduction each clear the other field, so a remove followed by an
	 * add of the same object (as in reordering) works. Two adds, or two removes, of the same
	 * object in a row are ignored.
	 */
	private ProductionUI lastAdded;
	private ProductionUI lastRemoved;
	
	private Grammar grammar;

	/**
	 * The new editor registers itself as another listener on the same grammar. Modes, marks and
	 * drag state are not carried over; the constructor sets them up fresh.
	 */
	public Object clone()
	{
	    	//Is it always safe to assume a non-null grammar_ exists ?
			return new ProductionEditor(grammar);
	}

	public Grammar getGrammar()
	{
		return grammar;
	}

//#endregion

//#region MIXED
	public boolean FORCE_CONSTRAINTS = true;

//#endregion
//#region POPUP MENU

	Popups popups;
	
//#endregion
//#region HITLOCATION
	private class HitLocation {
		/**
		 * Filled by whoIs from the hit object and its parents; fields that do not apply to the hit
		 * stay null.
		 */
		Symbol symbol;
		SymbolList symbolList;
		ProductionUI productionUI;
		Production production;
		
		/**
		 * After whoIs at most one of these flags is true; none is true when the hit was the editor
		 * itself.
		 */
		boolean isSymbol(){return bIsSymbol_;}
		boolean isSymbolList(){return bIsSymbolList_;}
		boolean isProductionUI(){return bIsProdUI_;}
		boolean isArrow(){return bIsArrow_;}
		boolean isInsIcon(){return bIsInsIcon_;}
		/**
		 * True for a symbol or list inside a production side, an arrow, or a whole ProductionUI.
		 */
		boolean insideProduction(){if (production !=null) return true; return false;}
		/**
		 * True for a symbol list with no parent production; mousePressed then compares the list
		 * with varList and termList.
		 */
		boolean insideSymSelection(){if ((symbolList !=null)&&(production ==null)) return true; return false;}
		
		private boolean bIsSymbol_;
		private boolean bIsSymbolList_;
		private boolean bIsProdUI_;
		private boolean bIsArrow_;
		private boolean bIsInsIcon_;
		
		/**
		 * An InsertProductionIcon sets only its flag and leaves every object field null.
		 */
		void whoIs(Object obj){
			// Resetting first is needed because the one instance is reused for every event;
			// otherwise fields from the previous hit would carry over.
			initFields();
			if (obj instanceof Symbol){
				bIsSymbol_ = true;
				symbol = (Symbol) obj;
				symbolList = symbol.getParentSymbolList();
				productionUI = symbol.getParentProductionUI();
				production = symbol.getParentProduction();
			} else if (obj instanceof SymbolList) {
				bIsSymbolList_ = true;
				symbolList = (SymbolList) obj;
				productionUI = symbolList.getParentProductionUI();
				production = symbolList.getParentProduction();
			} else if (obj instanceof ProductionUI.Arrow) {
				bIsArrow_ = true;
				productionUI = ((ProductionUI.Arrow)obj).getProductionUI();
				production   = ((ProductionUI.Arrow)obj).getProduction();
			} else if (obj instanceof InsertProductionIcon) {
				bIsInsIcon_ = true;
			} else if (obj instanceof ProductionUI) {
				bIsProdUI_ = true;
				productionUI = (ProductionUI) obj;
				production = ((ProductionUI)obj).getModel();
			}
		}
		private void initFields() {
			symbol = null;
			symbolList = null;
			productionUI = null;
			production = null;
			bIsSymbol_ = false;
			bIsSymbolList_ = false;
			bIsProdUI_ = false;
			bIsArrow_ = false;
			bIsInsIcon_ = false;
		}
	}
	/**
	 * Reused by every mouse handler; its contents describe only the most recent whoIs call.
	 */
	private HitLocation hitLocation_ = new HitLocation();
	
	/**
	 * Marker shown in the gap between productions while a symbol is dragged; hovering it creates
	 * an empty production there.
	 */
	private InsertProductionIcon insIcon;
//#endregion

//#region CONSTRUCTOR

	public ProductionEditor(Grammar g) {
		super();
		
		addMouseListener(this);
	    addMouseMotionListener(this);
	    
	    popups = new MarkovPopups(this);

	    insIcon = new InsertProductionIcon(this);
		setBackground(Color.white);
	    // The renderer is configured before setGrammar, because setGrammar's layout pass measures
	    // elements through it.
	    renderer.configureEditor(this);

		setGrammar(g);
	}

	public void setGrammar(Grammar grammar) {
		// Detaching first stops changes in the old grammar from reaching this editor. A null
		// argument throws NullPointerException at addGrammarListener.
		if(this.grammar!=null) this.grammar.removeGrammarListener(this);
		grammar.addGrammarListener(this);
		this.grammar = grammar;
		
		varList = new SymbolList(grammar, SymbolList.VARIABLE_LIST, grammar.getMarkers());
		termList = new SymbolList(grammar, SymbolList.TERMINAL_LIST, grammar.getAlphabet());
		// The view is rebuilt in full: both symbol lists and one new ProductionUI per grammar
		// production, in grammar order.
		productions.clear();
		List prod = grammar.getProductions();
		for(int i=0; i<prod.size(); i++) {
			productions.add(new ProductionUI(grammar, (Production)prod.get(i)));
		}
		// A grammar larger than a configured limit still loads, because the limit is raised to
		// match. For example, MAX_NOF_VARS 5 and 7 markers makes it 7.
		if (MAX_NOF_VARS < grammar.getMarkers().size()) MAX_NOF_VARS = grammar.getMarkers().size(); 
		if (MAX_NOF_TERMS < grammar.getAlphabet().size()) MAX_NOF_TERMS = grammar.getAlphabet().size(); 
		if (MAX_NOF_PRODUCTIONS < prod.size()) MAX_NOF_PRODUCTIONS = prod.size(); 
		// Indices are set before layout, so every ProductionUI knows its position when first
		// measured.
		updateProdIndices();
		updateBounds();
		resized(); //resets preferredSize etc. needed by print functions
		
		this.repaint();
	}


//#endregion

//#region BOUNDS
void updateBounds() {

	//This method must calculate the bounds for the whole panel
	// i.e recalculate bounds for symbol lists, productionUIs etc.

	int x = 20;
	// Every element is placed at x = 20 + insets.left and y = 20 + height, where height is the
	// running total. With zero insets, list heights 30 each and two productions of 40: terminals
	// at y 20, markers at 53, productions at 93 and 141, final height 169.
	int y = 20; //One additional row at top+bottom
	int width = 0;
	int height = insets.top;

	//terminal list
	if (SHOW_TERM_LIST) {
		// A hidden list is neither measured nor followed by its gap, so the next element moves up.
		termList.updateBounds(renderer, x+ insets.left, y+height);
		width = Math.max(width, termList.getWidth());
		height += termList.getHeight() + varList_termList_vgap;
	}

	//variable list
	if (SHOW_VAR_LIST) {
		varList.updateBounds(renderer, x+ insets.left, y+height);
		width = Math.max(width, varList.getWidth());
		height += varList.getHeight() + termList_productionList_vgap;
	}
	

	//productions
	for (int i=0;i<productions.size();++i) {
		ProductionUI current = (ProductionUI) productions.get(i);
		current.updateBounds(renderer, x+insets.left, y+height);
		width = Math.max(width, current.getWidth());
		height+=current.getHeight()+productions_vgap;
	}

	// Elements span 20 to 20 + width, so adding 30 leaves a 10 pixel right margin when insets are
	// zero.
	bounds.width = width + insets.left + insets.right + 30; 
	// The running total already ends with a production gap; 20 more is added below it. In the
	// example above, bounds.height becomes 189.
	bounds.height = height+ insets.bottom + 20;
}
//#endregion

//#region PAINTING

private boolean paintFirstTime = true;
/**
 * Drawing order: background, the renderer's editor background, both lists, productions, then a
 * translucent layer for the dragged symbol and insert icon so they lie over everything else.
 */
public void paintComponent(Graphics graphics) {
	
	super.paintComponent(graphics);

	Graphics2D g = (Graphics2D) graphics;
	
	renderer.paintProductionEditor(this, g);
	
	// Runs once per editor; after that, layout relies on the updateBounds calls made by the size
	// getters, notify and the mouse handlers.
	if (paintFirstTime) {
		updateBounds(); //Bug that can only be resolved this way ...
		paintFirstTime = false;
	}
	
	if (SHOW_TERM_LIST) termList.paint(renderer, g);
	if (SHOW_VAR_LIST) varList.paint(renderer, g);

	//paint productions
	
	for (int i=0;i<productions.size();++i) {
		ProductionUI current = (ProductionUI) productions.get(i);
		current.paint(renderer, g);
	}
	
	// The composite is set after all solid elements, so only the dragged symbol and the insert
	// icon are drawn at 70 percent opacity.
	g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
	  // Once the symbol has been inserted into a list, handleSymbolDrag clears paintDraggedSym,
	  // because the list then draws it.
	  if (draggedSymbol != null && paintDraggedSym)
	  	draggedSymbol.paint(renderer, g);
	  renderer.paintInsertIcon(insIcon, g);
	  
	}

//#endregion

//#region MOUSE
private Object objectHitBy(int x, int y) {

	// Hit priority is marker list, terminal list, insert icon, then productions top to bottom. The
	// first hit wins, and the editor itself is returned when nothing is hit.
	Object obj = varList.objectHitBy(x, y);
	if (obj != null) return obj;

	obj = termList.objectHitBy(x, y);
	if (obj != null) return obj;
	
	if (insIcon.contains(x, y)) return insIcon;
	
	for (int i=0; i<productions.size(); ++i) {
		ProductionUI current = (ProductionUI) productions.get(i);
		obj = current.objectHitBy(x, y);
		if (obj != null) return obj;
	}
	return this;
}
//#endregion

//#region SIZE
	public Dimension getPreferredSize() {
		// Each size query runs a full layout pass, so Swing always gets the current extent.
		updateBounds();
		return new Dimension(bounds.width, bounds.height);
	}

    /**
     * Any page after index 0 reports NO_SUCH_PAGE, so the editor prints on one page at screen
     * scale, moved to the imageable origin.
     */
    public int print(Graphics g, PageFormat p, int pageIndex) {
    	if (pageIndex > 0) return NO_SUCH_PAGE;
    	
    	Graphics2D g2D = (Graphics2D) g;
    	g2D.translate(p.getImageableX(), p.getImageableY());
    	this.paint(g2D);
    	return Printable.PAGE_EXISTS;
    }

	public Dimension getMinimumSize() {
		updateBounds();
		return new Dimension(bounds.width, bounds.height);
	}

//#endregion

//#region NOTIFY

	public void notifyAnythingChanged() {
	}

	public void notify(GrammarChange gc) {
		// Marks are cleared on every change, so highlighting from markProduction or
		// markSingleSymbol does not survive a grammar edit.
		unmarkAllProductions();
		unmarkAllSymbols();

			switch(gc.getId()) {

				case GrammarChange.CHANGE_LEFT:
					// The view is found by identity with the changed Production, and its left side
					// is replaced with the new content.
					getProductionUI(gc.getProduction()).setLeft(gc.getLeft());
					resized();
					break;
				case GrammarChange.CHANGE_RIGHT:
					getProductionUI(gc.getProduction()).setRight(gc.getRight());
					resized();
					break;
				case GrammarChange.ADD_PRODUCTION:
					// The editor itself creates views for inserted and copied productions before
					// submitting the add. This check keeps the returning notification from adding
					// such a view a second time.
					if(!productions.contains(getProductionUI(gc.getProduction())))
						addProduction(gc.getProdIndex(), new ProductionUI(grammar, gc.getProduction()));
					updateProdIndices();
					resized();
					break;
				case GrammarChange.REMOVE_PRODUCTION:
					removeProduction(getProductionUI(gc.getProduction()));
					updateProdIndices();
					resized();
					break;
				case GrammarChange.CLEAR_ALL:
					// Only productions are cleared; both symbol lists stay as they are.
					productions.clear();
					resized();
					break;
				case GrammarChange.ADD_VARIABLE:
					// Adding a symbol does not call resized; only the updateBounds and repaint at
					// the end of notify run.
					addVariable(gc.getVariable());
					break;
				case GrammarChange.REMOVE_VARIABLE:
					removeVariable(gc.getVariable());
					resized();
					break;
				case GrammarChange.ADD_TERMINAL:
					addTerminal(gc.getTerminal());
					break;
				case GrammarChange.REMOVE_TERMINAL:
					removeTerminal(gc.getTerminal());
					resized();
					break;

				case GrammarChange.RENAME_SYMBOL:
					renameSym(gc.getOldSym(), gc.getNewSym());
			break;
				default:
					break;
			}
			// Every change, including unknown ids, ends with a layout pass and a repaint.
			updateBounds();
			repaint();
	}


	private void addVariable(Object o) {
		varList.addSymbol(new Symbol(grammar, o, varList));
	}

	/**
	 * Removing a symbol also strips it from every production side. A production left with both
	 * sides empty is then removed through the grammar.
	 */
	private void removeVariable(Object o) {
		varList.removeObject(o);
		removeSymbolFromProductions(o);
	}

	private void addTerminal(Object o) {
		termList.addSymbol(new Symbol(grammar, o, termList));
	}

	private void removeTerminal(Object o) {
		termList.removeObject(o);
		removeSymbolFromProductions(o);
	}
	
	/**
	 * The rename is applied to both symbol lists and to every production side.
	 */
	private void renameSym(Object oldS, Object newS) {
		varList.renameObject(oldS, newS);
		termList.renameObject(oldS, newS);
		renameSymbolsInProductions(oldS, newS);
	}
	
	private void renameSymbolsInProductions(Object oldS, Object newS) {
		for (int i=0; i<productions.size(); ++i) {
			ProductionUI current = (ProductionUI) productions.get(i);
			current.renameOccurrencesOf(oldS, newS);
		}		
	}
	
	private void removeSymbolFromProductions(Object o) {
		for (int i=0; i<productions.size(); ++i) {
			ProductionUI current = (ProductionUI) productions.get(i);
			current.removeOccurrencesOf(o);
		}
		//Productions left empty by the removal are removed as well
		removeEmptyProductions();
	}

	/**
	 * Only the view list changes here; lastRemoved is set only when the list really contained
	 * prod.
	 */
	private void removeProduction(ProductionUI prod) {
		if(prod== lastRemoved) return; //guards against removing the same production twice in a loop
		if(productions.remove(prod)){
			lastRemoved = prod;
			lastAdded = null;
		}
	}
	
	/**
	 * i must lie between 0 and the list size, as ArrayList.add requires; indexAt returning the
	 * size means the production is appended.
	 */
	private void addProduction(int i, ProductionUI prod) {
		if(prod== lastAdded) return; //guards against adding the same production twice in a loop
		productions.add(i, prod);
		updateProdIndices();
		lastAdded = prod;
		lastRemoved = null;
}
	/**
	 * Each removal goes through the grammar, whose change is expected to come back through notify
	 * (case REMOVE_PRODUCTION) and drop current from productions. The next entry then shifts into index i, so
	 * --i makes the loop look at that slot again rather than skip it.
	 */
	public void removeEmptyProductions() {
		for (int i=0; i<productions.size(); ++i) {
			ProductionUI current = (ProductionUI) productions.get(i);
			if ("".equals(current.getLeftFromView())
			    && "".equals(current.getRightFromView())) {
				grammar.executeGrammarChange(GrammarChange.createRemoveProduction(getGrammar(), current.getModel()));
				--i;
			}
		}
	}
	
	
//#endregion

//#region RESIZING
	
	public void resized(){
		// Only once the editor sits under a root pane does it revalidate its parent and
		// grandparent; before that, for example during construction, only the sizes are set.
		updateBounds();
		setPreferredSize(new Dimension(bounds.width, bounds.height));
		// getPreferredSize is overridden to lay out again, so the minimum size equals the size
		// just computed.
		setMinimumSize(this.getPreferredSize());		
		if (getRootPane()!=null){ 
			((JComponent)this.getParent()).revalidate();
			((JComponent)this.getParent().getParent()).revalidate();
			getRootPane().repaint();
		}
	}
	/**
	 * Returns the layout extent, not the component's actual size, so any caller of getSize sees
	 * the space the content needs.
	 */
	public Dimension getSize(){
		updateBounds();
		return new Dimension(bounds.width, bounds.height);
	}
	
//#endregion
	
//#region MARKING
	private boolean ANYTHING_MARKED = false;
	
	/**
	 * An index at or beyond the number of productions is ignored without marking or repainting.
	 */
	public void markProduction(int i, Color markColor) {
		if (i >= productions.size()) return;
		markProduction((ProductionUI) productions.get(i), markColor);
		ANYTHING_MARKED = true;
		//Repaint needed, may be called from OUTSIDE
		this.repaint();
	}

	/**
	 * A null color removes the mark and a non-null color stores it on the Production model.
	 * Removing one mark does not reset ANYTHING_MARKED.
	 */
	public void markProduction(ProductionUI production, Color markColor) {
		if (markColor == null) {
			production.getModel().removeAttribute(ATTR_MARK);
		} else {
			production.getModel().setAttribute(ATTR_MARK, markColor);
			ANYTHING_MARKED = true;
		}
		this.repaint();
	}
	
	public void unmarkAllProductions() {
	for (int i=0; i<productions.size(); ++i) {
		((ProductionUI) productions.get(i)).getModel().removeAttribute(ATTR_MARK);
	}
	ANYTHING_MARKED = false;
	}

	/**
	 * Stores a list of Integer symIndex and the color under ATTR_MARK_SINGLE_SYM, replacing any
	 * earlier one. markSingleSymbol(1, 2, Color.red) gives the second production the list of 2 and
	 * red; symIndex is not range-checked.
	 */
	public void markSingleSymbol(int prodIndex, int symIndex, Color markColor) {
		if (prodIndex >= productions.size()) return;
		Production production = ((ProductionUI) productions.get(prodIndex)).getModel();
		List value = new ArrayList();
		value.add(0, new Integer(symIndex));
		value.add(1, markColor);
		production.setAttribute(ATTR_MARK_SINGLE_SYM, value);
		ANYTHING_MARKED = true;
		this.repaint();
	}

	public void unmarkAllSymbols() {
		for (int i=0; i<productions.size(); ++i) {
			((ProductionUI) productions.get(i)).getModel().removeAttribute(ATTR_MARK_SINGLE_SYM);
		}
		ANYTHING_MARKED = false;
	}

//#endregion


//#region INDICES

	private ProductionUI getProductionUI(Production prod) {
		// Compares with ==, not equals, and returns null when no view exists for prod.
		for (int i=0; i<productions.size(); ++i) {
			ProductionUI current = (ProductionUI) productions.get(i);
			if (current.getModel() == prod) return current;
		}
		return null;
	}

	/**
	 * Must run after any insertion or removal; handleSymbolDrag and getIndexOf read these index
	 * fields.
	 */
	private void updateProdIndices() {
		for (int i=0; i<productions.size(); ++i) ((ProductionUI) productions.get(i)).index = i;
	}

	/**
	 * Returns the first production whose bottom edge lies below y, so a gap belongs to the
	 * production after it. In the layout example above, y 100 gives 0, y 135 gives 1, and y 200
	 * gives 2 (append).
	 */
	private int indexAt(int y) {
		ProductionUI current = null;
		for (int i=0; i<productions.size(); ++i) {
			current = (ProductionUI) productions.get(i);
			if (y < current.getY() + current.getHeight()) return i;
		}
		return productions.size();
	}
	
	/**
	 * Reads the cached index field, so it is only correct after updateProdIndices has run.
	 */
	public int getIndexOf(Production prod) {
		return getProductionUI(prod).index;
	}

	public void mouseMoved(MouseEvent e) {
	}
//#endregion

//#region MOUSE

private boolean PRODUCTION_COPIED = false;
/**
 * Last pointer position handled by press or drag; mouseReleased compares against it to catch drag
 * events that never arrived.
 */
private int lastHandledX;
private int lastHandledY;

	/**
	 * The right button opens a context menu; the left button starts a symbol drag or a production
	 * drag.
	 */
	public void mousePressed(MouseEvent e) {
		lastHandledX = e.getX();
		lastHandledY = e.getY();
		
		//Remove background marks
		if (ANYTHING_MARKED) {
			unmarkAllProductions();
			unmarkAllSymbols();
		}
			
		// getModifiers with BUTTON3_MASK detects the right button.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0) {
						hitObject = objectHitBy(e.getX(), e.getY());
						hitLocation_.whoIs(hitObject); 
						
						// Popups depend on the editable flags. A list that is not editable, or the
						// insert icon, shows no menu.
						if (hitLocation_.insideSymSelection()){
						if (hitLocation_.symbolList == varList && VARLIST_EDITABLE) {
							if (hitLocation_.isSymbol()) {
								popups.getSingleVarMenu(hitLocation_.symbol.getModel()).show(this, e.getX(), e.getY());
							} else {
								popups.getVarListMenu().show(this, e.getX(), e.getY());
							}
						} else if (hitLocation_.symbolList == termList && TERMLIST_EDITABLE) {
							if (hitLocation_.isSymbol()) {
								popups.getSingleTermMenu(hitLocation_.symbol.getModel()).show(this, e.getX(), e.getY());
							} else {
							  	popups.getTermListMenu().show(this, e.getX(), e.getY());
							}
						}						
					} else if (hitLocation_.insideProduction() && PRODUCTIONS_EDITABLE){
						popups.getProductionMenu(hitLocation_.production).show(this, e.getX(), e.getY());
					} else if (hitObject instanceof ProductionEditor) {
						popups.getDefaultMenu().show(this,e.getX(), e.getY());
					}		
				} else {
				//	Left mouse-button
		
				//Attention: Dragging single symbols is NOT allowed if their original
				//position is in the list of Vars / Terms!
			 hitObject = objectHitBy(e.getX(), e.getY());
			 	// Symbol dragging needs PRODUCTIONS_EDITABLE, even when the symbol starts in the
			 	// marker or terminal list.
			 	if ((hitObject instanceof Symbol) && PRODUCTIONS_EDITABLE) {
				//Take into account, that symbols from Var/Term-List are not dragged but cloned on demand
					 draggedSymbol = (Symbol) hitObject;
					 // Cloning leaves the source list unchanged: symbols from the two lists are
					 // always copied, and Ctrl copies a symbol out of a production side.
					 if (draggedSymbol.belongsToVariableList() || draggedSymbol.belongsToTerminalList() || (e.getModifiers() & InputEvent.CTRL_MASK) > 0) {
					 	draggedSymbol = (Symbol) draggedSymbol.clone();
					 } else {
					 	if (FORCE_CONSTRAINTS) {
					 		int index = draggedSymbol.getParentSymbolList().symbols.indexOf(draggedSymbol);
							draggedSymbol.getParentSymbolList().removeSymbol(draggedSymbol);
							draggedSymbol.getParentSymbolList().addSymbol(index, draggedSymbol);
						}
						// Records the side the symbol leaves, so release can submit it even when
						// the symbol ends up elsewhere.
						if (draggedSymbol.belongsToLeftSide())
							ProdWhich_L_Dragged = draggedSymbol.getParentSymbolList().getParentProductionUI(); 
						if (draggedSymbol.belongsToRightSide())
							ProdWhich_R_Dragged = draggedSymbol.getParentSymbolList().getParentProductionUI();
					 }
					 draggedSymbol.grab(e.getX(), e.getY());
					 draggedSymbol.drag(true);
					 // The symbol now follows the pointer and is drawn by paintComponent in the
					 // translucent layer.
					 paintDraggedSym = true;
					 	
					draggedSymbol.setLocation(e.getX(), e.getY());
					
		} else if ((hitObject instanceof ProductionUI || hitObject instanceof SymbolList && hitObject != varList && hitObject != termList ) && PRODUCTIONS_DRAGABLE) {
			//We need a very lucky aim to hit the SymbolList in a ProductionUI - not
			//accepted behaviour, let's use the whole production arrow as dragging object			
				if (hitObject instanceof ProductionUI) draggedProduction = (ProductionUI) hitObject;
				else if (hitObject instanceof SymbolList) draggedProduction = ((SymbolList)hitObject).getParentProductionUI();
					
				// The press index is taken before copying. With Ctrl and below the limit, a clone
				// goes in at that index, pushing the original down one. The clone becomes the
				// dragged production, and PRODUCTION_COPIED makes release submit it.
				indexOfDraggedProd = productions.indexOf(draggedProduction);
				if (((e.getModifiers() & InputEvent.CTRL_MASK) > 0 )
					&& productions.size() < MAX_NOF_PRODUCTIONS ) { //Limit for maximum
					draggedProduction = (ProductionUI) draggedProduction.clone();
					addProduction(indexOfDraggedProd, draggedProduction);
					updateBounds();
					PRODUCTION_COPIED = true;
				} 			
					draggedProduction.drag(true);
					// The production is highlighted while dragged; mouseReleased removes the mark
					// by passing null.
					markProduction(draggedProduction, dragProdColor);
	
			}
		 }
		repaint();
	}

    /**
     * The pointer is hit-tested on every move. Symbol drags are handled on each event, while
     * production reordering runs only when the hit object differs from the previous event's.
     */
    public void mouseDragged(MouseEvent e) {
    	lastHandledX = e.getX();
    	lastHandledY = e.getY();
    	hitObject = objectHitBy(e.getX(), e.getY());
    	hitLocation_.whoIs(hitObject);
    	
    	if (draggedSymbol!= null && hitObject != draggedSymbol) {
    		handleSymbolDrag(e);
    	} else {
    		if (hitObject!= lastHitObject) {
    			lastHitObject = hitObject;
		    	// The production is removed, the list laid out again, and indexAt evaluated
		    	// against the remaining productions' new positions before reinsertion. The remove
		    	// sets lastRemoved and clears lastAdded, so the following add is not skipped.
		    	if (draggedProduction != null && hitLocation_.productionUI != draggedProduction) {
		       		// production reordering
					removeProduction(draggedProduction);
					updateBounds();
					indexOfDroppedProd = indexAt(e.getY());
					addProduction(indexOfDroppedProd, draggedProduction);
					updateBounds();
				}
    		}
		}
	    	repaint();
	    	// Keeps a point 20 pixels below the pointer visible, so the view scrolls while
	    	// dragging downward.
	    	scrollRectToVisible(new Rectangle(new Point(e.getX(), e.getY()+20)));
    	}

	/**
	 * Updated only in the production branch of mouseDragged.
	 */
	Object lastHitObject;
	
    /**
     * Commits in order: pending inserted production, receiving sides, leaving sides, copied
     * production, move. Then all drag state is cleared.
     */
    public void mouseReleased(MouseEvent e) {
		//Fast mouse movements do not always trigger mouseDragged,
		//so a release far from the last handled position is treated as a drag first
    	if (Math.abs(lastHandledX - e.getX()) > 4 || Math.abs(lastHandledY - e.getY()) > 4) {
    		mouseDragged(e);
    	}
    	insIcon.setVisible(false);
    	
    	// The inserted production is submitted only if a symbol landed in it; the add notification
    	// then finds its existing view and does not create another.
    	if (insertedProduction != null) {
			if ("".equals(insertedProduction.getLeftFromView()) && "".equals(insertedProduction.getRightFromView())) {
				removeProduction(insertedProduction);
			} else {
				getGrammar().executeGrammarChange(GrammarChange.createAddProduction(getGrammar(), insertedProduction.getModel(), indexOfInsertedProd));
			}
			insertedProduction = null;
			indexOfInsertedProd = -1;
    	}
    	
		// When the receiving production is also the one the symbol left, both sides go in one
		// change and the dragged references are cleared so they are not submitted again. Moving a
		// symbol from P's left side to P's right side yields one change with both sides.
		if (ProdWhich_L_Dropped!=null) {
			if (ProdWhich_L_Dropped != ProdWhich_L_Dragged && 
				ProdWhich_L_Dropped != ProdWhich_R_Dragged)
				getGrammar().executeGrammarChange(GrammarChange.createChangeProductionLeft(getGrammar(), ProdWhich_L_Dropped.getModel(),ProdWhich_L_Dropped.getLeftFromView()));		
			else {
				//Alternative Left/Right both set ...
				getGrammar().executeGrammarChange(GrammarChange.createChangeProduction(getGrammar(), ProdWhich_L_Dropped.getModel(),ProdWhich_L_Dropped.getLeftFromView(), ProdWhich_L_Dropped.getRightFromView()));
				ProdWhich_L_Dragged = null;
				ProdWhich_R_Dragged = null;
			}
	    	ProdWhich_L_Dropped = null;
		}
	    
		if (ProdWhich_R_Dropped!=null) {
			if (ProdWhich_R_Dropped != ProdWhich_L_Dragged &&
				ProdWhich_R_Dropped != ProdWhich_R_Dragged)
				getGrammar().executeGrammarChange(GrammarChange.createChangeProductionRight(getGrammar(), 	ProdWhich_R_Dropped.getModel(), ProdWhich_R_Dropped.getRightFromView()));
			else {
				//Alternative Left/Right both set ...
				getGrammar().executeGrammarChange(GrammarChange.createChangeProduction(getGrammar(), ProdWhich_R_Dropped.getModel(), ProdWhich_R_Dropped.getLeftFromView(), ProdWhich_R_Dropped.getRightFromView()));
				ProdWhich_L_Dragged = null;
				ProdWhich_R_Dragged = null;
			}
	    	ProdWhich_R_Dropped = null;        	
		}

		// Any leaving side still set goes to a production that did not receive the symbol, or the
		// symbol was dropped outside every production and so is removed.
		if (ProdWhich_L_Dragged!=null) {
			getGrammar().executeGrammarChange(GrammarChange.createChangeProductionLeft(getGrammar(), ProdWhich_L_Dragged.getModel(), ProdWhich_L_Dragged.getLeftFromView()));
	    	ProdWhich_L_Dragged = null;        	
		}
		
		if (ProdWhich_R_Dragged!=null) {
			getGrammar().executeGrammarChange(GrammarChange.createChangeProductionRight(getGrammar(), ProdWhich_R_Dragged.getModel(), ProdWhich_R_Dragged.getRightFromView()));
	    	ProdWhich_R_Dragged = null;        	
		}

      if (draggedSymbol != null) {
      	draggedSymbol.drag(false);
      }
      draggedSymbol = null;         


		// The add uses the copy's current position, which may differ from the press index after
		// reordering.
		if (PRODUCTION_COPIED) {
			getGrammar().executeGrammarChange(GrammarChange.createAddProduction(getGrammar(), draggedProduction.getModel(), productions.indexOf(draggedProduction)));
			PRODUCTION_COPIED = false;
		} 
		
      // Both indices are set only when the drag reordered, so a production drag without movement
      // submits no move.
      if (indexOfDraggedProd != -1 && indexOfDroppedProd != -1) { //-1 means internal release when drag was grabbed at drop production
		getGrammar().executeGrammarChange(GrammarChange.createMoveProduction(grammar, draggedProduction.getModel(), indexOfDraggedProd, indexOfDroppedProd));
		updateProdIndices();
      	indexOfDraggedProd = -1;
      	indexOfDroppedProd = -1;
      }

      if (draggedProduction != null) {
        draggedProduction.drag(false);
        markProduction(draggedProduction, null);
      	draggedProduction = null;
      }
      updateBounds();
      this.repaint();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * A left click on a production's arrow switches it between stop and non-stop through a grammar
     * change.
     */
    public void mouseClicked(MouseEvent e) {
    	if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
    		hitObject = objectHitBy(e.getX(), e.getY());
    		if (hitObject instanceof ProductionUI.Arrow) {
    			if (((ProductionUI.Arrow) hitObject).isStop())
 	 			   grammar.executeGrammarChange(GrammarChange.createSetNonStopProduction(grammar, ((ProductionUI.Arrow) hitObject).getProduction()));
    			else
    	 		   grammar.executeGrammarChange(GrammarChange.createSetStopProduction(grammar, ((ProductionUI.Arrow) hitObject).getProduction()));
    		}
    	}
    }


//#endregion
//#region DRAGGING
    private void handleSymbolDrag(MouseEvent e) {

     	//Removing of a symbol is done from here on..
			draggedSymbol.getParentSymbolList().removeSymbol(draggedSymbol);
			// Each drag event takes the symbol out of its current list and clears both drop
			// targets, so it is placed again only if the pointer is over a production side.
			paintDraggedSym = true;
	    	ProdWhich_L_Dropped = null;
	    	ProdWhich_R_Dropped = null;
	    	updateBounds();

			draggedSymbol.setLocation(e.getX(), e.getY());
			
			if (hitObject != null) {
				hitLocation_.whoIs(hitObject);

				//InsertIcon handling
				if ((productions.size() < MAX_NOF_PRODUCTIONS) && insertedProduction == null) {
					 if (indexAt(e.getY())==productions.size()){
						insertEmptyProduction_(indexAt(e.getY()));
					} else {
						updateBounds();
		    			insIcon.setLocation(indexAt(e.getY()));
		        		insIcon.setVisible(true);
		        		repaint();
					}
				}
			//.. else if Symbol-Insertion possible
				
				if ((hitLocation_.isSymbol() || hitLocation_.isSymbolList()) && !hitLocation_.insideSymSelection()) {
				//		Symbol-Insertion is saved to model on mouseReleased()
						hitLocation_.symbolList.addSymbol(hitLocation_.symbolList.indexAt(e.getX()), draggedSymbol);
						// The symbol now sits in a production side, which paints it, so the
						// translucent copy is hidden. The side is remembered for commit on
						// release.
						paintDraggedSym = false;
						updateBounds();

						if (hitLocation_.symbolList.isLeft())
							ProdWhich_L_Dropped = hitLocation_.productionUI;
						else if (hitLocation_.symbolList.isRight())
							ProdWhich_R_Dropped = hitLocation_.productionUI;
				} else if (hitLocation_.isInsIcon() && insertedProduction == null) {
		    		// Hovering the icon creates the empty production at that gap's index.
		    		insertEmptyProduction_(indexAt(e.getY()));
				} else if (hitObject instanceof ProductionEditor) {
				}
			//..ELSE IF - Mouse is moved into or outside of empty productions
			if (insertedProduction != null && hitLocation_.productionUI != insertedProduction && hitObject != insIcon
			    && indexAt(e.getY()) < productions.size() && indexAt(e.getY()) != insertedProduction.index) {
					// The pending empty production is dropped once the pointer is over a different
					// production slot. A pointer below all productions, or on the icon, keeps it.
					removeProduction(insertedProduction);
					insertedProduction = null;
					indexOfInsertedProd = -1;
					updateBounds();
				}
    		}
	}

/**
 * Creates a production that exists only in the view until mouseReleased submits it at
 * indexOfInsertedProd.
 */
private void insertEmptyProduction_(int index) {

	insIcon.setVisible(false);
	insertedProduction = new ProductionUI(grammar, new Production(" -> ")); //$NON-NLS-1$
	indexOfInsertedProd = index;
	addProduction(indexOfInsertedProd, insertedProduction);
	updateBounds();
	repaint();

}
/**
 * MouseListener that ignores all events
 */
class DisabledML implements MouseListener {

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

}
//#endregion
}
