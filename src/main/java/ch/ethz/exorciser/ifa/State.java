/*
 * Holds one automaton state: its label, diagram position, start and accepting flags, and a table
 * from each input character to a set of target states, so the same class serves DFAs and NFAs.
 * After setFA links the state to a BasicFA, changes to the label, position, accepting flag or
 * transitions are sent to that automaton's model listeners as FSMEvents. New transitions are also
 * checked against that automaton's alphabet. The Object-typed FSMStateInterface methods forward to
 * the Character and String versions and ignore other types. Epsilon closures and one-step
 * successor sets are built from the same table to simulate NFAs.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.FSMEvent;
import ch.ethz.exorciser.fsmgui.FSMStateInterface;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * class that represents a state in a FA
 */
public class State implements Cloneable, FSMStateInterface {
	private String label;
	private double x;
	private double y;
	private boolean ACCEPTING;
	private boolean START;
	/**
	 * A key stays after its last target is deleted, so an empty set means no transition. The
	 * checks below therefore test set size, not whether the key is present.
	 */
	private Hashtable transitions; // <Character, Set<State>> ergo:
	//  Character -> next consumable input sign
	//  Set       -> one or several possible next states

	private BasicFA fa; // the fa that will be notified
	// when stuff changes

	public State() {
		set("", Double.NaN, Double.NaN);
	}

	public State(String label) {
		set(label, Double.NaN, Double.NaN);
	}

	public State(String label, double x, double y) {
		set(label, x, y);
	}

	private void set(String label, double x, double y) {
		this.label = label;
		this.x = x;
		this.y = y;
		this.transitions = new Hashtable();
		this.fa = null;
	}

	/**
	 * The copy gets the label, position, flags and FA link, but its transition table starts empty.
	 * Because fa is set first, setAccepting announces the flag on behalf of the copy.
	 */
	public Object clone() {
		State clone = new State(this.label, this.x, this.y);
		clone.fa = this.fa;
		clone.setAccepting(this.ACCEPTING); // notify...
		clone.setStart(this.START);
		return clone;
	}

	public void addTransition(Object input,
		FSMStateInterface target) {
		if (input instanceof Character)
			addTransition((Character) input, (State) target);
	}

	public void removeTransition(Object input,
		FSMStateInterface target) {
		if (input instanceof Character)
			deleteTransition((Character) input, (State) target);
	}

	/**
	 * Live key view of the table, which may include inputs whose targets were all deleted.
	 */
	public Set getInputs() {
		return transitions.keySet();
	}

	public Set getNextStateSet(Object input) {
		if (input instanceof Character)
			return getNextStateSet((Character) input);
		return null;
	}

	public void setLabel(Object label) {
		if (label instanceof String)
			setLabel((String) label);
	}

	public Object getLabel() {
		return this.label;
	}

	public void setAccepting(boolean b) {
		this.ACCEPTING = b;
		if (fa != null)
			fa.notifyFSMModelListeners(
				FSMEvent.createSetAcceptingEvent(this, b));
	}

	public boolean isAccepting() {
		return this.ACCEPTING;
	}

	/**
	 * Unlike setAccepting, this sends no event.
	 */
	public void setStart(boolean b) {
		this.START = b;
	}

	public boolean isStartState() {
		return this.START;
	}

	public void setFA(BasicFA fa) {
		this.fa = fa;
	}

	/**
	 * With an FA linked, inputs outside its alphabet are dropped without notice. Adding a target
	 * that is already present sends no event.
	 */
	public void addTransition(Character input, State st) {
		if ((fa != null) &&
			!(fa.getAlphabet().contains(input)))
			return;
		Set nextStates = (Set) transitions.get(input);
		if (nextStates == null) {
			nextStates = new HashSet();
			transitions.put(input, nextStates);
		}
		if (!nextStates.contains(st)) {
			nextStates.add(st);
			if (fa != null)
				fa.notifyFSMModelListeners(
					FSMEvent.createAddTransitionEvent(this, st, input));
		}
	}

	public void deleteTransition(Character input, State st) {
		Set nextStates = (Set) transitions.get(input);
		if (nextStates != null) {
			if (nextStates.contains(st)) {
				nextStates.remove(st);
				if (fa != null)
					fa.notifyFSMModelListeners(
						FSMEvent.createDeleteTransitionEvent(this, st, input));
			}
		}
	}

	/**
	 * Removing through the iterator avoids a ConcurrentModificationException. One delete event
	 * goes out per removed target, and the emptied set stays in the table as a key.
	 */
	public void deleteTransitions(Character input) {
		Set nextStates = (Set) transitions.get(input);
		if (nextStates != null) {
			Iterator stateIter = nextStates.iterator();
			State tmpState;
			while (stateIter.hasNext()) {
				tmpState = (State) stateIter.next();
				stateIter.remove();
				if (fa != null)
					fa.notifyFSMModelListeners(
						FSMEvent.createDeleteTransitionEvent(
							this,
							tmpState,
							input));
			}
		} else
			return;
	}

