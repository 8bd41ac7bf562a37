/*
 * An event value passed from an FSM model to its listeners, made only through static factories
 * that set the id plus the payload fields that kind of change needs. Fields are shared between
 * kinds: state1 is both the single concerned state and a transition's origin, and object carries a
 * state label, a transition input or the FSM name depending on the id. Getters return the raw
 * field without checking the id, so a getter that does not apply to an event's kind yields null or
 * false.
 */
package ch.ethz.exorciser.fsmgui;

import java.util.Hashtable;
import java.util.Set;

/** Event object describing model changes used by {@link FSMModelListener}s
 * to react on model modifications.
 */
public class FSMEvent {

	/**
	 * Kind codes returned by getId; listeners compare against these to decide which getters are
	 * meaningful, and every factory passes exactly one of them to the constructor.
	 */
	public static final int STATE_ADDED = 1;
	public static final int STATE_DELETED = 2;
	public static final int STATE_MODE_CHANGED = 3;
	public static final int START_STATE_CHANGED = 4;
	public static final int STATE_LABEL_CHANGED = 5;
	public static final int STATE_POS_CHANGED = 6;
	public static final int TRANSITION_ADDED = 7;
	public static final int TRANSITION_DELETED = 8;
	public static final int CLEAR_ALL = 9;
	public static final int RESET_MODEL = 10;
	public static final int ALPHABET_CHANGED = 11;
	public static final int FSM_NAME_CHANGED = 12;
	public static final int MARK = 13;
	public static final int UNMARK_ALL = 14;
	
	private int id;
	/**
	 * Read by both getState and getFromState, so the same field serves state events and transition
	 * events.
	 */
	private FSMStateInterface state1 = null;
	private FSMStateInterface state2 = null;
	/**
	 * Holds a label for STATE_LABEL_CHANGED, an input for transition events and a String for
	 * FSM_NAME_CHANGED; getStateLabel, getInput and getFSMName all read this one field.
	 */
	private Object object;
	/**
	 * Only set by createSetAcceptingEvent; for every other kind it stays at the default false.
	 */
	private boolean ACCEPTING;
	private Set stateSet;
	private Alphabet alphabet = null;
	/**
	 * Only set by createMarkEvent; null for all other kinds.
	 */
	private Hashtable marks = null;

	/** Creates a <code>STATE_ADDED</code> event.
	 * @param state the added state
	 * @return the created event
	 */
	public static FSMEvent createAddStateEvent(FSMStateInterface state) {
		FSMEvent e = new FSMEvent(STATE_ADDED);
		e.state1 = state;
		return e;
	}

	/** Creates a <code>STATE_DELETED</code> event.
	 * @param state the deleted state
	 * @return the created event
	 */
	public static FSMEvent createDeleteStateEvent(FSMStateInterface state) {
		FSMEvent e = new FSMEvent(STATE_DELETED);
		e.state1 = state;
		return e;
	}

	/** Creates a <code>STATE_MODE_CHANGED</code> event. 
	 * @param state the state of which the acceptance mode has changed
	 * @param accepting the new acceptance mode
	 * @return the created event
	 */
	public static FSMEvent createSetAcceptingEvent(FSMStateInterface state, boolean accepting) {
		FSMEvent e = new FSMEvent(STATE_MODE_CHANGED);
		e.state1 = state;
		// The new mode travels with the event, so listeners need not query the state to learn it.
		e.ACCEPTING = accepting;
		return e;
	}

	/** Creates a <code>START_STATE_CHANGED</code> event. 
	 * @param state the new start state
	 * @return the created event 
	 */
	public static FSMEvent createSetStartStateEvent(FSMStateInterface state) {
		FSMEvent e = new FSMEvent(START_STATE_CHANGED);
		e.state1 = state;
		return e;
	}

	/** Creates a <code>STATE_LABEL_CHANGED</code> event. 
	 * @param state the state of which label is changed
	 * @param label the new state label
	 * @return the created event 
	 */
	public static FSMEvent createSetStateLabelEvent(FSMStateInterface state, Object label) {
		FSMEvent e = new FSMEvent(STATE_LABEL_CHANGED);
		e.state1 = state;
		e.object = label;
		return e;
	}

	/** Creates a {@link FSMEvent#STATE_POS_CHANGED } event 
	 * @param state the state which has changed position
	 * @return the created event 
	 */
	public static FSMEvent createStatePosChangedEvent(FSMStateInterface state) {
		FSMEvent e = new FSMEvent(STATE_POS_CHANGED);
		e.state1 = state;
		return e;
	}

	/** Creates a {@link FSMEvent#TRANSITION_ADDED } event. 
	 * @param from origin state
	 * @param to destination state
	 * @param input input label 
	 * @return the created event 
	 */
	public static FSMEvent createAddTransitionEvent(
			FSMStateInterface from, FSMStateInterface to, Object input) {
		// state1 and state2 are read back through getFromState and getToState, and the input
		// through getInput.
		FSMEvent e = new FSMEvent(TRANSITION_ADDED);
		e.state1 = from;
		e.state2 = to;
		e.object = input;
		return e;
	}

