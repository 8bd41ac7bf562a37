/*
 * The editor's canvas menu: the editing menu of DefaultPopup plus the views submenu, the
 * input-tracker toggle and, where the editor's alphabet is editable, the alphabet menu.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.fsmgui.DefaultPopup;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * class that builds the public popup menus;
 */
public class IFADefaultPopup extends DefaultPopup {

    protected IFACompleteEditor ifaCmplEd;

    public IFADefaultPopup( IFACompleteEditor ifaCmplEd,
		Frame parent ) {
        super( ifaCmplEd.getController(), parent );
        this.ifaCmplEd = ifaCmplEd;
    }

    public JPopupMenu getPopup( int x, int y ) {
		super.getPopup( x, y );
		menu.addSeparator();

		DefaultMatrixPopup.addEditorItems(menu, ifaCmplEd, (IFAFSMController)controller, this);
		return menu;
    }

	/**
	 * The track-input toggle shows or hides the tracker as its check mark says; all other items
	 * go to DefaultPopup.
	 */
	public void actionPerformed( ActionEvent e ) {
		if (Messages.getString("FSM.popup.track_input").equals(e.getActionCommand()))
			ifaCmplEd.showInputTracker(((JCheckBoxMenuItem)e.getSource()).getState());
		else
			super.actionPerformed(e);
	}
}
