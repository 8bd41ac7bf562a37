/*
 * The word field under the editor. On every caret move it runs the automaton on the word up to
 * the caret: the states reached are marked red in the diagram and their rows active in the table,
 * the cell of the next symbol is selected, and the accept sign shows whether one of them accepts.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.fsmgui.ComponentRenderer;
import ch.ethz.exorciser.fsmgui.FSMEvent;
import ch.ethz.exorciser.fsmgui.FSMModelInterface;
import ch.ethz.exorciser.fsmgui.FSMModelListener;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class InputTrackPanel extends JPanel implements FSMModelListener, CaretListener {

	public static int SMALL = 0;

	IFACompleteEditor ifaCmplEd;
	FSMModelInterface model;
	JTextField input;
	AcceptSign acceptSign = new AcceptSign();

	/**
	 * @param style the panel's size; SMALL is the only one
	 * @param n the columns of the word field
	 */
	public InputTrackPanel(IFACompleteEditor ifaCmplEd, int style, int n) {
		this.ifaCmplEd = ifaCmplEd;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel(Messages.getString("FSM.popup.track_input")));
		input = new JTextField(n);
		input.addCaretListener(this);
		add(input);
		add(acceptSign);
		setEditTarget(ifaCmplEd.getModel());
	}

	public void setEditTarget(FSMModelInterface model) {
		if (this.model != null)
			this.model.removeFSMModelListener(this);
		this.model = model;
		model.addFSMModelListener(this);
	}

	public void setMyBackground(Color c) {
		setBackground(c);
		acceptSign.setBackground(c);
	}

	/**
	 * Always clears the marks; marks anew only while the tracker is showing. The event may be
	 * null.
	 */
	public void caretUpdate(CaretEvent e) {
		model.notifyFSMModelListeners(FSMEvent.createUnMarkAllEvent());
		if (!ifaCmplEd.isInputTrackerShowing()) return;
		String word = input.getText();
		int pos = Math.min(input.getCaretPosition(), word.length());
		Hashtable marks = new Hashtable();
		boolean accept = false;
		Iterator iter = model.getStatesAfter(word.substring(0, pos)).iterator();
		while (iter.hasNext()) {
			State s = (State)iter.next();
			marks.put(s, ComponentRenderer.MARK_RED);
			accept |= s.isAccepting();
			ifaCmplEd.matrixPanel.setRowActive(s);
			if (pos < word.length())
				ifaCmplEd.matrixPanel.selectCell(s, Character.valueOf(word.charAt(pos)));
		}
		model.notifyFSMModelListeners(FSMEvent.createMarkEvent(marks));
		acceptSign.setAccept(accept);
		acceptSign.repaint();
	}

	/**
	 * Any change of the automaton is tracked anew; the marks this panel sends itself are not.
	 */
	public void notify(FSMEvent e) {
		if (e.getId() != FSMEvent.MARK && e.getId() != FSMEvent.UNMARK_ALL && ifaCmplEd.isInputTrackerShowing())
			caretUpdate(null);
	}
}
