/*
 * Receives the alphabet menu's actions: the item's text is one symbol, which is added to or
 * removed from the automaton's alphabet as an undoable step.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.EditorAction;
import ch.ethz.exorciser.fsmgui.FSMEvent;
import ch.ethz.exorciser.fsmgui.FSMModelInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CustomAlphHandler implements ActionListener {
	IFAFSMController controller;

	public CustomAlphHandler( IFAFSMController controller ) {
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent e) {
		String item = e.getActionCommand();
		// Epsilon is kept as the one Alphabet.EPSILON object, which some code compares by identity.
		Character c = Alphabet.EPSILON.toString().equals(item) ? Alphabet.EPSILON : Character.valueOf(item.charAt(0));
		FSMModelInterface model = controller.getModel();
		Alphabet old = model.getAlphabet();
		// A changed copy is set, so the old alphabet stays intact for undo.
		Alphabet alph = (Alphabet)old.clone();
		if (!alph.remove(c)) alph.add(c);
		controller.editorOps.addUndoEditorAction(new EditorAction(model,
			FSMEvent.createSetAlphabetEvent(old), FSMEvent.createSetAlphabetEvent(alph)));
		model.setAlphabet(alph);
	}
}
