/*
 * Shows a finite automaton's transition function as a table and lets the user inspect and edit it
 * with the mouse. The table has one row per state, sorted by label, and one column per alphabet
 * symbol. Model events only set the rebuild or relayout flags, and paintComponent does the work
 * lazily: it builds the Cell grid from the model's states and alphabet, measures the columns and
 * places the cells, then draws through the zdPane zoom and pan transform. Mouse positions are
 * converted to model coordinates by zdPane before getCellAt hit tests them. Hovering a cell
 * highlights its target rows and sends mark events to the model's listeners. Dropping a dragged
 * cell onto another cell adds that cell's state's transitions to the dragged cell's targets.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.ComponentRenderer;
import ch.ethz.exorciser.fsmgui.FSMEditorOperations;
import ch.ethz.exorciser.fsmgui.FSMEvent;
import ch.ethz.exorciser.fsmgui.FSMModelInterface;
import ch.ethz.exorciser.fsmgui.FSMModelListener;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputListener;

public class
	MatrixPanel
extends JPanel
implements FSMModelListener, MouseInputListener
{
	/**
	 * Set when states, labels, transitions or the alphabet change; the next paint rebuilds rows
	 * and rowOrder, and that in turn forces a relayout.
	 */
	private boolean		REBUILD_TABLE	= true;
	/**
	 * Set when only geometry or the accepting and start flags need recomputing; layoutTable clears
	 * it.
	 */
	private boolean		RELAYOUT_TABLE	= true;
	/**
	 * True while the pointer is over a cell; mouseMoved sets and clears it.
	 */
	private boolean		CELLS_MARKED	= false;
	public boolean		anyCellsMarked()
						{
							return CELLS_MARKED;
						}
	/**
	 * While set, paintComponent returns at once and draws nothing, not even the background.
	 */
	private boolean		MUTE			= false;
	public void			setMute( boolean mute )
						{
							MUTE = mute;
						}
	
	Color				BGR				= new Color(255, 255, 255);
	
	private IFACompleteEditor			ifaCmplEd;
	private FSMEditorOperations			editorOps;
	private FSMModelInterface			model;

	/**
	 * Maps each State to an Object[] of Cells, one per symbol in the alphabet's iteration order;
	 * buildTable replaces it as a whole.
	 */
	Hashtable			rows			= new Hashtable();
	/**
	 * Maps each State to the rounded rectangle spanning its row, used to tint referred or active
	 * rows; layoutTable recomputes it.
	 */
	Hashtable			rowRects		= new Hashtable();
	/**
	 * States in display order, as returned by orderStates; empty until the first build, so hit
	 * tests find nothing before then.
	 */
	State[]				rowOrder		= new State[ 0 ];
	int					nofCols;
	
	/**
	 * Last hovered cell, so mouseMoved redoes the highlighting only when the pointer enters a
	 * different cell.
	 */
	Cell				lastSel;
	/**
	 * grabbedCell is set by a plain press over a cell; draggedCell is a fresh copy that follows
	 * the pointer and is painted translucent until release.
	 */
	Cell				grabbedCell, draggedCell;
	/**
	 * Marks that undo the previous markDiagram call; they are sent before the new marks so old
	 * highlights are cleared first.
	 */
	Hashtable			oldStateMark, oldTransMarks;

	CellPopup			cellPopup;
	DefaultMatrixPopup	defaultMatrixPopup;
	
	ZoomNDragablePane	zdPane			= new ZoomNDragablePane();

	Rectangle			tableBounds		= new Rectangle( 0, 0, 0, 0 );

	/**
	 * Padding around column header symbols and row labels; the sums of these insets feed offsetY
	 * and offsetX.
	 */
	Insets				inputInsets		= new Insets( 7, 12, 7, 12 );
	Insets				stateInsets		= new Insets( 7, 12, 7, 12 );
	/**
	 * Left and top edges of the first cell, derived in layoutTable from the widest state label and
	 * the font height.
	 */
	int					offsetX;
	int					offsetY;
	int					cellGapX		= 3;
	int					cellGapY		= 3;
	/**
	 * Widest cell text per column plus Cell insets, indexed like the row arrays.
	 */
	int[]				colWidths;

	/**
	 * zoomRef holds the pointer y at the start of a zoom drag, and zdPane.scale receives the
	 * vertical distance from it.
	 */
	int					zoomRef, transRef;


	/**
	 * Registers with the editor's current model before anything paints; REBUILD_TABLE starts true,
	 * so the first paint builds the table.
	 */
	public
		MatrixPanel( IFACompleteEditor ifaCmplEd )
	{
		this.ifaCmplEd = ifaCmplEd;
		this.editorOps = ifaCmplEd.getFSMEditorOperations();
		this.model = ifaCmplEd.getModel();
		model.addFSMModelListener( this );

		addMouseListener( this );
		addMouseMotionListener( this );

		cellPopup = new CellPopup( editorOps );
		defaultMatrixPopup = new DefaultMatrixPopup( ifaCmplEd );

		zdPane.posTranslation( false );
		setBackground( BGR );
	}
	
	
	/**
	 * Moves the listener registration from the old model to the controller's model, so events from
	 * the old model stop reaching this panel, and forces a rebuild from the new model on the next
	 * paint.
	 */
	public void
		setEditTarget( IFAFSMController controller )
	{
		editorOps = controller.getFSMEditorOperations();
		model.removeFSMModelListener( this );
		model = controller.getModel();
		model.addFSMModelListener( this );

		cellPopup.setEditTarget( controller.getFSMEditorOperations() );
		defaultMatrixPopup.setEditTarget( controller );

		REBUILD_TABLE = true;

		repaint();
	}
	
	
	/**
	 * Hit tests in model coordinates. Entering a different cell marks the diagram and highlights
	 * that cell's targets, while leaving all cells resets every cell to NEUTRAL once. A pointer
	 * outside tableBounds also hands input tracking back to the editor.
	 */
	public void
		mouseMoved( MouseEvent e )
	{
		Cell c = getCellAt( zdPane.getModelX( e.getX() ), zdPane.getModelY( e.getY() ) );
		if (c != null)
		{
			if ( lastSel != c )
			{
				CELLS_MARKED = true;
				markDiagram( c );
				selectCell( c );
				lastSel = c;
			}
		}
		else
		{
			if (lastSel != null)
			{
				selectAllCells( Cell.NEUTRAL );
				CELLS_MARKED = false;
				lastSel = null;
			}
			if ( !tableBounds.contains( zdPane.getModelX( e.getX() ), zdPane.getModelY( e.getY() ) ) )
				ifaCmplEd.activateInputTracker();
		}
		repaint();
	}
	
	
	public void
		mousePressed( MouseEvent e )
	{
		// Button 3 or ctrl with button 1 opens a popup; button 2 or shift with button 1 zooms, and
		// a double click resets scale and offsets; any other press grabs a cell or starts a
		// vertical pan. The single | and & just combine the mask tests.
		int modif = e.getModifiers();
		// right button or ctrl-click: popup menu
		if (
			((modif & InputEvent.BUTTON3_MASK) > 0) | ( (modif & InputEvent.BUTTON1_MASK) > 0 & (modif & InputEvent.CTRL_MASK) > 0 )
		)
		{
			Cell cell = getCellAt( zdPane.getModelX( e.getX() ), zdPane.getModelY( e.getY() ) );
			if ( cell != null )
			{
				// getPopup may return null for a cell, and then nothing is shown.
				JPopupMenu popup = cellPopup.getPopup( cell, rowOrder );
				if ( popup != null )
					popup.show( this, e.getX(), e.getY() );
			}
			else
				defaultMatrixPopup.getPopup().show( this, e.getX(), e.getY() );
		}
		// middle button or shift-click: zoom, double click resets
		else if ( (modif & InputEvent.BUTTON2_MASK) > 0 | ( (modif & InputEvent.BUTTON1_MASK) > 0 & (modif & InputEvent.SHIFT_MASK) > 0 ) )
		{
			if( e.getClickCount() > 1 )
			{
				zdPane.scale = 1;
				zdPane.dx = zdPane.dy = 0;
			}
			else
			{
				zoomRef = e.getY();
				zdPane.setScaleRef( 0, 0 );
			}
		}
		else
		{

			// The grab offset is stored on the cell so a drag can keep the pointer at the same
			// spot inside it.
			grabbedCell = getCellAt( zdPane.getModelX( e.getX() ), zdPane.getModelY( e.getY() ) );
			if ( grabbedCell != null )
				grabbedCell.grab( zdPane.getModelX( e.getX() ), zdPane.getModelY( e.getY() ) );
			else
				zdPane.setTranslationRef( 0, e.getY() );
		}
	}
	
	
	/**
	 * The pointer is clamped to the panel first, so zoom, pan and the dragged copy never use
	 * positions past its edges. Popup gestures do nothing here. On each event a grabbed cell gets
	 * a new selected copy whose top left keeps the grab offset: a pointer at model x 130 with grab
	 * offset 20 puts the copy at x 110. Calling mouseMoved at the end keeps the hover highlighting
	 * current.
	 */
	public void
		mouseDragged( MouseEvent e )
	{
		int modif = e.getModifiers();

		limitMousePos( e );

		if (
			!( ((modif & InputEvent.BUTTON3_MASK) > 0) | ( (modif & InputEvent.BUTTON1_MASK) > 0 & (modif & InputEvent.CTRL_MASK) > 0 ) )
		)
		{
			if ( (modif & InputEvent.BUTTON2_MASK) > 0 | ( (modif & InputEvent.BUTTON1_MASK) > 0 & (modif & InputEvent.SHIFT_MASK) > 0 ) )
				zdPane.scale( e.getY() - zoomRef );
			else if ( grabbedCell != null )
			{
				draggedCell = new Cell( grabbedCell.state, grabbedCell.input );
				draggedCell.setSelected( true );
				draggedCell.setRect(
					zdPane.getModelX( e.getX() ) - grabbedCell.grabOffsX,
					zdPane.getModelY( e.getY() ) - grabbedCell.grabOffsY,
					(int)grabbedCell.rect.getWidth(),
					(int)grabbedCell.rect.getHeight()
				);
			}
			else
				zdPane.translate( 0, e.getY() );
		}
		mouseMoved( e );
		repaint();
	}
	
	
	/**
	 * Only a drop onto a cell adds transitions. For each target t of the dragged cell's state on
	 * its input, the flat triple (drop cell's state, t, drop cell's input) is appended, and all
	 * triples go to addTransitions in one call; two targets give six entries, and no targets give
	 * an empty list. draggedCell is cleared in every case.
	 */
	public void
		mouseReleased( MouseEvent e )
	{
		Cell c = getCellAt( zdPane.getModelX( e.getX() ), zdPane.getModelY( e.getY() ) );
		if ( (draggedCell != null) && (c != null) )
		{
			List trans = new ArrayList();
			Iterator iter = draggedCell.state.getNextStateSet( draggedCell.input ).iterator();
			while ( iter.hasNext() )
			{
				trans.add( c.state );
				trans.add( iter.next() );
				trans.add( c.input );
			}
			editorOps.addTransitions( trans );
		}
		draggedCell = null;

		repaint();
	}
	
	
	public void
		mouseClicked( MouseEvent e )
	{ }
	
	
	public void
		mouseEntered( MouseEvent e )
	{ }
	
	
	public void
		mouseExited( MouseEvent e )
	{ }
	
	
	/**
	 * Shifts the event point in place so x lies in 0..width and y in 0..height; for example y =
	 * -15 is moved by +15 to 0.
	 */
	protected void
		limitMousePos( MouseEvent e )
	{
		if ( e.getX() < 0 )
			e.translatePoint( - e.getX(), 0 );
		if ( e.getY() < 0 )
			e.translatePoint( 0, - e.getY() );
		if ( e.getX() > getWidth() )
			e.translatePoint( getWidth() - e.getX(), 0 );
		if ( e.getY() > getHeight() )
			e.translatePoint( 0, getHeight() - e.getY() );
	}


	/**
	 * Linear scan in display order that returns the first cell whose rect holds the model point,
	 * or null; its cost grows with states times symbols.
	 */
	private Cell
		getCellAt( int x, int y )
	{
		for ( int i = 0; i < rowOrder.length; i++ )
		{
			Object[] row = (Object[])rows.get( rowOrder[i] );
			for ( int j = 0; j < row.length; j++ )
			{
				Cell c = (Cell)row[j];
				if ( c.contains( x, y ) )
					return c;
			}
		}
		return null;
	}
	
	
	/**
	 * Selects the cell for the given input in the state's row. An unknown state is ignored, while
	 * a null input throws because equals is called on it.
	 */
	public void
		selectCell( State state, Character input )
	{
		Object[] row = (Object[])rows.get( state );
		if ( row != null )
		{
			for ( int i = 0; i < row.length; i++ )
				if ( input.equals( ((Cell)row[i]).input ) )
					((Cell)row[i]).setSelected( true );
		}
	}
	
	
	/**
	 * Marks every cell of the row active; paintComponent tints the row when the first cell's
	 * active value is 1.
	 */
	public void
		setRowActive( State s )
	{
		Object[] row = (Object[])rows.get( s );
		if ( row != null )
		{
			for ( int j = 0; j < row.length; j++ )
				((Cell)row[j]).setActive( true );
		}
	}
	
	
	/**
	 * Also forgets lastSel, so the next hover over the same cell highlights it again.
	 */
	public void
		deselectAllCells()
	{
		lastSel = null;
		Iterator ri = rows.keySet().iterator();
		while ( ri.hasNext() )
			selectRow( (State)ri.next(), Cell.NEUTRAL );
	}
	
	
	/**
	 * Clears all rows, gives every row of a target state appearance REFERRED, then selects the
	 * hovered cell itself.
	 */
	private void
		selectCell( Cell c )
	{
		if ( c == null )
			return;
		// Reset first so rows referred by the previous hover lose their tint.
		selectAllCells( Cell.NEUTRAL );
		Iterator iter = c.state.getNextStateSet( c.input ).iterator();
		while ( iter.hasNext() )
			selectRow( (State)iter.next(), Cell.REFERRED );
		c.setSelected( true );
	}
	
	
	/**
	 * Applies a temporary appearance mode to every cell of every row.
	 */
	private void
		selectAllCells( int mode )
	{
		Iterator ri = rows.keySet().iterator();
		while ( ri.hasNext() )
			selectRow( (State)ri.next(), mode );
	}
	
	
	private void
		selectRow( State s, int mode )
	{
		Object[] row = (Object[])rows.get( s );
		if ( row != null )
		{
			for ( int j = 0; j < row.length; j++ )
				((Cell)row[j]).setTempAppearance( mode );
		}
	}
	
	
	/**
	 * Sends the stored undo marks, then new ones: the hovered cell's state green, each transition
	 * to a target green and each target state blue. Every mark is also recorded as MARK_NOT_MARKED
	 * for the next call. A state that is its own target ends up blue, because the target's put
	 * overwrites the earlier green entry.
	 */
	public
		void markDiagram( Cell c )
	{
		if ( oldStateMark != null )
			model.notifyFSMModelListeners( FSMEvent.createMarkEvent( oldStateMark ) );
		if ( oldTransMarks != null )
			model.notifyFSMModelListeners( FSMEvent.createMarkEvent( oldTransMarks ) );

		ifaCmplEd.activateInputTracker();

		oldStateMark = new Hashtable();
		oldTransMarks = new Hashtable();
		Hashtable newStateMark = new Hashtable(), newTransMarks = new Hashtable();

		oldStateMark.put( c.state, ComponentRenderer.MARK_NOT_MARKED );
		newStateMark.put( c.state, ComponentRenderer.MARK_GREEN );
		Iterator iter = c.state.getNextStateSet( c.input ).iterator();
		while ( iter.hasNext() )
		{
			// Transitions are keyed by a fresh [from, to] array; the input symbol is not part of
			// the key.
			Object[] trans = new Object[2];
			trans[0] = c.state;
			trans[1] = (State)iter.next();
			oldTransMarks.put( trans, ComponentRenderer.MARK_NOT_MARKED );
			newTransMarks.put( trans, ComponentRenderer.MARK_GREEN );
			oldStateMark.put( trans[1], ComponentRenderer.MARK_NOT_MARKED );
			newStateMark.put( trans[1], ComponentRenderer.MARK_BLUE );
		}
		model.notifyFSMModelListeners( FSMEvent.createMarkEvent( newStateMark ) );
		model.notifyFSMModelListeners( FSMEvent.createMarkEvent( newTransMarks ) );
	}
	
	
	/**
	 * Sorts the labels with Arrays.sort, then puts each state at the index of its label in the
	 * sorted array. When several states share a label, later ones move on to the next free slots.
	 * For labels b, a, c the states end up in the order a, b, c.
	 */
	public static
		State[] orderStates( Set stateSet )
	{
		Iterator iter = stateSet.iterator();
		String[] labels = new String[stateSet.size()];


		for ( int i = 0; iter.hasNext(); i++ )
			labels[i] = (String)((State)iter.next()).getLabel();
		Arrays.sort( labels );
		iter = stateSet.iterator();
		State[] rowOrder = new State[stateSet.size()];

		for ( ; iter.hasNext(); )
		{
			State state = (State)iter.next();

			outer_loop:
			{
				for ( int labelIdx = 0; labelIdx < labels.length; labelIdx++ )
				{
					if ( labels[labelIdx] == state.getLabel() )
					{
						// equal labels: take the next free slot
						while ( rowOrder[labelIdx] != null )
							labelIdx++;
						rowOrder[labelIdx] = state;
						break outer_loop;
					}
				}
			}
		}
		return rowOrder;
	}
	
	/**
	 * Pixel width of the widest state label in the current font, or 0 when there are no states.
	 */
	private
		int getLongestStateLabelLength( Graphics g )
	{
		FontMetrics fm = g.getFontMetrics();
		int max = 0;
		Set stateSet = model.getAllStates();
		if ( stateSet != null )
		{
			for ( Iterator iter = stateSet.iterator(); iter.hasNext(); )
			{
				max = Math.max( max, fm.stringWidth( (String)((State)iter.next()).getLabel() ) );
			}
		}
		return max;
	}
	
	
	/**
	 * Each column gets the width of its widest reference string plus the horizontal insets.
	 * Cell.height is static, so every panel shares it, and this method only ever raises it.
	 */
	private
		void updateWidthsNHeights( Graphics g )
	{
		Rectangle2D sbounds;
		FontMetrics fm = g.getFontMetrics();
		colWidths = new int[nofCols];
		for ( int i = 0; i < rowOrder.length; i++ )
		{
			Object[] row = (Object[])rows.get( rowOrder[i] );
			for ( int j = 0; j < row.length; j++ )
			{
				Cell c = ((Cell)row[j]);
				sbounds = fm.getStringBounds( c.getRefString(), g );
				colWidths[j] = Math.max( colWidths[j], (int)sbounds.getWidth() + Cell.insets.left + Cell.insets.right );
				Cell.height = Math.max( Cell.height, (int)sbounds.getHeight() + Cell.insets.bottom + Cell.insets.top );
			}
		}
	}

	
	/**
	 * Resets every cell to NEUTRAL, copies the accepting and start flags from its state, and
	 * places cells row by row from (offsetX, offsetY). With offsetX 50, widths 30 and 40 and gap
	 * 3, x ends at 126, and the row rectangle runs from 3 with width 120 to 123, exactly where the
	 * last cell ends.
	 */
	private void
		layoutTable( Graphics g )
	{
		RELAYOUT_TABLE = false;
		updateWidthsNHeights( g );
		
		FontMetrics fm = g.getFontMetrics();
		offsetX = getLongestStateLabelLength( g ) + stateInsets.left + stateInsets.right;
		offsetY = fm.getHeight() + inputInsets.top + inputInsets.bottom;

		rowRects = new Hashtable();
		for ( int i = 0, y = offsetY; i < rowOrder.length; i++ )
		{
			Object[] row = (Object[])rows.get( rowOrder[i] );
			int x = offsetX;
			for ( int j = 0; j < row.length; j++ )
			{
				Cell c = ((Cell)row[j]);
				c.setAppearance( Cell.NEUTRAL );
				if ( c.state.isAccepting() )
					c.setAccepting(true);
				if ( c.state.isStartState() )
					c.setStart( true );
				c.setRect( x, y, colWidths[j], Cell.height );
				x += colWidths[j] + cellGapX;
			}
			rowRects.put( rowOrder[i], new RoundRectangle2D.Double( cellGapX, y, x - cellGapX * 2, Cell.height, Cell.roundness, Cell.roundness ) );
			y += Cell.height + cellGapY;
		}


		tableBounds.x = offsetX;
		tableBounds.y = offsetY;
		tableBounds.height = rowOrder.length * Cell.height;
		tableBounds.width = 0;
		for ( int j = 0; j < colWidths.length; j++ )
			tableBounds.width += colWidths[j];
	}

	
	/**
	 * Creates a fresh Cell for every state and symbol, so hover, active and grab state on the old
	 * cells is dropped, and then requests a relayout. Column order follows the alphabet's
	 * iteration order, which the header loop in paintComponent also uses.
	 */
	private void
		buildTable()
	{
		REBUILD_TABLE = false;
		RELAYOUT_TABLE = true;
		nofCols = model.getAlphabet().size();
		
		int colCount = 0;
		rows = new Hashtable();
		Set stateSet = model.getAllStates();
		if ( stateSet != null )
		{
			Iterator sts = stateSet.iterator();
			while ( sts.hasNext() )
			{
				Object[] row = new Object[nofCols];
				colCount = 0;
				State s;
				rows.put( s = (State)sts.next(), row );
				Iterator alph = model.getAlphabet().iterator();
				while ( alph.hasNext() )
				{	
					Character input = (Character)alph.next();
					Cell cell = new Cell( s, input );
					row[colCount++] = cell;
				}
			}
		}
		rowOrder = orderStates( model.getAllStates() );
	}
	
	
	/**
	 * After layout the width is 10 plus the column widths, with the height fixed at 25. Before
	 * layout the width is estimated from the insets and fixed padding: with the default insets and
	 * two symbols it is 12+12+24+2*36 = 120.
	 */
	public Dimension
		getPreferredSize()
	{
		Dimension tbounds = new Dimension( 10, 25 );
		if ( colWidths != null && colWidths.length != 0 )
		{
			for( int i = 0; i < colWidths.length; i++ )
			{
				tbounds.width += colWidths[i];
			}
			return tbounds;
		}
		else
		{
			tbounds.width = 	stateInsets.left +
								stateInsets.right +
								12 + 12 +
								model.getAlphabet().size() *
									(
										inputInsets.left +
										inputInsets.right +
										6 + 6
									);
			return tbounds;
		}
	}
	

	/**
	 * The rebuild must come before the relayout, since buildTable sets RELAYOUT_TABLE. Everything
	 * after zdPane.transform is drawn in model coordinates, which matches the hit tests. The
	 * header loop runs only while rows exist.
	 */
	public
		void paintComponent( Graphics g )
	{
		if ( MUTE ) return;

		super.paintComponent( g );

		if ( REBUILD_TABLE ) buildTable();
		if ( RELAYOUT_TABLE ) layoutTable( g );

		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

		zdPane.transform( g2 );
		Iterator alph = model.getAlphabet().iterator();
		g.setColor( Color.black );
		for ( int w = offsetX, j = 0; rows.size() > 0 && alph.hasNext(); )
		{
			String input = ((Character)alph.next()).toString();
			g.drawString( input, w + inputInsets.left, inputInsets.top + g.getFontMetrics().getAscent() );
			w += colWidths[j++] + cellGapX;
		}

		g2.setStroke( Cell.narrowStroke );

		for ( int i = 0, h = offsetY; i < rowOrder.length; i++ )
		{
			State currState = rowOrder[ i ];
			Object[] row = (Object[])rows.get( currState );

			// A row is tinted from its first cell's referred or active value; the active tint is
			// drawn second and covers the referred one.
			if ( row.length > 0 && 1 == ((Cell)row[0]).referred )
			{
				g.setColor( Cell.getBoxColor( 0, ((Cell)row[0]).referred, 0 ) );
				g2.fill( (RoundRectangle2D.Double)rowRects.get( rowOrder[i] ) );
				g.setColor( Color.black );
			}
			if ( row.length > 0 && 1 == ((Cell)row[0]).active )
			{
				g.setColor( Cell.getBoxColor( 0, 0, ((Cell)row[0]).active ) );
				g2.fill( (RoundRectangle2D.Double)rowRects.get( rowOrder[i] ) );
				g.setColor( Color.black );
			}
			g.drawString( (String)currState.getLabel(), stateInsets.left, h + stateInsets.top + g.getFontMetrics().getAscent() );
			int j = 0;
			for ( ; j < row.length; j++ )
				((Cell)row[j]).paint( g2 );
			h += Cell.height + cellGapY;
		}
		// The dragged copy is drawn last, at 70 percent opacity, over the table.
		if ( draggedCell != null )
		{
			g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.7f) );
			draggedCell.paint( g2 );
		}
	}

	
	/**
	 * State, label, transition, clear and alphabet events rebuild the table, state mode and start
	 * state changes only relay it out, and UNMARK_ALL clears the selection. Every event repaints.
	 */
	public
		void notify( FSMEvent fae )
	{
		switch ( fae.getId() )
		{
			case FSMEvent.STATE_ADDED:				REBUILD_TABLE = true;		break;
			case FSMEvent.STATE_DELETED:			REBUILD_TABLE = true;		break;
			case FSMEvent.STATE_MODE_CHANGED:		RELAYOUT_TABLE = true;		break;
			case FSMEvent.START_STATE_CHANGED:		RELAYOUT_TABLE = true;		break;
			case FSMEvent.STATE_LABEL_CHANGED:		REBUILD_TABLE = true;		break;
			case FSMEvent.TRANSITION_ADDED:			REBUILD_TABLE = true;		break;
			case FSMEvent.TRANSITION_DELETED:		REBUILD_TABLE = true;		break;
			case FSMEvent.CLEAR_ALL:				REBUILD_TABLE = true;		break;
			case FSMEvent.ALPHABET_CHANGED:			REBUILD_TABLE = true;		break;

			case FSMEvent.UNMARK_ALL:
				deselectAllCells();
				break;
		}
		
		repaint();
	}
	
	
}
