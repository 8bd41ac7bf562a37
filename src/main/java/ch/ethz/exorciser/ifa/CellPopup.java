/*
 * The menu of one table cell: a check item for each state, checked where the state is a target
 * of the cell's state on the cell's input; toggling one adds or deletes that transition through
 * the editor operations, and Delete removes all targets.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Shared;
import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.FSMEditorOperations;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CellPopup implements ActionListener {

	protected FSMEditorOperations editorOps;
	protected Cell cell;
	/**
	 * Maps each check item to its state, since labels need not differ.
	 */
	protected Hashtable itemStates = new Hashtable();
	protected JMenuItem deleteItem;

	public CellPopup( FSMEditorOperations editorOps ) {
		this.editorOps = editorOps;
	}

	public void setEditTarget( FSMEditorOperations editorOps ) {
		this.editorOps = editorOps;
	}

	public JPopupMenu getPopup( Cell cell, State[] rowOrder ) {
		this.cell = cell;
		itemStates.clear();
		JPopupMenu menu = new JPopupMenu();
		Set targets = cell.state.getNextStateSet( cell.input );
		for ( int i = 0; i < rowOrder.length; i++ ) {
			// No epsilon loops, as in the rest of the editor.
			if ( rowOrder[i] == cell.state && Alphabet.EPSILON.equals( cell.input ) ) continue;
			JCheckBoxMenuItem cmi = new JCheckBoxMenuItem( (String)rowOrder[i].getLabel() );
			cmi.setState( targets.contains( rowOrder[i] ) );
			cmi.addActionListener( this );
			itemStates.put( cmi, rowOrder[i] );
			menu.add( cmi );
		}
		if ( !targets.isEmpty() ) {
			menu.addSeparator();
			deleteItem = new JMenuItem( Shared.DELETE );
			deleteItem.addActionListener( this );
			menu.add( deleteItem );
		}
		return menu;
	}

	public void actionPerformed( ActionEvent e ) {
		if ( e.getSource() == deleteItem ) {
			editorOps.deleteTransitions( cell.state, cell.input );
			return;
		}
		State target = (State)itemStates.get( e.getSource() );
		if ( target == null ) return;
		if ( cell.state.getNextStateSet( cell.input ).contains( target ) )
			editorOps.deleteTransition( cell.state, target, cell.input );
		else
			editorOps.addTransition( cell.state, target, cell.input );
	}
}
