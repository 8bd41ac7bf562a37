/*
 * A read-only variant of the popup that returns a fresh menu holding only the layout and style
 * submenus, with no editing items.
 */
package ch.ethz.exorciser.fsmgui;

import java.awt.Frame;

import javax.swing.JPopupMenu;

public class DefaultViewerPopup extends DefaultPopup {

	public DefaultViewerPopup(FSMControllerInterface controller, Frame parent) {
		super(controller, parent);
	}

	public JPopupMenu getPopup( int x, int y) {
		JPopupMenu m = new JPopupMenu();
		m.add( getLayoutMenu());
		m.add( getStyleMenu());
		return m;
	}

}
