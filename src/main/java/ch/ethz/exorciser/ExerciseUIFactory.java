package ch.ethz.exorciser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Lays out the parts every exercise shows: the task, the work area, the control page and the notifications.
 */
public class ExerciseUIFactory {

	/** @return a new pane that shows the exercise's title and task */
	public static JEditorPane createTaskPane(Exercise ex) {
		JEditorPane task = new JEditorPane("text/html", "") { //$NON-NLS-1$ //$NON-NLS-2$
			// the text wraps to the width it gets, so it asks for no more width than its longest word
			public Dimension getPreferredSize() {
				return new Dimension(getMinimumSize().width, super.getPreferredSize().height);
			}
		};
		task.setEditable(false);
		task.setOpaque(true);
		task.setBackground(Color.white);
		task.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		resetTaskText(task, ex);
		return task;
	}

	/** sets the exercise's current title and task into the pane */
	public static void resetTaskText(JEditorPane task, Exercise ex) {
		task.setText("<html><body><h3>" + ex.getTitle() + "</h3>" + ex.getTask() + "</body></html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		task.revalidate();
	}

	/**
	 * Fills the exercise's page: the main panel (task and work area) in the centre, the control page above the
	 * notifications on the right.
	 */
	public static void createExerciseUI(JPanel main, JEditorPane page, Notifications notifications, Exercise ex) {
		JComponent ui = ex.getPageUI();
		ui.setLayout(new BorderLayout());
		ui.setBackground(Color.white);
		page.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		JScrollPane pageScroll = new JScrollPane(page);
		JScrollPane notesScroll = new JScrollPane(notifications);
		pageScroll.getViewport().setBackground(Color.white);
		notesScroll.getViewport().setBackground(Color.white);
		JSplitPane side = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pageScroll, notesScroll);
		side.setResizeWeight(0.4);
		side.setPreferredSize(new Dimension(260, 400));
		side.setMinimumSize(new Dimension(260, 0));
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, main, side);
		split.setResizeWeight(1.0);
		ui.add(split, BorderLayout.CENTER);
	}
}
