package ch.ethz.exorciser;

import javax.swing.JComponent;

/**
 * An exercise: a page with a title and a task.
 */
public interface Exercise {

	/** @return the component that shows the whole exercise */
	JComponent getPageUI();

	/** @return the title, plain text */
	String getTitle();

	/** @return the task, an HTML fragment */
	String getTask();
}
