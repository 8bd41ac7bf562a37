/*
 * Contract for an FSM model: its states and start state, alphabet, name, a clipboard and a
 * registry of FSMModelListener objects. The event factories in FSMEvent match these mutators one
 * for one (state added or removed, start state, alphabet, name, clear), so changes made through
 * this interface surface to listeners as FSMEvent values delivered via notifyFSMModelListeners.
 */
package ch.ethz.exorciser.fsmgui;

import java.util.Set;

/**
 * This interface defines the functionality that a model of a FSM has to 
 * provide.
 * 
 */
public interface FSMModelInterface {
	/**
	 * Adds a listener to the model.
	 * @param l the listener to add
	 */
	public abstract void addFSMModelListener(FSMModelListener l);
	
	/**
	 * removes a listener from the model.
	 * @param l the listener to remove
	 */
	public abstract void removeFSMModelListener(FSMModelListener l);
	
	
	/**
	 * Public, so code holding the model, not just the model itself, can deliver an FSMEvent to
	 * every registered listener.
	 */
	public abstract void notifyFSMModelListeners(FSMEvent e);
	
	/**
	 * sets the alphabet of Symbols to be used by the model.
	 * @param alphabet
	 */
	public abstract void setAlphabet(Alphabet alphabet);
	
	/**
	 * gets the alphabet of symbols used by the model.
	 * @return alphabet
	 */
	public abstract Alphabet getAlphabet();

	/**
	 * adds a state to the model.
	 * @param state the new state
	 */
	public abstract void addState(FSMStateInterface state);
	
	/**
	 * removes a state from the model.
	 * @param state the state to remove
	 */
	public abstract void removeState(FSMStateInterface state);
	
	/**
	 * 
	 * @return a Set of all States in the model
	 */
	public abstract Set getAllStates();
	
	/**
	 * clears all states from the model.
	 */
	public abstract void clear();
	
	/**
	 * sets the start state of the model.
	 * @param state the new start state
	 */
	public abstract void setStartState(FSMStateInterface state);
	
	/**
	 * @return the start state of the model.
	 */
	public abstract FSMStateInterface getStartState();
	
	/**
	 * sets the name of the model
	 * @param name the name of the model
	 */
	public abstract void setName(String name);
	
	/**
	 * @return the name of the model
	 */
	public abstract String getName();

	
	/**
	 * A convenience method to get the set of all states after having received
	 * an input.
	 * @param input
	 * @return Set of states
	 */
	public Set getStatesAfter(String input);

	/**
	 * Takes no arguments, so what gets copied and later pasted is decided by the implementation's
	 * own state.
	 */
	public void copy();

	public void paste();

	public boolean isPasteable();
	
}
