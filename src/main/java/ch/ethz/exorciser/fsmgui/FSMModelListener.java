/*
 * Callback through which a model hands each FSMEvent to its observers.
 */
package ch.ethz.exorciser.fsmgui;

/** Notifies a listener about model changes. 
 */
public interface FSMModelListener {
	public void notify(FSMEvent e);
}
