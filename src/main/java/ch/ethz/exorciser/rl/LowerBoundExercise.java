/*
 * Runs an exercise in which the learner enters one word per state of the minimal automaton so that
 * no two words lead to the same state. random or the edit dialog sets the displayed automaton, and
 * init derives minfa from a minimized copy and builds one text field per state. check and solve
 * work only against minfa, while hovering over a field marks, in the displayed automaton, the
 * states its word reaches. init must run before check, solve or the constructor's layout, because
 * it creates minfa, the task pane and the word fields.
 */
package ch.ethz.exorciser.rl;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.Exercise;
import ch.ethz.exorciser.ExerciseUIFactory;
import ch.ethz.exorciser.ExtendedHyperlinkListener;
import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Notifications;
import ch.ethz.exorciser.Query;
import ch.ethz.exorciser.Shared;
import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.ComponentRenderer;
import ch.ethz.exorciser.fsmgui.FSMEvent;
import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.FAException;
import ch.ethz.exorciser.ifa.IFACompleteEditor;
import ch.ethz.exorciser.ifa.NonMinFAGenerator;
import ch.ethz.exorciser.ifa.State;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class LowerBoundExercise extends JPanel implements Exercise {

	Notifications notifications = new Notifications();
	IFACompleteEditor faviewer = new IFACompleteEditor(IFACompleteEditor.VIEWER);
	Notifications working = new Notifications();

	//-- listeners on the text fields for the words w0, w1, ..
	JTextField ctf; //the text field the mouse is currently over
	/**
	 * Taken from a fresh text field so that mouseExited can restore the look the field had before
	 * the red highlight.
	 */
	static Border DEFAULT_BORDER = new JTextField().getBorder(); 
	boolean solving = false;
	/**
	 * Mouse entry and exit set ctf, swap the border and redraw the marks, so the automaton
	 * highlights the hovered word's states.
	 */
	MouseAdapter ma = new MouseAdapter() {
		public void mouseEntered(MouseEvent e) {
			JTextField tf = (JTextField) e.getSource();
			ctf = tf;
			//update border
			if (words.contains(tf))
				tf.setBorder(BorderFactory.createLineBorder(Color.red, 3));
			updateFAmarks();
		}
		public void mouseExited(MouseEvent e) {
			JTextField tf = (JTextField) e.getSource();
			ctf = null;
			tf.setBorder(DEFAULT_BORDER);
			updateFAmarks();
		}
	};
	/**
	 * Redraws the marks while the hovered field is being edited, so the highlight follows the text
	 * as it is typed; edits in other fields are ignored.
	 */
	CaretListener cl = new CaretListener() {
		public void caretUpdate(CaretEvent e) {
			JTextField tf = (JTextField) e.getSource();
			if (ctf == tf) {
				updateFAmarks();
			}
		}
	};
	
	
	/**
	 * Clears every mark, then marks red each state in the set that getStatesAfter returns for the
	 * hovered word on the displayed automaton. A single mark event is sent even when the table is
	 * empty, so moving off a field leaves nothing marked.
	 */
	void updateFAmarks() {
		// unmark all states
		faviewer.getFA().notifyFSMModelListeners(
				FSMEvent.createUnMarkAllEvent());
		// if mouse over word -> marked word
		Hashtable marks = new Hashtable();
		if (words.contains(ctf)) {// mark corresponding state(s)
			Iterator iterator = faviewer.getFA().getStatesAfter(
					ctf.getText()).iterator();
			while (iterator.hasNext())
				marks.put(iterator.next(),
						ComponentRenderer.MARK_RED);
		}
		faviewer.getFA().notifyFSMModelListeners(
				FSMEvent.createMarkEvent(marks));

	}
	//-- store texts for words w0 to wM in text fields
	List words = new ArrayList();
	
	//-- the task has been defined and its solution is minimalfa
	FA minfa;
	String tasktext;
	JEditorPane task;
	
	//-- check and solve
	public void check() {
		// Runs three passes in a fixed order and stops at the first error: identical texts, then a
		// word reaching no state, then two words reaching the same state set. For example, if w0
		// and w1 both read "01", the duplicate message is shown with $I=0 and $J=1.
		notifications.removeAll();
		//check that there are no doublets
		for (int i=0;i<words.size();i++)
			for (int j=i+1;j<words.size();j++) {
				String wi=((JTextField)words.get(i)).getText();
				String wj=((JTextField)words.get(j)).getText();
				if (wi.equals(wj)) {
					notifications.addErrorNotification(
Messages.getString("LowerBoundExercise.feedback.doubeltte.title"), 
Messages.getString("LowerBoundExercise.feedback.doubeltte").replaceAll("\\$I",""+i).replaceAll("\\$J",""+j));
					return;
				}
			}
		
		//-- the strings should be legal (i.e. they define a state)
		for (int i=0;i<words.size();i++) {
			String w=((JTextField)words.get(i)).getText();
			// An empty state set means the word is not readable in minfa, so it picks out no state
			// to count.
			if (minfa.getStatesAfter(w).size()==0) {
				notifications.addErrorNotification(
Messages.getString("LowerBoundExercise.feedback.malformed.title"), 
Messages.getString("LowerBoundExercise.feedback.malformed").replaceAll("\\$I",""+i));
				return;
			}
		}
		
		//-- finally check legal matchings
		for (int i=0;i<words.size();i++)
			for (int j=i+1;j<words.size();j++) {
				String wi=((JTextField)words.get(i)).getText();
				String wj=((JTextField)words.get(j)).getText();
				Set si=minfa.getStatesAfter(wi);
				Set sj=minfa.getStatesAfter(wj);
				// Two distinct words ending in the same set of states of the minimal automaton
				// fail to tell those states apart.
				if (si.equals(sj)) {
					notifications.addErrorNotification(
Messages.getString("LowerBoundExercise.feedback.illegeal_matching.title"), 
Messages.getString("LowerBoundExercise.feedback.illegeal_matching").replaceAll("\\$I",""+i).replaceAll("\\$J",""+j));
					return;
				}
			}
		
		//correct!
		notifications.addCorrectNotification(
Messages.getString("LowerBoundExercise.feedback.well_done"), "");
	}
	
	
	public void solve() {
		solve(false);
	}
	
	/**
	 * Keeps every word that is already valid and distinct, and fills only the other fields. Fields
	 * are first marked "<new>", then given shortest words for the states that no kept word
	 * occupies.
	 */
	public void solve(boolean stepbystep) {
		//solve, each field marked "<new>" is filled with some word later on
		solving = true;
		notifications.removeAll();

		//( 0.) words that reach no state are marked for replacement
		for (int i = 0; i < words.size(); i++) {
			JTextField tf = (JTextField) words.get(i);
			// A word that reaches no state cannot stay, so its field is queued for a new word.
			if (minfa.getStatesAfter(tf.getText()).size() == 0) {
				tf.setText("<new>");
			}
		}
		//( 1.) delete doublets (whether these come from solution search or
		// random generation)
		for (int i = 0; i < words.size(); i++)
			for (int j = i + 1; j < words.size(); j++) {
				JTextField tfi = (JTextField) words.get(i);
				JTextField tfj = (JTextField) words.get(j);
				Set si = minfa.getStatesAfter(tfi.getText());
				Set sj = minfa.getStatesAfter(tfj.getText());
				// The earlier field keeps its word and the later one is replaced, so for a
				// repeated pair only one field is refilled.
				if (si.equals(sj)) {
					tfj.setText("<new>");
				}
			}

		//(2.) determine a word reaching each state of minfa
		Map map = new HashMap();
		// The start state is reached by the empty word, and the breadth-first search below starts
		// from it.
		map.put(minfa.getStartState(), "");
		List l = new ArrayList(); //all states from minfa ordered with bfs
		l.add(minfa.getStartState());
		// l grows while it is scanned, so the loop visits every state reachable from the start.
		// Each state is stored with the word of its first discovery, which is a shortest one. For
		// example, with start q0 and q0 going to q1 on '0', q1 gets "0".
		for (int pos = 0; pos < l.size(); pos++) {
			State s = (State) l.get(pos);
			Iterator iterator = minfa.getAlphabet().iterator();
			while (iterator.hasNext()) {
				Character a = (Character) iterator.next();
				// Epsilon is not a letter a word can contain, so it is skipped.
				if (a.equals(Alphabet.EPSILON))
					continue;
				State next = s.getNextState(a);
				if (!l.contains(next)) {
					l.add(next);
					map.put(next, map.get(s).toString() + a);
				}
			}
		}

		//(3.) determine missing words
		List list = new ArrayList(); //states already occupied from solution words
		for (int i = 0; i < words.size(); i++) {
			JTextField tf = (JTextField) words.get(i);
			if (tf.getText().equals("<new>"))
				continue;
			// minfa is deterministic after init, so the first element of the set is taken as the
			// state the word occupies.
			list.add(minfa.getStatesAfter(tf.getText()).iterator().next());
		}
		
		//(4.) fill fields with new words
		Iterator keys = map.keySet().iterator();
		for (int i = 0; i < words.size(); i++) {
			JTextField tf = (JTextField) words.get(i);
			if (tf.getText().equals("<new>")) {
				Object key;
				do {
					key = keys.next();
				}
				while (list.contains(key));
				tf.setText(map.get(key).toString());
				list.add(key);
			}
		}
		solving = false;
	}
	
	//-- init
	public void random(String query) {
		notifications.removeAll();
		//determine FA
		String level = Query.getValue(query, "level");
		try {
			if (level.equals("advanced")) {
				NonMinFAGenerator.minimalNofStates = 5;

				faviewer.setFA(NonMinFAGenerator.generate());
			}
			
			
			//a random non deterministic FA with four to six states
			else if (level.equals("expert")) {
				faviewer
						.setFA(Generic.randomNFA(4 + (int) (3 * Math.random()),
								Alphabet.create01eAlphabet()));
			}
			//a generated FA, minimized
			else {
				NonMinFAGenerator.minimalNofStates = 5;
				faviewer.setFA(NonMinFAGenerator.generate());
				faviewer.getFA().detMinimize();
			}
			// Rebuilds minfa, the task text and the word fields for the new automaton.
			init();
		}
		catch (FAException e) {
			Debug.showException(e);
		}
	}
	
	void init() throws FAException {
		try {
			//work on copy of FA, first. The copy will remain minimal during the exercise.
			faviewer.getFA().setName("A");
			minfa = (FA) faviewer.getFA().clone();
			// Made deterministic before minimizing, so that the state count is right even for the
			// "expert" nondeterministic automaton.
			minfa.makeDetOpt();
			minfa.detMinimize();

			//(1.) check number of words required and create text fields
			int x = minfa.nOfStates();
			// With x=5 states, $MINUSONE becomes 4 and $NOFWORDS becomes 5·4/2=10, the number of
			// word pairs to tell apart.
			tasktext = Messages.getString("LowerBoundExercise.exercise.text").replaceAll("\\$X",""+x).replaceAll("\\$MINUSONE",""+(x-1)).replaceAll("\\$NOFWORDS",""+(x*(x-1)/2));
			if (task == null)
				task = ExerciseUIFactory.createTaskPane(this);
			else
				ExerciseUIFactory.resetTaskText(task,this);
			// Old fields and rows are dropped, so the words list again matches the rows shown.
			words.clear();
			working.removeAll();
			working.setLayout (new GridBagLayout());
			for (int i=0;i<x;i++) {
				JEditorPane ep = new JEditorPane("text/html","<html><body>w<sub>"+i+"</sub></body></html>");
				ep.setEditable(false);
				JTextField tf=new JTextField();
				tf.addMouseListener(ma);
				tf.addCaretListener(cl);
				words.add(tf);
				// The w_i label in column 0 takes no extra width, while weightx 1 lets the field
				// in column 1 take the rest.
				working.add(ep,new GridBagConstraints(0,i,1,1,0.,0.,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
				working.add(tf, new GridBagConstraints(1,i,1,1,1.,0.,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
			}
			revalidate();
			repaint();
		}
		catch (Throwable t) { throw rethrow(t); }
	}

	
	// constructor
	public LowerBoundExercise() {
		this("level=beginner");
	}
	
	public LowerBoundExercise(String query) {
		//init with random task
		random(query);

		JPanel main = new JPanel(new BorderLayout());

		//task
		main.add(task, "North");

		// working
		working.setBorder(new EmptyBorder(5, 5, 5, 5));
		working.setOpaque(false);
		JScrollPane srp = new JScrollPane(working);
		srp.getViewport().setOpaque(true);
		srp.getViewport().setBackground(Color.white);
		
		//viewer for FA
		JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, faviewer,
				srp);
		// Gives 80% of any extra width to the automaton viewer and the rest to the word list.
		sp.setResizeWeight(0.8);
		main.add(sp, "Center");

		//html part for control panel
		JEditorPane ctrl = new JEditorPane();
		ctrl.setEditable(false);
		ctrl.addHyperlinkListener(new ExtendedHyperlinkListener());
		try {
			// The control page is loaded from the class path under the name stored in the
			// messages.
			ctrl.setPage(ClassLoader.getSystemResource(
					Messages.getString("LowerBoundExercise.file.ctrl")));
		}
		catch (IOException e) {
			Debug.showException(e);
		}
		//notifications for feedback
		ExerciseUIFactory.createExerciseUI(main, ctrl, notifications, this);
	}
	
	//-- Exercise interface
	public JComponent getPageUI() {
		return this;
	}
	public String getTitle() {
		return Messages.getString("LowerBoundExercise.exercise.title");
	}

	public String getTask() {
		return tasktext;
	}

	IFACompleteEditor editor = new IFACompleteEditor();
	public void edit() {

		try {
			notifications.removeAll();

			jd = new JDialog(
					(Frame) null,
					Messages.getString("LowerBoundExercise.edit.title"),
					true);
			jd.getContentPane().setLayout(new BorderLayout());

			//buttons
			JButton ok = new JButton(Shared.OKAY);
			ok.addActionListener(new OKListener());
			JButton cancel = new JButton(new AbstractAction(Shared.CANCEL) {
				public void actionPerformed(ActionEvent e) {
					jd.dispose();
				}
			});
			JPanel buttons = new JPanel(new GridLayout(1, 2));
			buttons.add(ok);
			buttons.add(cancel);
			jd.getContentPane().add(buttons, "South");

			//editor
			editor.setFA((FA) faviewer.getFA().clone());
			jd.getContentPane().add(editor, "Center");

			//size dialog
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			jd.setBounds((screen.width - 500) / 2, (screen.height - 400) / 2,
					500, 400);

			// The dialog is modal, so this call returns only after OK or Cancel has disposed of
			// it.
			jd.setVisible(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	JDialog jd;

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private final class OKListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			//the edited FA must contain at least 2 states
			if (editor.getFA().getStateSet().size() < 2) {
				JOptionPane
						.showMessageDialog(
								null,
								Messages.getString("LowerBoundExercise.edit.error.nostates"),
								Messages.getString("LowerBoundExercise.edit.error.nofa"),
								JOptionPane.ERROR_MESSAGE);
			}
			else {
				faviewer.setFA(editor.getFA());
				try {
					// Recomputes minfa and rebuilds the word fields for the edited automaton
					// before the dialog closes.
					init();
				}
				catch (FAException e) {
					Debug.showException(e);
				}
				jd.dispose();
			}
		}
	}

}
