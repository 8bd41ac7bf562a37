/*
 * Builds the viewer's popup for the diagram area: the view, layout and style menus, an
 * input-tracker toggle, a separator and the copy item.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Messages;

import java.awt.Frame;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

/**
 * class that builds the public popup menus;
 */

public class ViewerDefaultPopup extends IFADefaultPopup {
    public ViewerDefaultPopup( IFACompleteEditor ifaCmplEd,
		Frame parent ) {
        super( ifaCmplEd, parent );
    }
    
    public JPopupMenu getPopup( int x, int y ) {
		JPopupMenu menu = new JPopupMenu();

		menu.add(ViewMenu.getMenu(ifaCmplEd));

		menu.add(getLayoutMenu());

		menu.add(getStyleMenu());

		JCheckBoxMenuItem cmi;
		cmi = new JCheckBoxMenuItem
			(Messages.getString("FSM.popup.track_input"));
		menu.add(cmi);
		// The toggle's action goes to this popup's inherited listener, and its check mark starts
		// out matching whether the tracker is showing.
		cmi.addActionListener(this);
		if (ifaCmplEd.isInputTrackerShowing())
			cmi.setState(true);
		
		menu.addSeparator();

		menu.add(copyItem);

		return menu;
    }
}
