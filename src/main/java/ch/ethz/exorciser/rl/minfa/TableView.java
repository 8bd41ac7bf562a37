/*
 * Shows a table model as a Swing panel: a triangular grid of cell symbol lists, with three palette
 * lists above it (the alphabet, epsilon and the equivalence symbol). The user can drag symbols
 * into cells or pick a palette symbol and paint it into cells. Model events arrive through notify
 * and refresh cell contents and colour marks. User edits go back through TableCell setters and
 * model.createEvent. objectHitBy and HitLocation turn mouse points into symbols, lists or labels.
 * updateBounds redoes the layout after each change, and all drawing and marking goes through the
 * current Renderer.
 */
package ch.ethz.exorciser.rl.minfa;

import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.ifa.State;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

/**
 * Rows are RowUI objects kept in the rows list, plus one extra RowLabel for the last state that
 * has no row of its own. The layout in updateBounds treats row r as holding the items for columns
 * r to n-1.
 */
public class TableView extends JPanel implements MouseInputListener, TableModelListener {
	public static final Color MARK_COL_RED = Color.red;
	public static final Color MARK_COL_GREEN = new Color(40,160,40);
	public static final Color MARK_COL_BLUE = Color.blue; 
	// Attributes
	public static boolean ANTIALIASED = true;
	/**
	 * Checked in mousePressed; when false, no symbol can start a drag.
	 */
	public boolean SYMBOLS_DRAGABLE = true;


	// Associations
	protected TableModel model;
	/**
	 * Maps a cell's SymbolList to its TableCell; addToCell_ and removeFromCell_ look cells up
	 * here.
	 */
	protected Hashtable s2c;
	/**
	 * Maps a TableCell to the SymbolList that shows it; notify looks up lists here and does
	 * nothing with a cell that has no entry.
	 */
	protected Hashtable c2s;
	/**
	 * One-character string marking an equivalent cell; symbols are recognised as the equivalence
	 * symbol by comparing their model's toString with it.
	 */
	protected String equivSymbol = new Character('\u00f8').toString();
	/**
	 * Palette contents until setModel replaces them with the automaton's alphabet.
	 */
	Object[] availableSymbols = new Object[] {"0","1"};
	SymbolList charList = new SymbolList(availableSymbols);
	SymbolList epsilonList = new SymbolList(Alphabet.EPSILON);
	SymbolList equivList = new SymbolList(new Character(equivSymbol.charAt(0)));
	/**
	 * Custom cursors keyed by palette Symbol; null until the first paintComponent, and reset to
	 * null by setRenderer so they are redrawn in the new renderer's cursor colour.
	 */
	Hashtable cursors;
	private Cursor currentCursor;
	List rows = new ArrayList();
	RowLabel lastRowLabel;
	
	// Operations
	public int nOfRows() { return rows.size(); }
	/**
	 * Equal to the row count, because the table has as many columns as rows.
	 */
	public int nOfCols() { return rows.size(); }
	
	// --------------------- Attributes ---------------------------------------------
	static float fontsize = 18f;
	static Font font;
	static FontMetrics fm;
	static float labelFontsize = 12f;
	static Font labelFont;
	static FontMetrics labelFm;
	/**
	 * Besides configuring g, this overwrites the shared static font with g's font at fontsize, so
	 * every caller, including cursor creation, resets it.
	 */
	private static void configureGraphics(Graphics2D g) {
		if (ANTIALIASED)
		 g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		font = g.getFont().deriveFont(fontsize);
		g.setFont(font);
	}
	
	// --------------------- Positioning Attributes ---------------------------------------
	int origin_X = 20, origin_Y = 20;
	int rows_vgap = 8;
	int charList_table_vgap = 14;
	static int label_diameter;
	static Insets insets;
	