	public void setPositionSilently(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setPosition(double x, double y) {
		this.x = x;
		this.y = y;
		if (fa != null)
			fa.notifyFSMModelListeners(
				FSMEvent.createStatePosChangedEvent(this));
	}

	public void setLabel(String label) {
		this.label = label;
		if (fa != null)
			fa.notifyFSMModelListeners(
				FSMEvent.createSetStateLabelEvent(this, label));
	}

	public Set getTransitionLabels() {
		return transitions.keySet();
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	public boolean hasTransitionOnInput(Character input) {
		if (getNextStateSet(input).size() != 0)
			return true;
		return false;
	}

	/**
	 * A null collection allows everything. Example: with targets on 'a' and 'b' and inputs {'a'},
	 * the result is false; once all 'b' targets are deleted, it is true.
	 */
	public boolean hasNoOtherTransitions(Collection inputs) {

		if (inputs == null)
			return true;

		Character current;
		Iterator iter = transitions.keySet().iterator();
		while (iter.hasNext()) {
			current = (Character) iter.next();
			if ((getNextStateSet(current).size() != 0)
				&& (!inputs.contains(current)))
				return false;
		}
		return true;
	}

	public Set getAllNeighbours() {
		Iterator iter;
		Iterator stateIter;
		HashSet res = new HashSet();
		Set tmpSet;
		Character tmpInp;
		iter = transitions.keySet().iterator();
		while (iter.hasNext()) {
			tmpInp = (Character) iter.next();
			tmpSet = getNextStateSet(tmpInp);
			stateIter = tmpSet.iterator();
			while (stateIter.hasNext()) {
				res.add(stateIter.next());
			}
		}
		return res;
	}

	/**
	 * The closure holds the states reached by one or more epsilon steps; this state is in it only
	 * through an epsilon cycle. A non-null inp replaces the closure with those states' targets on
	 * inp. Example: A -ε-> B -a-> C gives {B} for null and {C} for 'a'.
	 */
	public Set getEPSReachableStates(Character inp) {
		Set epsReachableOnes =
			getEPSReachableStates(new HashSet(), new HashSet(), this);
		if (inp == null)
			return epsReachableOnes;
		HashSet res = new HashSet();
		Iterator iter = epsReachableOnes.iterator();
		State tmpState;
		while (iter.hasNext()) {
			tmpState = (State) iter.next();
			res.addAll(tmpState.getNextStateSet(inp));
		}
		return res;
	}

	/**
	 * Walks epsilon edges depth-first. The visited set stops endless recursion on epsilon cycles,
	 * so callers must pass fresh sets.
	 */
	public Set getEPSReachableStates(
		Set visited,
		Set res,
		State state) {
		Set epsNN = state.getNextStateSet(Alphabet.EPSILON);
		Iterator nnIter = epsNN.iterator();
		State tmpState;
		while (nnIter.hasNext()) {
			tmpState = (State) nnIter.next();
			if (!visited.contains(tmpState)) {
				visited.add(tmpState);
				res.add(tmpState);
				getEPSReachableStates(visited, res, tmpState);
			}
		}
		return res;
	}

	/**
	 * Uses up the iterator and builds one epsilon closure per other state, keeping each state
	 * whose closure contains this one.
	 */
	public Set getEPSPreceders(Iterator allStatesIter) {
		HashSet res = new HashSet();
		State tmpState;
		Set epsReachableOnes;
		while (allStatesIter.hasNext()) {
			tmpState = (State) allStatesIter.next();
			if (tmpState != this) {
				epsReachableOnes =
					getEPSReachableStates(
						new HashSet(),
						new HashSet(),
						tmpState);
				if (epsReachableOnes.contains(this))
					res.add(tmpState);
			}
		}
		return res;
	}

	// only for DFAs
	public State getNextState(Character input) {
		// With several targets, which one is returned depends on HashSet order.
		if (input == null)
			return null;
		Set nextStates = (Set) transitions.get(input);
		if (nextStates == null || nextStates.isEmpty())
			return null;
		Iterator iter = nextStates.iterator();
		return (State) iter.next();
	}

	// for NFAs
	public Set getNextStateSet(Character input) {
		// Returns a fresh copy that is never null, so callers may change it without touching the
		// table.
		HashSet res = new HashSet();
		Set nextStates = (Set) transitions.get(input);
		if (nextStates != null) {
			res.addAll(nextStates);
		}
		return res;
	}

	/**
	 * One NFA step for a whole set of states, with no epsilon closure applied.
	 */
	public static Set getNextStateSet(Set actSet, Character inp) {
		Iterator iter;
		HashSet res = new HashSet();
		Set s;
		State tmp;
		iter = actSet.iterator();
		while (iter.hasNext()) {
			tmp = (State) iter.next();
			s = tmp.getNextStateSet(inp);
			res.addAll(s);
		}
		return res;
	}
}
