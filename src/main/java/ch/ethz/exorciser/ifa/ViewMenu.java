/*
 * Builds the views submenu with three radio items (diagram, table, both) that share one
 * ViewMenuHandler to switch the editor's display.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Messages;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * class that creates the view menu
 */
public class ViewMenu {
	public static JMenu getMenu( IFACompleteEditor ifaCmplEd ) {
		ViewMenuHandler menuHandler =
			new ViewMenuHandler( ifaCmplEd );
		JMenu viewMenu = new JMenu
			(Messages.getString("FSM.popup.views"));
		// The ButtonGroup keeps at most one item selected. Each item starts selected if the editor
		// already shows that view.
		ButtonGroup viewGroup = new ButtonGroup();
		JRadioButtonMenuItem rmi;

		// The handler tells the items apart by their text, so these labels must match the ones it
		// looks up.
		rmi = new JRadioButtonMenuItem
			(Messages.getString("FSM.popup.state_diagram"));
		viewMenu.add(rmi);
		viewGroup.add(rmi);
		rmi.addActionListener(menuHandler);
		if (ifaCmplEd.isDiagramShowing())
			rmi.setSelected(true);

		rmi = new JRadioButtonMenuItem
			(Messages.getString("FSM.popup.table"));
		viewMenu.add(rmi);
		viewGroup.add(rmi);
		rmi.addActionListener(menuHandler);
		if (ifaCmplEd.isMatrixShowing())
			rmi.setSelected(true);

		rmi = new JRadioButtonMenuItem
			(Messages.getString("FSM.popup.both"));
		viewMenu.add(rmi);
		viewGroup.add(rmi);
		rmi.addActionListener(menuHandler);
		if (ifaCmplEd.isMatrixAndDiagramShowing())
			rmi.setSelected(true);
		
		return viewMenu;
	}
}
