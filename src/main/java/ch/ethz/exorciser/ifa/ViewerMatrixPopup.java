/*
 * Builds the viewer's popup for the matrix area, holding only the views submenu and an
 * input-tracker toggle. The toggle's check mark starts out matching the tracker, and its action
 * goes to this popup's inherited listener.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Messages;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * class that builds the matrix view popup menus;
 */
public class ViewerMatrixPopup extends DefaultMatrixPopup {
    public ViewerMatrixPopup(IFACompleteEditor ifaCmplEd) {
        super( ifaCmplEd );
    }
    
	public JPopupMenu getPopup() {
		JPopupMenu menu = new JPopupMenu();

		menu.add( ViewMenu.getMenu(ifaCmplEd) );

		JCheckBoxMenuItem cmi;
		cmi = new JCheckBoxMenuItem
			(Messages.getString("FSM.popup.track_input"));
		menu.add(cmi);
		cmi.addActionListener(this);
		if (ifaCmplEd.isInputTrackerShowing())
			cmi.setState(true);
		
		return menu;
	}
}
