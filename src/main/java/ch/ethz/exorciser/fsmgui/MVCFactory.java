/*
 * Lets code obtain a matching model, Swing view component and controller for one FSM kind through
 * a single object.
 */
package ch.ethz.exorciser.fsmgui;

import javax.swing.JComponent;

/** Creates and manages the MVC triplet of an FSM. For any type of model (e.g. NFA, PN,
 * Büchi) an appropriate factory has to be provided in order to create
 * model, view, and controller objects.
 * 
 */
public interface MVCFactory {

	public abstract FSMModelInterface getModel();

	public abstract JComponent getView();

	public abstract FSMControllerInterface getController();

}
