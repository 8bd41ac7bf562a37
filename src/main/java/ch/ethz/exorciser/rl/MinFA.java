/*
 * Runs the table-based minimization exercise: a TableModel holds the automaton, which two views
 * show and which a TableChecker works on. The toolbar methods go to the checker (check, next step,
 * solve) or clear the table, and the checker reports its feedback through the same notifications.
 * Editing works on a clone in a modal dialog, and the result reaches the model only after the OK
 * action has checked it and, if the user agrees, repaired it.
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
import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.FAException;
import ch.ethz.exorciser.ifa.IFACompleteEditor;
import ch.ethz.exorciser.ifa.NonMinFAGenerator;
import ch.ethz.exorciser.rl.minfa.TableChecker;
import ch.ethz.exorciser.rl.minfa.TableFAs;
import ch.ethz.exorciser.rl.minfa.TableModel;
import ch.ethz.exorciser.rl.minfa.TableView;
import ch.ethz.exorciser.rl.minfa.TwinFAView;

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
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MinFA extends JPanel implements Exercise {
	
	public JComponent getPageUI() {
		return this;
	}
	
	//-- Buttons and their actions

	public void solve() {
		checker.solveTable();
	}
	
	public void next() {
		checker.refineTable();
	}
	
	public void reset() {
		tablemodel.clear();
	}
	
	public void check() {
		// Old feedback is cleared first, so only this check's messages are shown.
		notifications.removeAll();
		checker.checkTable();
	}
	
	public void edit() {
		try {
			notifications.removeAll();
			//editdialog window
			jd = new JDialog((Frame) null, Messages
					.getString("MinFA.label.edit_dfa"), true);

			JPanel buttons = new JPanel(new GridLayout(1, 2));
			buttons.add(new JButton(okAction));
			buttons.add(new JButton(cancelAction));
			jd.getContentPane().setLayout(new BorderLayout());
			jd.getContentPane().add(buttons, "South");
			jd.getContentPane().add(faeditor, "Center");

			//size dialog
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			jd.setBounds((screen.width - 500) / 2, (screen.height - 400) / 2,
					500, 400);
			// A clone goes to the editor, so Cancel leaves the table's automaton as it was.
			faeditor.setFA((FA) tablemodel.getFA().clone());
			jd.setVisible(true);
		}
								catch (Throwable t) { throw rethrow(t); }
	}
	private Action cancelAction = new AbstractAction(Shared.CANCEL) {
		public void actionPerformed(ActionEvent e) {
			jd.dispose();
		}};
	private Action okAction = new AbstractAction(Shared.OKAY) {
		// Runs its checks in order, and a failure or a declined repair sets ok to false, which
		// skips the rest. Only an automaton that is deterministic, fully reachable and has at
		// least two states reaches the model.
		public void actionPerformed(ActionEvent event) {
			boolean ok = true;
			FA fa = faeditor.getFA();
			try {
				//fa must contain at least 2 states
				if (ok && fa.getStateSet().size() < 2) {
					JOptionPane
							.showMessageDialog(
									null,
									Messages
											.getString("MinFA.feedback.fa_contains_less_than_two_states"),
									Messages
											.getString("MinFA.feedback.title.fa_contains_less_than_two_states"),
									JOptionPane.ERROR_MESSAGE);
					ok = false;
				}

				if (ok && !fa.isDeterministic()) {
					if (JOptionPane.showConfirmDialog(null, Messages
							.getString("MinFA.feedback.fa_nondet"), Messages
							.getString("MinFA.feedback.title.fa_nondet"),
							JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
						// makeDetOpt and merging trap states can leave some states unreachable, so
						// those are removed at once.
						fa.makeDetOpt();
						//optional minimization could create unreachable states
						fa.mergeTrapStates();
						fa.removeNotReachableStates();
					}
					else {
						ok = false;
					}
				}

				//fa must contain only reachable states
				if (ok && fa.getNotReachableStates().size() > 0) {
					if (JOptionPane
							.showConfirmDialog(
									null,
									Messages
											.getString("MinFA.feeback.unreachable_states"),
									Messages
											.getString("MinFA.feeback.title.unreachable_states"),
									JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
						fa.removeNotReachableStates();
					}
					else {
						ok = false;
					}
				}

				//fa must contain at least 2 states
				if (ok && fa.getStateSet().size() < 2) {
					JOptionPane
							.showMessageDialog(
									null,
									Messages
											.getString("MinFA.feedback.fa_contains_less_than_two_states"),
									Messages
											.getString("MinFA.feedback.title.fa_contains_less_than_two_states"),
									JOptionPane.ERROR_MESSAGE);
					ok = false;
				}

				if (ok) {
					//happy end
					fa.getAlphabet().remove(Alphabet.EPSILON);
					tablemodel.setFA(fa);
					jd.dispose();
				}
			}
			catch (FAException e) {
				Debug.showException(e);
			}
		}};

	//-- logic, views, controller
	Notifications notifications = new Notifications();
	protected TableModel tablemodel = new TableModel();
	protected TableChecker checker;
	
	//-- editor and dialog for editing the FA
	protected IFACompleteEditor faeditor = new IFACompleteEditor();
	protected JDialog jd;

	public MinFA() {
		//obvious task for beginners
		NonMinFAGenerator.minimalNofStates = 5;
		JEditorPane task = ExerciseUIFactory.createTaskPane(this);
		
		//table, table view, controller
		final int CENTER = GridBagConstraints.CENTER;
		final int BOTH = GridBagConstraints.BOTH;

		JPanel main = new JPanel(new GridBagLayout());
		main.setBackground(Color.white);
		main.add(task, new GridBagConstraints(0, 0, 1, 1, 1., 0., CENTER, BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		// weighty 1 gives this row all extra height, while the task and table rows keep their
		// preferred height.
		main.add(new TwinFAView(new TableFAs(tablemodel)),
				 new GridBagConstraints(0, 1, 1, 1, 1.,
						1., CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
		 main.add(new TableView(tablemodel),
				 new GridBagConstraints(0, 2, 1, 1, 1.,
						0., CENTER, BOTH, new Insets(0, 0, 0, 0), 0, 0));
		 // Built after the model exists, and it writes its feedback to the same notifications the
		 // exercise UI shows.
		 checker = new TableChecker(tablemodel, notifications);
		 
		//default help
		JEditorPane p = new JEditorPane();
		p.setEditable(false);
		p.addHyperlinkListener(new ExtendedHyperlinkListener());
		try {
			p.setPage(ClassLoader.getSystemResource(Messages.getString("MinFA.file.control")));
		}
				catch (IOException e) { Debug.showException (e); }		
		//prepare exercise
		ExerciseUIFactory.createExerciseUI(main, p, notifications, this);
		tablemodel.setFA(NonMinFAGenerator.generate());
		tablemodel.setFA(NonMinFAGenerator.generate());

	}
	
	public String getTitle() {
		return Messages.getString("MinFA.exercise.title");
	}
	
	public void instructions() {
		notifications.removeAll();
		notifications.addHintNotification(
				Messages.getString("MinFA.instructions.title"),
				Messages.getString("MinFA.instructions"));
	}
	
	public void random(String query) {
		notifications.removeAll();
		
		String level = Query.getValue(query, "level");
		// An unknown level leaves the generator's state count from the previous setting.
		if (level.equals("beginner"))
			NonMinFAGenerator.minimalNofStates = 5;
		else if (level.equals("advanced"))
			NonMinFAGenerator.minimalNofStates = 6;
		else if (level.equals("expert"))
			NonMinFAGenerator.minimalNofStates = 8;
		
		tablemodel.setFA(NonMinFAGenerator.generate());
	}

	public String getTask() {
		return Messages.getString("MinFA.exercise");
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
