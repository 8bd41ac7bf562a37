/*
 * Builds the right-click menu for a model state and turns menu choices into calls on the
 * controller's FSMEditorOperations. One menu and one set of items are created in the constructor
 * and reused for every state. Each getPopup call rebuilds the item list and records the state that
 * later actions apply to, so getPopup must run before any item fires. Editing the label opens a
 * lazily created modal dialog that reads the current label when shown and writes the typed text
 * back through setStateLabel.
 */
package ch.ethz.exorciser.fsmgui;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Shared;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class StatePopup implements ActionListener {
	protected FSMView fascape;
	protected FSMEditorOperations editorOps;
	protected FSMStateInterface state;
	protected JPopupMenu menu;
	protected JMenuItem deleteItem;
	protected JCheckBoxMenuItem acceptItem;
	protected JCheckBoxMenuItem startItem;
	protected JMenuItem changeItem;

	private Frame parent;
	protected StateLabelDialog stateLabelDialog;

	public StatePopup(FSMControllerInterface controller) {
		// Without a given parent, a new Frame is used as the owner of the label dialog.
		this(controller, new Frame());
	}

	public StatePopup(FSMControllerInterface controller, Frame parent) {

		fascape = controller.getView();
		editorOps = controller.getFSMEditorOperations();
        this.parent = parent;

		menu = new JPopupMenu();
		deleteItem = new JMenuItem(Shared.DELETE);
		deleteItem.addActionListener(this);

		acceptItem = new JCheckBoxMenuItem(Messages
				.getString("FSM.label.accepting"));
		acceptItem.addActionListener(this);

		startItem = new JCheckBoxMenuItem(Messages
				.getString("FSM.label.start"));
		startItem.addActionListener(this);

		changeItem = new JMenuItem(Messages.getString("FSM.label.edit_label"));
		changeItem.addActionListener(this);
	}

	public JPopupMenu getPopup(FSMStateInterface s) {
		state = s;

		// The items are re-added on every call so the delete entry appears only for non-start
		// states.
		menu.removeAll();
        if (!s.isStartState())
            menu.add(deleteItem);

		menu.add(acceptItem);
		// The checkbox states are refreshed from the model each time because the same items serve
		// every state.
		acceptItem.setState(s.isAccepting());

		menu.add(startItem);
		startItem.setState(s.isStartState());
        // For a start state the start item is shown checked but disabled, so this menu cannot take
        // start status away from a state.
        if (s.isStartState()) {
            startItem.setEnabled(false);
        } else {
            startItem.setEnabled(true);
        }
		menu.add(changeItem);

		return menu;
	}

	/**
	 * Items are told apart by action command, which for these menu items is their text. So each
	 * comparison must use the same string the item was built with.
	 */
	public void actionPerformed(ActionEvent e) {
		String item = e.getActionCommand();
		if (Shared.DELETE == item) { // compared by reference: the action
			// command is the item's own text
			editorOps.deleteState(state);
		} else if (Messages.getString("FSM.label.accepting").equals(item)) {
			// The new value comes from the model's current flag, not from the checkbox, so the
			// toggle follows the model even if the checkbox is out of step.
			editorOps.setStateAccepting(state, !state.isAccepting());
		} else if (Messages.getString("FSM.label.start").equals(item)) {
			editorOps.setStartState(state);
		} else if (Messages.getString("FSM.label.edit_label").equals(item)) {
			// The dialog is built once, with this popup's parent frame as owner, and reused. Its
			// setVisible override reloads the text for whichever state is current.
			if (stateLabelDialog == null) {
				stateLabelDialog = new StateLabelDialog(this, this.parent);
			}
			stateLabelDialog.setVisible(true);
		}
	}

	private static class StateLabelDialog extends JDialog implements
			ActionListener {
		TextField t;
		final StatePopup statePopup;

		StateLabelDialog(StatePopup popup, Frame parent) {
			// The final true makes the dialog modal, so setVisible(true) blocks until dispose is
			// called.
			super(parent, Messages.getString("FSM.label.edit_label"), true);
			statePopup = popup;
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Closing the window disposes the dialog without applying the text.
					dispose();
				}
			});

			getContentPane().setLayout(new FlowLayout());
			t = new TextField(15);
			getContentPane().add(t);
			// Pressing Enter in the field and clicking OK both reach actionPerformed below and
			// apply the text.
			t.addActionListener(this);
			JButton ok = new JButton(Shared.OKAY);
			getContentPane().add(ok);
			ok.addActionListener(this);

			pack();
			// getLocationOnScreen needs the view to be showing on screen. The dialog is centered
			// over the view: a view at x 200 and 600 wide with a 180-wide dialog gives x = 200 +
			// 300 - 90 = 410.
			Point p = popup.fascape.getLocationOnScreen();
			setLocation(p.x + popup.fascape.getWidth() / 2 - getWidth() / 2,
					p.y + popup.fascape.getHeight() / 2 - getHeight() / 2);

		}

		public void setVisible(boolean b) {
			// The field is reset from the current state's label on every show, so text left over
			// from an earlier state or a cancelled edit is replaced.
			t.setText(statePopup.state.getLabel().toString());
			super.setVisible(b);
		}

		public void actionPerformed(ActionEvent e) {
			// Whatever is in the field is applied, including an empty string, and the dialog is
			// then closed.
			statePopup.editorOps.setStateLabel(statePopup.state, t.getText());
			dispose();
		}
	}
}
