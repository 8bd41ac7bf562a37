/*
 * Builds a popup of radio items that chooses the input label of one transition over a two-symbol
 * alphabet, and applies the picked item through FSMEditorOperations.setTransitionInput. getPopup
 * has to run before a selection is handled: it stores the transition and finds the two non-epsilon
 * symbols, zero and one, whose texts actionPerformed later matches against the item's action
 * command. The same JPopupMenu is reused and rebuilt on each getPopup, and items start selected
 * according to the inputs already on the view's transition between the same two states.
 */
package ch.ethz.exorciser.fsmgui;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class BinaryCharTransitionPopup implements ActionListener {

	protected Transition concernedTrans;
	protected FSMEditorOperations editorOps;
	protected FSMView fsmView;
	protected FSMModelInterface model;
	protected Alphabet alphabet;
	JPopupMenu menu;
	Character zero, one;
	
	public BinaryCharTransitionPopup(FSMControllerInterface controller) {
		editorOps = controller.getFSMEditorOperations();
		fsmView = controller.getView();
		model = controller.getModel();
		// A non-matching alphabet is only reported; the constructor still finishes.
		if (!model.getAlphabet().isDualAlphabeh()) {
			Debug.showException( new Exception("BinaryCharTransitionPopup not suited for Alphabet of current FSM-model "+model.getAlphabet().toString()));
		}
		
		menu = new JPopupMenu();
	}

	public JPopupMenu getPopup(Transition fat) {
		concernedTrans = fat;

		alphabet = model.getAlphabet();
		List existingInputs = new ArrayList();
		// With no transition yet between these states, the input list stays empty and no item
		// starts selected.
		Transition already = fsmView.getTransition(fat.from, fat.to);
		if ( already != null) {
			existingInputs = already.label.getInputs();
			}
		
		// Epsilon choices are offered only when the alphabet has epsilon and the transition is not
		// a loop; states are compared by reference.
		boolean epsilonEnabled = alphabet.containsEpsilon() && fat.to != fat.from;
		boolean emptyTrans = concernedTrans.label.number() < 1;
		
		
		// Items from the previous call are removed, and a new ButtonGroup keeps this call's radio
		// items mutually exclusive.
		menu.removeAll();
		ButtonGroup group = new ButtonGroup();
		Iterator i = alphabet.iterator();
		// The epsilon loops skip epsilon wherever it sorts; for {0, 1, ε} the order is '0', '1',
		// 'ε', so zero becomes '0' and one becomes '1'.
		Character c = (Character)i.next();
		while (c.equals(Alphabet.EPSILON)) c = (Character)i.next();
		// c is now smallest non-epsilon character in alphabet		
		zero = c;
		c = (Character)i.next();
		while (c.equals(Alphabet.EPSILON)) c = (Character)i.next();
		one = c;
		JRadioButtonMenuItem rmi = new JRadioButtonMenuItem(zero.toString());
		menu.add(rmi);
		group.add(rmi);
		rmi.addActionListener(this);
		// Selection needs an exact match, so existing inputs [0, 1] select "0|1" but neither "0"
		// nor "1".
		rmi.setSelected((existingInputs.size() == 1) && (existingInputs.contains(zero)));
		rmi = new JRadioButtonMenuItem(one.toString());
		menu.add(rmi);
		group.add(rmi);
		rmi.addActionListener(this);
		rmi.setSelected((existingInputs.size() == 1) && (existingInputs.contains(one)));
		rmi = new JRadioButtonMenuItem(zero.toString()+"|"+one.toString());
		menu.add(rmi);
		group.add(rmi);
		rmi.addActionListener(this);
		rmi.setSelected((existingInputs.size() == 2) && (existingInputs.contains(zero)) && (existingInputs.contains(one)));
			
		if (epsilonEnabled) {
			menu.addSeparator();
			rmi = new JRadioButtonMenuItem(Alphabet.EPSILON.toString());
			menu.add(rmi);
			group.add(rmi);
			rmi.addActionListener(this);
			rmi.setSelected(existingInputs.contains(Alphabet.EPSILON));

			rmi = new JRadioButtonMenuItem(zero.toString()+"|"+Alphabet.EPSILON.toString());
			menu.add(rmi);
			group.add(rmi);
			rmi.addActionListener(this);
			rmi.setSelected((existingInputs.size() == 2) && (existingInputs.contains(zero)) && (existingInputs.contains(Alphabet.EPSILON)));

			rmi = new JRadioButtonMenuItem(one.toString()+"|"+Alphabet.EPSILON.toString());
			menu.add(rmi);
			group.add(rmi);
			rmi.addActionListener(this);
			rmi.setSelected((existingInputs.size() == 2) && (existingInputs.contains(one)) && (existingInputs.contains(Alphabet.EPSILON)));

			rmi = new JRadioButtonMenuItem(zero.toString()+"|"+one.toString()+"|"+ Alphabet.EPSILON.toString());
			menu.add(rmi);
			group.add(rmi);
			rmi.addActionListener(this);
			rmi.setSelected((existingInputs.size() == 3) && (existingInputs.contains(zero)) && (existingInputs.contains(one)) && (existingInputs.contains(Alphabet.EPSILON)));
		}
		
		// Delete is offered only when the transition already has at least one input.
		if (!emptyTrans) {
			menu.addSeparator();
			JMenuItem mi = new JMenuItem(Shared.DELETE);
			menu.add(mi);
			mi.addActionListener(this);
		}

		return menu;
	}
	
   
	public void actionPerformed(ActionEvent e) {
		// Events that arrive before any getPopup call are ignored.
		if (concernedTrans == null) { return; }
		// No action command is set on the items, so Swing reports each item's text, which is what
		// the checks below match against.
		String item = e.getActionCommand();
		JMenuItem source = (JMenuItem)(e.getSource());
		if (item != null) {
			// Delete sets an empty input array rather than removing the transition object here.
			if (Shared.DELETE == item) {
				editorOps.setTransitionInput(concernedTrans, new Object[0]);
			} else {
				// Item texts are all distinct, so at most one branch matches; each array lists the
				// symbols in the same order as the item's label.
				if (source instanceof JRadioButtonMenuItem) {
					if (Alphabet.EPSILON.toString().equals(item)) {
						Character[] c = { Alphabet.EPSILON };
						editorOps.setTransitionInput(concernedTrans, c);
					}
					else if (zero.toString().equals(item)) {
						Character[] c = { zero };
						editorOps.setTransitionInput(concernedTrans, c);
					}
					else if (one.toString().equals(item)) {
						Character[] c = { one };
						editorOps.setTransitionInput(concernedTrans, c);
					}
					else if ((zero.toString()+"|"+one.toString()).equals(item)) {
						Character[] c = { zero, one };
						editorOps.setTransitionInput(concernedTrans, c);
					}
					else if ((zero.toString()+"|"+Alphabet.EPSILON.toString()).equals(item)) {
						Character[] c = { zero, Alphabet.EPSILON };
						editorOps.setTransitionInput(concernedTrans, c);
					}
					else if ((one.toString()+"|"+Alphabet.EPSILON.toString()).equals(item)) {
						Character[] c = { one, Alphabet.EPSILON };
						editorOps.setTransitionInput(concernedTrans, c);
					}					
					else if ((zero.toString()+"|"+one.toString()+"|"+Alphabet.EPSILON.toString()).equals(item)) {
						Character[] c = { zero, one, Alphabet.EPSILON };
						editorOps.setTransitionInput(concernedTrans, c);
					}					
				}
			}
		}
	}
}