	// compute the fonts and font metrics once on an offscreen image
	static {
		// A 10x10 offscreen image is enough to get a Graphics2D whose font metrics can be read
		// before any component is shown.
		BufferedImage buf = new BufferedImage(10,10,BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = (Graphics2D)buf.getGraphics();
		configureGraphics(g);
		fm = g.getFontMetrics();
		labelFont = g.getFont().deriveFont(labelFontsize);
		g.setFont(labelFont);
		labelFm = g.getFontMetrics();
		label_diameter = 46;
		insets = new Insets(3,4,3,4);
	}
	
	
	
	//--------------------- Bounds Information for Mouse Events -----------------------
	private Rectangle bounds = new Rectangle(0,0,1,1);
	public int getWidth_() { return bounds.width; }
	public int getHeight_() { return bounds.height; }
	public int getX_() { return bounds.x; }
	public int getY_() { return bounds.y; }
	int rowHeights[];
	int colWidths[];
	/**
	 * Returns -1 for an index at or past the end instead of throwing; the arrays are rebuilt by
	 * each updateBounds.
	 */
	public int getRowHeight(int i) {
		if (i < rowHeights.length) return rowHeights[i];
		else return -1;
	}
    public int getColWidth(int i) {
    	if (i < colWidths.length) return colWidths[i];
		else return -1;   
    }
    
    Renderer renderer;
    public Renderer getRenderer() {return renderer; }
    public Renderer contrastRenderer = new ContrastRenderer();
	/**
	 * Order matters: the renderer is reset, cursors are dropped so they are rebuilt with it, paint
	 * mode is left (which also deselects chars in the model), and only then does the renderer
	 * configure this view.
	 */
	public void setRenderer(Renderer r) {
		renderer = r;
		renderer.reset();
		cursors = null;
		exitPaintMode();
		renderer.configureView(this);
	}

	
	
	
	
	
	
	
	//--------------------- Some Information about the Mouse Location ---------------------------
	private class HitLocation {
		/**
		 * Filled by whoIs from the last hit object; only the fields that match the hit are
		 * non-null.
		 */
		Symbol symbol; SymbolList symbolList; RowLabel rowLabel;
		private boolean bSymbol_,bSymbolList_,bRowLabel_,bCharList_,bEpsilonList_,bEquivList_;
		boolean isSymbol() { return bSymbol_; }
		boolean isSymbolList() { return bSymbolList_; }
		boolean isRowLabel() { return bRowLabel_; }
		/**
		 * True for any symbol list that is not one of the three palette lists, so hovering a
		 * symbol inside a cell also counts as being in that cell.
		 */
		boolean insideTableCell() { 
			if (symbolList != null && !bCharList_ && !bEpsilonList_ && !bEquivList_) return true;
			else return false;
		}
		boolean insideSpecialSymbolList() {
			if (bCharList_ || bEpsilonList_ || bEquivList_) {
				return true;}
			else return false;
		}
		boolean insideCharList() { return bCharList_; }
		boolean insideEpsilonList() { return bEpsilonList_; }
		boolean insideEquivList() { return bEquivList_; }
		/**
		 * A Symbol hit also sets symbolList to its parent, so the palette flags below work for
		 * symbols as well as for lists. Anything else, such as the view itself, leaves all flags
		 * false.
		 */
		void whoIs(Object hit) {
			initFields();
			if (hit instanceof Symbol) {
				bSymbol_ = true;
				symbol = (Symbol)hit;
				symbolList = symbol.getParentSymbolList();
			}
			else if (hit instanceof SymbolList) {
				bSymbolList_ = true;
				symbolList = (SymbolList)hit;
			}
			else if (hit instanceof RowLabel) {
				bRowLabel_ = true;
				rowLabel = (RowLabel)hit;
			}
			if (symbolList == charList) {
				bCharList_ = true;
			}
			else if (symbolList == epsilonList){
				bEpsilonList_ = true;
			}	
			else if (symbolList == equivList) {
				bEquivList_ = true;
			}	
		}
		/**
		 * Clears the previous classification so flags from an earlier hit never carry over.
		 */
		private void initFields() {
			symbol = null; symbolList = null; rowLabel = null;
			bSymbol_ = false; bSymbolList_ = false; bRowLabel_ = false; 
			bCharList_ = false; bEpsilonList_ = false; bEquivList_ = false;
		}
	}
	
	private HitLocation hitLocation_ = new HitLocation();
	private Popups popups;
	
	
	
	//-------------------- Some Flags according the Mouse Position ---------------------------
	Symbol paintSymbol, paintSymbolCursor;
	Symbol draggedSymbol;
	SymbolList draggedFromSymL;
	SymbolList droppedIntoSymL;
	/**
	 * oldHitSymL holds the symbol list seen by the last mouseMoved, so activation events fire only
	 * when the pointer crosses into a different list.
	 */
	Object hitObject, oldHitSymL;
	
	
	
	
	
	// --------------------- Constructor ---------------------------------------------------
	public TableView() { this(null); }
	/**
	 * The model is set before the renderer, so layout exists when setRenderer configures the view;
	 * exitPaintMode inside setRenderer already sees the model.
	 */
	public TableView(TableModel model) {
		setModel(model);
		addMouseListener(this);
		addMouseMotionListener(this);
		setRenderer(contrastRenderer);
		popups = new Popups(this);
	}
	/**
	 * The row list is emptied before anything else, so a null model leaves an empty table. The
	 * listener moves from the old model to the new one. The loop stops at the shorter of the
	 * model's row count and its state array. The final state gets only a label.
	 */
	public void setModel(TableModel model) {
		rows = new ArrayList();
		if (this.model != null) this.model.removeTableModelListener(this);
		if(model == null) return;
		this.model = model;
		model.addTableModelListener(this);
		if (model.getFA() == null) return;
		if (model.getFA().getAlphabet() != null) {
			availableSymbols = model.getFA().getAlphabet().toArray(); 
			charList.applySymbols(availableSymbols);
		}
		s2c = new Hashtable();
		c2s = new Hashtable();
		
		State[] states =  model.getStates();
		for (int i = 0; i < model.getNumRows() && i < states.length; i++) {
			TableCell[] curr = model.getRow(i);
			rows.add(new RowUI(curr,states[i],this,i));
		}
		lastRowLabel = new RowLabel(states[states.length-1]);
		updateBounds();
	}
	
	/**
	 * The last row label is checked first. Otherwise only the first row whose state equals the
	 * given one is marked, and an unknown state marks nothing.
	 */
	public void markRowLabel(State state, Color color) {
		// check if state is the state of the last row label or a state of any of the rows
		if (state.equals(lastRowLabel.getState()) ) 
			renderer.markRowLabel(lastRowLabel,color);
		else {
			RowUI curr;
			for ( int i = 0; i < rows.size(); i++)
				if ( state.equals(( curr = ((RowUI)rows.get(i)) ).getState() ) ) {
					renderer.markRowLabel(curr.getRowLabel(),color);
					break;
				}
		}
	}
	
	/**
	 * An index equal to the row count addresses the last row label; with 3 rows, i = 3 marks
	 * lastRowLabel and i = 4 marks nothing.
	 */
	public void markRowLabel(int i, Color color) {
		// check if the index is the last row label or one of the rows
		if (i == rows.size())
			renderer.markRowLabel(lastRowLabel,color);
		else if (i < rows.size()) {
			RowUI curr;
			if ( ( curr = ((RowUI)rows.get(i)) ) != null)
				renderer.markRowLabel(curr.getRowLabel(),color);
		}
	}
	
	
	/**
	 * Passing null as the colour removes a mark.
	 */
	public void unmarkRowLabels() {
		RowUI curr;
		for ( int i = 0; i < rows.size(); i++) {		
			curr = ((RowUI)rows.get(i));  
			renderer.markRowLabel(curr.getRowLabel(),null);
		}
		if (lastRowLabel != null)
			renderer.markRowLabel(lastRowLabel,null);
	}
	
	/**
	 * Event codes handled here: TABLE_SET rebuilds everything from the model; TABLE_CLEAR and
	 * TABLE_DEACTIVATE clear all marks; CELL_SET and CELL_RESET show the cell content; CELL_CLEAR and
	 * CELL_EQUIV_CLEAR empty the cell's list; CELL_EQUIV_SET shows the equivalence symbol;
	 * CELL_ACTIVATE highlights a cell and its target; CELL_NOTOK marks the first cell of a pair red.
	 * Every event ends in a repaint.
	 */
	public void notify(TableEvent e) {
		switch (e.getType()) {
		case TableEvent.TABLE_SET:
				// Calling setModel with the same model rebuilds all RowUI objects and the cell
				// maps, and re-registers this view as a listener.
				setModel(model);
				updateBounds(); revalidate(); break;
		case TableEvent.TABLE_CLEAR:
		case TableEvent.TABLE_DEACTIVATE:
				unmarkAllCells();  unmarkRowLabels();
				break;
		case TableEvent.CELL_SET:
			case TableEvent.CELL_RESET: {
			TableCell cell = (TableCell)e.getArgument();
			SymbolList sl = (SymbolList)c2s.get(cell);
			
			// The list first shows the cell's own content; then, if the referenced cell holds a
			// word without epsilon, that word is added after it.
			sl.applySymbol(cell.getContent());
			
			cell = cell.getRef(); // get the reference of this cell
			if (cell != null && !cell.isEmpty() && !cell.containsEpsilon())
			sl.addSymbol(cell.getWordString(),false,true);
			updateBounds();
			break;
		}	
		case TableEvent.CELL_CLEAR: {
			TableCell cell = (TableCell)e.getArgument();
			SymbolList sl = (SymbolList)c2s.get(cell);
			sl.applySymbols("");
			updateBounds();
			break; }
		case TableEvent.CELL_EQUIV_SET: {
			TableCell cell = (TableCell)e.getArgument();
			SymbolList sl = (SymbolList)c2s.get(cell);
			sl.applySymbols(equivSymbol);
			updateBounds();
			break; }
		case TableEvent.CELL_EQUIV_CLEAR: {
			TableCell cell = (TableCell)e.getArgument();
			SymbolList sl = (SymbolList)c2s.get(cell);
			sl.applySymbols("");
			updateBounds();
			break; }
		case TableEvent.CELL_ACTIVATE: {
			TableCell cell = (TableCell)e.getArgument();
			TableCell nextCell = null;
			SymbolList sl = (SymbolList)c2s.get(cell);
			if (sl != null)
				renderer.markSymbolList(sl,MARK_COL_BLUE);
			// While dragging or painting, the highlighted target is the one the carried char would
			// lead to. If no cell is found for it, the next state's row label is marked green
			// instead. Without a carried symbol, the cell's stored reference is used.
			if(draggedSymbol != null) {
				if ((nextCell = cell.computeRef(draggedSymbol.getChar())) == null) {
					markRowLabel(cell.getRowState().getNextState(draggedSymbol.getChar()),MARK_COL_GREEN);
				}
			} else if (paintSymbol != null) {
				if ((nextCell = cell.computeRef(paintSymbol.getChar())) == null) {
					markRowLabel(cell.getRowState().getNextState(paintSymbol.getChar()),MARK_COL_GREEN);
				}
			} else {
				nextCell = cell.getRef(); // get the reference of this cell
			}
			if (nextCell != null)
			{ 
				sl = (SymbolList)c2s.get(nextCell);
				if (sl != null)
					renderer.markSymbolList(sl, MARK_COL_GREEN);
			}
			break; }
		case TableEvent.CELL_NOTOK: 
			if (e.getArgument() instanceof Pair ) {
				// Only the first cell of the pair is marked red.
				TableCell cell = (TableCell)((Pair)e.getArgument()).getFirst();
				SymbolList sl = (SymbolList)c2s.get(cell);
				if (sl != null)
					renderer.markSymbolList(sl,MARK_COL_RED);
				}
			break;
		default: break;
		}
		repaint(); 
	}

	
	
	
	
	public void paintComponent(Graphics g) {
		// Cursors are built here lazily, one per alphabet symbol plus one each for epsilon and
		// equivalence. The renderer is ready by now, and enterPaintMode relies on the table
		// existing.
		if (cursors == null) {
			cursors = new Hashtable();
			for (int i = 0; i < charList.symbols.size(); i++)
				addSymbolCursor((Symbol)charList.symbols.get(i),cursors);
			addSymbolCursor((Symbol)(epsilonList.symbols.get(0)),cursors);
			addSymbolCursor((Symbol)(equivList.symbols.get(0)),cursors);
		}
		renderer.prolog();
		renderer.paintTableView(this,g);
		Graphics2D g2 = (Graphics2D)g;
		if (ANTIALIASED)g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setFont(font);
		charList.paint(renderer, g2); epsilonList.paint(renderer, g2); equivList.paint(renderer, g2);
		for (int r = 0; r < nOfRows(); r++) {
			RowUI current = (RowUI)rows.get(r);
			current.paint(renderer, g2);
		}
		renderer.paintRowLabel(lastRowLabel,g);
		
		// The dragged symbol is painted last so it appears on top of the table; it is hidden while
		// it sits temporarily inside a cell.
		if(draggedSymbol != null && draggedSymbol.visible) draggedSymbol.paint(renderer, g2);
		renderer.epilog();
	}
	public void mouseMoved(MouseEvent e) {
		if (model == null) return;
		
		hitObject = objectHitBy(e.getX(),e.getY());
		hitLocation_.whoIs(hitObject);
	
		// Everything below runs only when the pointer enters a different symbol list, or leaves
		// one (null), not on every move.
		if (oldHitSymL != hitLocation_.symbolList) {
			oldHitSymL = hitLocation_.symbolList;
			
			// All marks are cleared and the paint preview is taken out first, so moving between
			// cells never leaves a stale highlight or preview behind.
			model.createEvent(this,TableEvent.TABLE_DEACTIVATE);
			// remove the paint sym temporarily, as long as we are
			// not within a cell
			if (paintSymbol != null)
				removeTemporaryInsertedSym_(paintSymbolCursor, e);
			// if the new hit symbol list belongs to the cell
			if (hitLocation_.insideTableCell()) {
				model.createEvent(this,TableEvent.TABLE_DEACTIVATE);
				model.createEvent(this,TableEvent.CELL_ACTIVATE,s2c.get(hitLocation_.symbolList));
				if (paintSymbol != null) {
					// If the cell already starts with the paint char, no preview is shown and the
					// flag makes a later click remove the char instead of adding it.
					cellContentEqualsPaintSym = paintSymbol.getChar().equals(hitLocation_.symbolList.getFirstChar()); 			
					if (!cellContentEqualsPaintSym)
						temporaryInsertSym_(paintSymbolCursor);
				}
			}	
		}
	}
	
	boolean cellContentEqualsPaintSym = false;
	public void mousePressed(MouseEvent e)  {
		if (model == null) return;
		// The right button opens the popup; other buttons start a drag only when not in paint
		// mode.
		if ((e.getModifiers() & InputEvent.BUTTON3_MASK) > 0) {
			popups.getPopup().show(this,e.getX(),e.getY());
		} else if(paintSymbol == null){
			hitObject = objectHitBy(e.getX(),e.getY());
			hitLocation_.whoIs(hitObject);
			// if we hit a dragable Symbol, create a dragged symbol
			if (hitLocation_.isSymbol() && SYMBOLS_DRAGABLE && ((Symbol)hitObject).isDragable()) {
				draggedSymbol = hitLocation_.symbol;
				// if within the special symbollist or with ctrl pressed clone it
				// to make it dragable
				if ( hitLocation_.insideSpecialSymbolList() || (e.getModifiers() & InputEvent.CTRL_MASK) > 0 )
					draggedSymbol = (Symbol)draggedSymbol.clone();
				draggedSymbol.grab(e.getX(),e.getY());
				draggedSymbol.drag(true);
				if (!equivSymbol.toString().equals(draggedSymbol.getModel().toString()))
					model.createEvent(this,TableEvent.CHAR_SELECT,draggedSymbol.getChar());
			}
		}
	}
	
	public void mouseDragged(MouseEvent e) {
		// mouseMoved runs first so hitObject and the cell highlights match the current pointer
		// position.
		mouseMoved(e);
		if (paintSymbol == null && draggedSymbol != null && hitObject != draggedSymbol) {
			// on first drag, get drag symbollist (for non-special lists)
			if (draggedFromSymL == null && (e.getModifiers() & InputEvent.CTRL_MASK) <= 0) 
				draggedFromSymL = draggedSymbol.getParentSymbolList();
			// The symbol is taken out of the list it was last previewed in, then re-inserted only
			// if the pointer is over a table cell; otherwise it just follows the mouse.
			removeTemporaryInsertedSym_(draggedSymbol,e);
			if (hitObject != null)
				temporaryInsertSym_(draggedSymbol);
		}
		repaint();
	}
	
	public void mouseReleased(MouseEvent e) {
		if (paintSymbol == null && draggedSymbol != null) {
			// One last drag step places the symbol in the list under the pointer, so
			// droppedIntoSymL is current before the move is committed.
			mouseDragged(e);
			model.createEvent(this,TableEvent.CHAR_DESELECT_ALL);
			// remove the dragged sym from its origin if we dragged non-static symbols
			if ( 	(draggedFromSymL != charList) && (draggedFromSymL != epsilonList) &&
					(draggedFromSymL != equivList) &&
					(draggedFromSymL != null) && (draggedFromSymL != droppedIntoSymL) )
				removeFromCell_(draggedSymbol,draggedFromSymL);
			if (droppedIntoSymL != null)
				addToCell_(draggedSymbol,droppedIntoSymL);
	
			// All drag state is reset here, so the next press starts clean.
			draggedSymbol.drag(false);
			// remove the mark color of the dragged symbol
			renderer.markSymbol(draggedSymbol,null);
			draggedSymbol = null;
			droppedIntoSymL = null;
			draggedFromSymL = null;
		}
		updateBounds();
	}
	
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	
	public void mouseClicked(MouseEvent e) {
		if (model == null) return;
		hitObject = objectHitBy(e.getX(),e.getY());
		hitLocation_.whoIs(hitObject);
		// if we paint and click outside of a table cell, exit the paint mode
		if (paintSymbol != null && !hitLocation_.insideTableCell()  ) exitPaintMode();
		// if we hit a special symbol, go to the paint mode, and delete the dragged symbol
		if ( hitLocation_.isSymbol() && hitLocation_.insideSpecialSymbolList() ) {
			enterPaintMode(); draggedSymbol = null;
		} 
		// if we paint and hit a cell, paint a symbol there
		if (paintSymbol != null && hitLocation_.insideTableCell()) {
			setCursor(currentCursor);
			// The click toggles. If the cell already starts with the paint char, it is removed.
			// Otherwise the char is set, and a fresh clone becomes the preview symbol.
			if (cellContentEqualsPaintSym)
					removeFromCell_(paintSymbolCursor,hitLocation_.symbolList);
			else { addToCell_(paintSymbol,hitLocation_.symbolList); cellContentEqualsPaintSym = true;
				   paintSymbolCursor = (Symbol)paintSymbolCursor.clone(); }
		}
		updateBounds();
	}
	
	
	// ------------------------ Helpers --------------------------------------------------------------
	private void removeFromCell_(Symbol symbol, SymbolList symL) {
		// The equivalence symbol clears only the equivalence flag; any other symbol discards the
		// list's backup and clears the whole cell.
		if (symbol == null || symL == null) return;
			TableCell cell = (TableCell)s2c.get(symL);
			if (equivSymbol.toString().equals(symbol.getModel().toString()))
				cell.clearEquiv();
			else {
				symL.clearBackup();
				cell.clear();
			}
			updateBounds();
	}
	/**
	 * Setting a normal char also fires CELL_ACTIVATE, so the cell's new target is highlighted
	 * right away. Clearing the backup keeps the inserted content from being undone by a later
	 * restore.
	 */
	private void addToCell_(Symbol symbol, SymbolList symL) {
		if (symbol == null || symL == null) return;
			TableCell cell = (TableCell)s2c.get(symL);
			if (equivSymbol.toString().equals(symbol.getModel().toString()))
					cell.setEquiv();
			else {
					cell.set(symbol.getChar());
					model.createEvent(this,TableEvent.CELL_ACTIVATE,cell);
			}
			symL.clearBackup();
			updateBounds();
	}
	/**
	 * Undoes temporaryInsertSym_: the parent list gets its saved content back, and the symbol
	 * becomes visible again at the pointer. droppedIntoSymL is cleared, so a release away from any
	 * cell drops nothing.
	 */
	private void removeTemporaryInsertedSym_(Symbol dragSym, MouseEvent e) {
		if (dragSym == null) return;
		// remove symbol from where it has been temporary inserted
		SymbolList psl = dragSym.getParentSymbolList();
		psl.removeAndRestoreContent(dragSym);
		dragSym.setVisible(true);
		dragSym.setLocation(e.getX(), e.getY());
		if (paintSymbol != null) setCursor(currentCursor);
		droppedIntoSymL = null;
		updateBounds();
	}

	private void temporaryInsertSym_(Symbol dragSym) {
		// insert the dragged sym into a the symbollist of a table-cell into which the dragged sym
		// has been dropped instead of being moved temporary (also changes droppedIntoSymL)
		if ( hitLocation_.insideTableCell() ) {
			hitLocation_.symbolList.backupContentAndInsert(dragSym);
			droppedIntoSymL = hitLocation_.symbolList;
			if (dragSym != null)
				dragSym.setVisible(false);
			// In paint mode the crosshair shows that a click here will paint.
			if (paintSymbol != null) setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			updateBounds();
		}
	}
	/**
	 * Uses the symbol from the last hit test, so it must follow a whoIs that found a palette
	 * symbol. The cursor table must already be built by a paint.
	 */
	private void enterPaintMode() {
		if (paintSymbol != null) renderer.markSymbol(paintSymbol,null);
		paintSymbol = hitLocation_.symbol;
		paintSymbolCursor = (Symbol)paintSymbol.clone(); paintSymbolCursor.setVisible(false);
		currentCursor = (Cursor)cursors.get(hitLocation_.symbol);
		setCursor(currentCursor);
		renderer.markSymbol(paintSymbol,renderer.getPaintSymColor());
		// Any char but the equivalence symbol is selected in the model; the equivalence symbol has
		// no char, so all chars are deselected instead.
		if (!equivSymbol.toString().equals(paintSymbol.getModel().toString()))
			model.createEvent(this,TableEvent.CHAR_SELECT,paintSymbol.getChar());
		else
			model.createEvent(this,TableEvent.CHAR_DESELECT_ALL);
	}
	/**
	 * Also called when no paint mode is active, for example from setRenderer; then it only resets
	 * the cursor and deselects chars.
	 */
	private void exitPaintMode() { 
		if (paintSymbol != null) { 
			renderer.markSymbol(paintSymbol,null); paintSymbol = null; }
		paintSymbolCursor = null;
		setCursor(Cursor.getDefaultCursor()); 
		if (model != null) model.createEvent(this,TableEvent.CHAR_DESELECT_ALL);
	}
	
	
	void unmarkAllCells() {
		RowUI curr;
		for ( int r = 0; r < nOfRows(); r++) {		
			curr = ((RowUI)rows.get(r));  
			curr.unmarkAllItems(renderer);
		}
	}
	
	/**
	 * Layout pass. It sizes every list, takes the largest height per row and width per column, and
	 * places items from origin (20,20). Palette lists start at x = 20 + 4 = 24, y = 20 + 3 = 23.
	 * Each row r begins at the x where column r begins, because offset grows by colWidths[r] +
	 * hgap per row. This builds the staircase.
	 */
	public void updateBounds() {
		// intialize starting origin
		int x = origin_X, y = origin_Y;
		RowUI current;
		// update spread of the symbollists (symbollists,equivs)
		charList.calcSpread();
		epsilonList.calcSpread();
		equivList.calcSpread();
		// calculate spreads and order of the rows and columns
		rowHeights = new int[nOfRows()]; colWidths = new int[nOfRows()];
		for (int r = 0; r < nOfRows(); r ++ ) {
			current = (RowUI)rows.get(r);
			current.calcSpreads();
			// Item c-r of row r lies in column c. For example, row 1's item 0 counts toward column
			// 1's width, and its item 2 toward column 3's width.
			for (int c = r; c < nOfCols(); c++) {
					rowHeights[r] = Math.max(rowHeights[r],current.getHeight(c-r));
					colWidths[c] = Math.max(colWidths[c],current.getWidth(c-r));
			}
		}
		// update the buonds of the list
		bounds.x = x; bounds.y = y;
		int width = x + insets.left, height = insets.top;
		charList.updateBounds(width,y+height,charList.getWidth(),charList.getHeight()); width += charList.getWidth() + RowUI.hgap;
		epsilonList.updateBounds(width,y+height,epsilonList.getWidth(),epsilonList.getHeight()); width += epsilonList.getWidth() + RowUI.hgap;
		equivList.updateBounds(width,y+height,equivList.getWidth(),equivList.getHeight()); width += equivList.getWidth() + RowUI.hgap;
		height += charList.getHeight() + charList_table_vgap; 
		// update the bounds of the rows
		int offset = x;
		for ( int r = 0; r < nOfRows(); r++) { 
			current = (RowUI)rows.get(r);
			current.updateBounds(offset+insets.left ,y+height, rowHeights[r]);
			width = Math.max(width, offset + current.getWidth());
			height += current.getHeight() + rows_vgap;
			offset += colWidths[r] + RowUI.hgap;
		}
		// update the bounds of the last row label
		if (colWidths.length > 0 && colWidths[colWidths.length-1] > RowLabel.spaceY)
			lastRowLabel.updateOrigin(offset+insets.left-(colWidths[colWidths.length-1]-RowLabel.spaceX)/2,y+height);
		else if (lastRowLabel != null)
			lastRowLabel.updateOrigin(offset+insets.left,y+height);
		height += RowLabel.spaceY;
		// update the size of this tableview component
		bounds.width = width + insets.left + insets.right;
		// The gap after the last row is removed again. The preferred height adds 30 pixels of
		// extra room below the table.
		bounds.height = height - rows_vgap + insets.bottom;
		setPreferredSize(new Dimension(bounds.width,bounds.height+30));
		// the table is never squeezed; when the page is too small, the automata above give way
		setMinimumSize(getPreferredSize());
		validate();
	}

	
	/**
	 * Lists are tested in this order: palette lists first, then rows top to bottom, and the first
	 * hit wins. When nothing is hit, the view itself is returned, so the result is never null.
	 */
	private Object objectHitBy(int x, int y) {
		Object obj = null;
		
		if ((obj = charList.objectHitBy(x,y)) != null) return obj;
		if ((obj = epsilonList.objectHitBy(x,y)) != null) return obj;
		if ((obj = equivList.objectHitBy(x,y)) != null) return obj;
		for (int r = 0; r < nOfRows(); r++) {
			RowUI current = (RowUI)rows.get(r);
			if ((obj = current.objectHitBy(x,y)) != null) return obj;
		}
		return this;
	}
	private void addSymbolCursor(Symbol symbol, Hashtable curs) {
		int width = 32, height = 32;
		Symbol sym;
		BufferedImage img = new BufferedImage(width,height,BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = (Graphics2D)img.getGraphics();
		// configureGraphics sets the large symbol font, so the cursor glyph matches the palette
		// symbols.
		configureGraphics(g);
		WritableRaster raster = img.getAlphaRaster();
		double[] data = new double[width*height];
		Arrays.fill(data, 0.0);
		raster.setPixels(0,0,width-1,height-1, data);
		sym = (Symbol)symbol.clone();
		sym.updateSpread();
		// A clone is drawn, centred in the 32x32 image. A symbol 10 wide and 18 high lands at
		// (11,7). The hotspot is the centre (16,16), and the clone keeps the original palette
		// symbol unchanged.
		sym.updateOrigin(width/2-sym.getWidth()/2,height/2-sym.getHeight()/2);
		renderer.markSymbol(sym,renderer.getCursorColor());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setBackground(Color.white);
		sym.paint(renderer, g);
		// Keyed by the original palette symbol, which is what enterPaintMode looks up.
		curs.put(symbol, Toolkit.getDefaultToolkit().createCustomCursor(img,new Point(width/2,height/2),""));
	}	
}