	/** Creates a {@link FSMEvent#TRANSITION_DELETED } event. 
	 * @param from origin state
	 * @param to destination state
	 * @param input input label 
	 * @return the created event 
	 */
	public static FSMEvent createDeleteTransitionEvent(
			FSMStateInterface from, FSMStateInterface to, Object input) {
		FSMEvent e = new FSMEvent(TRANSITION_DELETED);
		e.state1 = from;
		e.state2 = to;
		e.object = input;
		return e;
	}

	/** Creates a {@link FSMEvent#CLEAR_ALL } event. */
	public static FSMEvent createClearAllEvent() {
		// Carries no payload, so every getter on this event returns null or false.
		return new FSMEvent(CLEAR_ALL);
	}

	/** Creates a {@link FSMEvent#RESET_MODEL } event. 
	 * @param stateSet a set of states to be used as the new model graph
	 */
	public static FSMEvent createResetModelEvent(Set stateSet) {
		FSMEvent e = new FSMEvent(RESET_MODEL);
		// Stores the caller's set itself, so changes the caller makes to it after this call are
		// seen by listeners holding the event.
		e.stateSet = stateSet;
		return e;
	}

	/** Creates a {@link FSMEvent#ALPHABET_CHANGED } event. 
	 * @param alphabet a new alphabet
	 */
	public static FSMEvent createSetAlphabetEvent(Alphabet alphabet) {
		FSMEvent e = new FSMEvent(ALPHABET_CHANGED);
		e.alphabet = alphabet;
		return e;
	}
	
	/** Creates a {@link FSMEvent#FSM_NAME_CHANGED } event. 
	 * @param name new name
	 * @return the created event
	 */
	public static FSMEvent createSetFSMNameEvent(String name) {
		FSMEvent e = new FSMEvent(FSM_NAME_CHANGED);
		e.object = name;
		return e;
	}

	/**
	 * Stores the given table as the MARK payload; getMarks returns the same table instance.
	 */
	public static FSMEvent createMarkEvent(Hashtable marks) {
		FSMEvent e = new FSMEvent(MARK);
		e.marks = marks;
		return e;
	}

	/**
	 * Like CLEAR_ALL, this kind carries no payload.
	 */
	public static FSMEvent createUnMarkAllEvent() {
		return new FSMEvent(UNMARK_ALL);
	}
	
	/**
	 * Private, so events can only be built by the factories above, each pairing an id with its
	 * matching fields.
	 */
	private FSMEvent(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	/** Returns the origin state of a transition; applicable to 
	 * {@link FSMEvent#TRANSITION_ADDED} and {@link FSMEvent#TRANSITION_DELETED} events. 
	 * @return the requested state object
	 */
	public FSMStateInterface getFromState() {
		// Returns the same field as getState; the two names only differ in which event kinds they
		// are meant for.
		return state1;
	}
	
	/** Returns the destination state of a transition; applicable to 
	 * {@link FSMEvent#TRANSITION_ADDED} and {@link FSMEvent#TRANSITION_DELETED} events. 
	 * @return the requested state object
	 */
	public FSMStateInterface getToState() {
		return state2;
	}
	
	/** Returns the concerned state; applicable to 
	 * {@link FSMEvent#STATE_ADDED}, {@link FSMEvent#STATE_DELETED}, {@link FSMEvent#STATE_MODE_CHANGED},
	 * {@link FSMEvent#START_STATE_CHANGED}, {@link FSMEvent#STATE_LABEL_CHANGED},
	 * and {@link FSMEvent#STATE_POS_CHANGED} events. 
	 * @return the requested state object
	 */
	public FSMStateInterface getState() {
		return state1;
	}
	
	/** Returns the state label; applicable to 
	 * {@link FSMEvent#STATE_LABEL_CHANGED} event. 
	 * @return the requested label object
	 */
	public Object getStateLabel() {
		return object;
	}
	
	/** Returns the acceptance mode; applicable to 
	 * {@link FSMEvent#STATE_MODE_CHANGED} event. 
	 * @return the requested acceptance mode
	 */
	public boolean isAccepting() {
		return ACCEPTING;
	}
	
	/** Returns a set of states; applicable to 
	 * {@link FSMEvent#RESET_MODEL} event. 
	 * @return the requested state set
	 */
	public Set getStateSet() {
		return stateSet;
	}
	
	/** Returns the alphabet object; applicable to 
	 * {@link FSMEvent#ALPHABET_CHANGED} event. 
	 * @return the new alphabet object
	 */
	public Alphabet getAlphabet() {
		return alphabet;
	}
	
	/** Returns the new FSM name; applicable to 
	 * {@link FSMEvent#FSM_NAME_CHANGED} event. 
	 * @return the new FSM name
	 */
	public String getFSMName() {
		// Cast of the shared object field; on an event whose object holds a non-String label or
		// input this throws ClassCastException, so call it only for FSM_NAME_CHANGED.
		return (String)object;
	}

	/** Returns the input object; applicable to 
	 * {@link FSMEvent#TRANSITION_ADDED} and {@link FSMEvent#TRANSITION_DELETED}
	 * events. 
	 * @return the input object
	 */
	public Object getInput() {
		// Same field as getStateLabel, read under the name that fits transition events.
		return object;
	}

	/**
	 * Null unless the event was built by createMarkEvent.
	 */
	public Hashtable getMarks() {
		return marks;
	}
}
