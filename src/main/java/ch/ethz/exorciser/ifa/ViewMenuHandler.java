/*
 * Receives the views menu actions and switches the editor to diagram, table or both views.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewMenuHandler implements ActionListener {
	IFACompleteEditor ifaCmplEd;

    public ViewMenuHandler( IFACompleteEditor ifaCmplEd ) {
        super();
        this.ifaCmplEd = ifaCmplEd;
    }

	public void actionPerformed(ActionEvent e) {
		// When no action command is set, Swing reports the item's text. The command is therefore
		// compared with the same localized labels ViewMenu used, and unknown commands do nothing.
		String item = e.getActionCommand();
		if(Messages.getString("FSM.popup.state_diagram").
			equals(item))
			ifaCmplEd.showDiagram();
		else if(Messages.getString("FSM.popup.table").
			equals(item))
			ifaCmplEd.showMatrix();
		else if(Messages.getString("FSM.popup.both").
			equals(item))
			ifaCmplEd.showMatrixAndDiagram();
	}
}
