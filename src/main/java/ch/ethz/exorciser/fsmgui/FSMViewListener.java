/*
 * Callbacks for selection, highlighting and marking of drawn states and transitions, separate from
 * model events.
 */
package ch.ethz.exorciser.fsmgui;

public interface FSMViewListener {
	public void stateSelected(State s);
	public void stateHighlighted(State s);
	public void stateMarked(State s);
	public void transitionSelected(Transition t);
	public void transitionHighlighted(Transition t);
	public void transitionMarked(Transition t);
}
