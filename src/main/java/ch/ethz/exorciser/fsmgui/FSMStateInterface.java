/*
 * Contract for one FSM state: its outgoing transitions keyed by input, the successor lookup used
 * to run the machine, a model position, a label and its accepting and start flags. Layouters and
 * the mouse handler move states only through setPosition. No start-state setter appears here;
 * FSMModelInterface sets the start state.
 */
package ch.ethz.exorciser.fsmgui;

import java.util.Set;

/**
 * This interface defines the functionality that a FSM-State needs to provide.
 */
public interface FSMStateInterface {

	/**
	 * Adds/moves a transition from <code>this</code> state to a state 
	 * <code>to</code> on an input <code>input</code>.
	 * @param input
	 * @param to state to which the transition is added
	 */
	abstract void addTransition(Object input, FSMStateInterface to);
	
	/**
	 * Removes a transition from this state to <code>to</code> state on
	 * input <code>input</code>.
	 * @param input
	 * @param to
	 */
	abstract void removeTransition(Object input, FSMStateInterface to); 
	
	/**
	 * returns a Set of all inputs the State can process, that is all inputs
	 * on which a transition starts.
	 * @return the inputs Set
	 */
	abstract Set getInputs();
	
	/**
	 * Get states that can be reached from that state on input.
	 * @param input
	 * @return Set containing the destination state(s).
	 */
	abstract Set getNextStateSet(Object input);
	
	/**
	 * Coordinates in model space, the same space the view converts mouse positions into; layouters
	 * write their results through this setter.
	 */
	abstract void setPosition(double x, double y);
	
	abstract double getX();
	
	abstract double getY();
	
	/**
	 * The label is untyped; a change is reported with a STATE_LABEL_CHANGED event carrying the new
	 * object.
	 */
	abstract void setLabel(Object label);

	abstract Object getLabel();
	
	
	/** Sets accepting mode of the state; has to send
	 * a {@link FSMEvent#STATE_MODE_CHANGED} event if the mode changes.
	 * @param acceppting accepting, non accepting
	 */
	abstract void setAccepting(boolean acceppting);
	
	/**
	 * Checks whether this state is accepting.
	 * @return accepting
	 */
	abstract boolean isAccepting();
	
	/**
	 * Checks whether a state is a start state.
	 * @return start
	 */
	abstract boolean isStartState();
}
