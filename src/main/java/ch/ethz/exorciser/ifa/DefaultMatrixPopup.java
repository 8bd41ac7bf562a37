/*
 * The editor's menu for the table's background: undo and redo, the views submenu, the
 * input-tracker toggle and, where the editor's alphabet is editable, the alphabet menu.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * class that builds the matrix view popup menus;
 */
public class DefaultMatrixPopup implements ActionListener {

    protected IFACompleteEditor ifaCmplEd;
    protected IFAFSMController controller;

    public DefaultMatrixPopup( IFACompleteEditor ifaCmplEd ) {
        this.ifaCmplEd = ifaCmplEd;
        this.controller = (IFAFSMController)ifaCmplEd.getController();
    }

    public void setEditTarget( IFAFSMController controller ) {
        this.controller = controller;
    }

	public JPopupMenu getPopup() {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem mi = new JMenuItem(Shared.UNDO);
		mi.addActionListener(this);
		mi.setEnabled(!controller.editorOps.undoListEmpty());
		menu.add(mi);
		mi = new JMenuItem(Shared.REDO);
		mi.addActionListener(this);
		mi.setEnabled(!controller.editorOps.redoListEmpty());
		menu.add(mi);
		menu.addSeparator();

		addEditorItems(menu, ifaCmplEd, controller, this);
		return menu;
	}

	/**
	 * Adds the views submenu, the input-tracker toggle, whose action goes to listener, and, where
	 * the editor's alphabet is editable, the alphabet menu.
	 */
	static void addEditorItems( JPopupMenu menu, IFACompleteEditor ifaCmplEd,
			IFAFSMController controller, ActionListener listener ) {
		menu.add( ViewMenu.getMenu(ifaCmplEd) );
		JCheckBoxMenuItem cmi = new JCheckBoxMenuItem
			(Messages.getString("FSM.popup.track_input"));
		menu.add(cmi);
		cmi.addActionListener(listener);
		cmi.setState(ifaCmplEd.isInputTrackerShowing());
		if (ifaCmplEd.alphabetEditable)
			menu.add(AlphabetMenu.getEditCustomMenu(controller));
	}

	public void actionPerformed( ActionEvent e ) {
		String item = e.getActionCommand();
		if (Messages.getString("FSM.popup.track_input").equals(item))
			ifaCmplEd.showInputTracker(((JCheckBoxMenuItem)e.getSource()).getState());
		else if (Shared.UNDO.equals(item))
			controller.editorOps.undo();
		else if (Shared.REDO.equals(item))
			controller.editorOps.redo();
	}
}
