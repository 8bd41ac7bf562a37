/*
 * Builds a right-click menu with undo and redo entries for a table view and carries out the chosen
 * entry on the view's model. getPopup sets which entries are enabled from the model's operation
 * history each time the menu is requested. actionPerformed runs the chosen operation, then
 * recomputes the view's layout and repaints it.
 */
package ch.ethz.exorciser.rl.minfa;

import ch.ethz.exorciser.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * this class produces and handles a popup menu, which includes
 * undo and redo operations
 */

public class Popups implements ActionListener{
	
	protected TableView tv;
	
	//the whole menu
	protected JPopupMenu menu;
	
	//the items in the menu
	protected JMenuItem undoItem;
	protected JMenuItem redoItem;
	
	public Popups(TableView tv){
		this.tv = tv;
		
		//create new popup menu
		menu = new JPopupMenu();
		
		undoItem = new JMenuItem(Shared.UNDO);
		undoItem.addActionListener(this);
		
		redoItem = new JMenuItem(Shared.REDO);
		redoItem.addActionListener(this);
	}
	
	public JPopupMenu getPopup(){
		
		// Clearing first keeps the menu at exactly two entries however often it is requested.
		menu.removeAll();
		
		//undoable operations
		menu.add(this.undoItem);
		if(tv.model.getOperations().undoPossible()){
			undoItem.setEnabled( true );
		}else{
			undoItem.setEnabled( false );
		}

		//redoable operations
		menu.add(this.redoItem);
		if(tv.model.getOperations().redoPossible()){
			redoItem.setEnabled( true );
		}else{
			redoItem.setEnabled( false );
		}
				
		return menu;
	}

	public void actionPerformed( ActionEvent e ){
		
		String item  = e.getActionCommand();
		
		if( Shared.UNDO == item ){
			
			tv.model.getOperations().undo();
		
		}else if( Shared.REDO == item ){

			tv.model.getOperations().redo();
				
		}
		
		// Layout is recomputed after every command because undo or redo can change cell contents
		// and so their sizes.
		tv.updateBounds();
		tv.repaint();

	}	
}
