/*
 * Holds a finite automaton as a set of states, with one start state, an alphabet, a name and a
 * layout type, and notifies registered listeners when states, the name, the alphabet or the start
 * state change. States are the keys of a Hashtable, and acceptance is read from each State, not
 * from the table values. Reachability is a depth-first walk over each state's neighbours from the
 * start state, and emptiness, trap and unreachable-state queries build on it. getStatesAfter
 * simulates a possibly nondeterministic run with epsilon closures. Copying goes through clone or
 * setFA, and copy/paste share one static clipboard across all instances.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.FSMEvent;
import ch.ethz.exorciser.fsmgui.FSMModelListener;
import ch.ethz.exorciser.fsmgui.FSMStateInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BasicFAModel implements BasicFA {

    protected Alphabet alphabet;
    protected State startState;
    protected String name;
    /**
     * Keys are the member states; each value is the NON_ACCEPTING placeholder put by addState and
     * carries no meaning.
     */
    protected Hashtable states;
    protected int type;
    private List listeners;

    public BasicFAModel() {
        // The private setFA(String) creates the table, alphabet and listener list, so it must run
        // before any other method is called.
        setFA("");
    }

    public BasicFAModel(String name) {
        setFA(name);
    }

    public void addFSMModelListener(FSMModelListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addState(FSMStateInterface state) {
        addState((State) state);
    }

    public void addState(State state) {
        // Null and already-present states are ignored, so no second add event is fired for a
        // duplicate.
        if ((state != null) && (!states.containsKey(state))) {
            states.put(state, NON_ACCEPTING);
            // Binds the state back to this model before listeners hear of it.
            state.setFA(this);
            notifyFSMModelListeners(FSMEvent.createAddStateEvent(state));
        }
    }

    public void clear() {
        startState = null;
        // A fresh table is created rather than emptied, so any set returned earlier by
        // getAllStates still shows the old states; name, alphabet and listeners stay as they are.
        states = new Hashtable();
        notifyFSMModelListeners(FSMEvent.createClearAllEvent());
    }

    public Object clone() {
        Hashtable marks = new Hashtable();
        // The clone starts with an empty listener list and shares this model's Alphabet object
        // instead of copying it.
        BasicFAModel theClone = new BasicFAModel();
        theClone.setAlphabet(getAlphabet());
        theClone.setName(name);
        theClone.setLayoutType(getLayoutType());
        Iterator en = states.keySet().iterator();
        while (en.hasNext()) {
            State tmpState = (State) en.next();
            // stateCloning copies every state reachable by transitions from tmpState and records
            // it in marks, so this loop only starts new walks for states not yet copied, which
            // also picks up states that are not reachable.
            if (!marks.containsKey(tmpState)) {
                stateCloning(theClone, tmpState, marks, false);
            }
        }
        return theClone;
    }

    public boolean contains(State state) {
        return states.containsKey(state);
    }

    /**
     * True as soon as any state has a transition on c; false for an empty model.
     */
    public boolean containsTransitionOnInput(Character c) {
        Iterator iter = getStateSet().iterator();
        State current;
        while (iter.hasNext()) {
            current = (State) iter.next();
            if (current.hasTransitionOnInput(c)) {
                return true;
            }
        }
        return false;
    }

    public void deleteAllTransitions() {
        Iterator iter = getAllStates().iterator();
        while (iter.hasNext()) {
            State tmpState = (State) iter.next();
            // Only symbols of the current alphabet are cleared, so transitions on other inputs are
            // left in place.
            Iterator alphIter = getAlphabet().iterator();
            while (alphIter.hasNext()) {
                Character inp = (Character) alphIter.next();
                tmpState.deleteTransitions(inp);
            }
        }
    }

    public void deleteState(State state) throws FAException {
        // The start state may only be deleted while it is the last state; this check runs before
        // the null and membership test.
        if ((state == startState) && (states.size() > 1)) {
            throw new FAException("Can not delete the start state");
        }
        if ((state == null) || (!states.containsKey(state))) {
            return;
        }

        // Every state with a transition into the deleted state, found by a full scan of all states
        // and symbols.
        Hashtable prec = getPrecedingStates(state, null);

        Iterator en = prec.keySet().iterator();
        while (en.hasNext()) {
            State tmp = (State) en.next();
            Iterator iter = alphabet.iterator();
            while (iter.hasNext()) {
                Character inp = (Character) iter.next();
                // Incoming edges are removed first so no remaining state keeps pointing at the
                // deleted one.
                tmp.deleteTransition(inp, state);
            }
        }

        Iterator iter = alphabet.iterator();
        while (iter.hasNext()) {
            Character inp = (Character) iter.next();
            Set nextStates = state.getNextStateSet(inp);
            Iterator stateIter = nextStates.iterator();
            while (stateIter.hasNext()) {
                State to = (State) stateIter.next();
                state.deleteTransition(inp, to);
            }
        }

        // Reached only when the start state was the sole state, leaving the model with no start
        // state.
        if (state == startState) {
            startState = null;
        }
        states.remove(state);
        notifyFSMModelListeners(FSMEvent.createDeleteStateEvent(state));
    }


    public Set getAcceptingStates() {
        HashSet res = new HashSet();
        Iterator iter = getAllStates().iterator();
        while (iter.hasNext()) {
            State tmp = (State) iter.next();
            if (tmp.isAccepting()) {
                res.add(tmp);
            }
        }
        return res;
    }

    public Set getAllStates() {
        return states.keySet();
    }

    public Alphabet getAlphabet() {
        return alphabet;
    }

    public int getLayoutType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Works on a copy of the table so removing the reachable states does not remove them from the
     * model; with no start state the reachable set is null and every state is returned.
     */
    public Set getNotReachableStates() {
        Set reachables = getReachableStates();
        Hashtable statesClone = (Hashtable) states.clone();
        Set res = statesClone.keySet();
        if (reachables != null) res.removeAll(reachables);
        return res;
    }

    /**
     * Uses the Hashtable as a set, each predecessor mapped to itself; passing a non-null res adds
     * to it instead of starting a new one.
     */
    public Hashtable getPrecedingStates(State st, Hashtable res) {
        if (res == null) {
            res = new Hashtable();
        }
        Iterator iter = getAllStates().iterator();
        while (iter.hasNext()) {
            State tmp = (State) iter.next();
            Iterator alphIter = alphabet.iterator();
            while (alphIter.hasNext()) {
                Character inp = (Character) alphIter.next();
                Set nextStates = tmp.getNextStateSet(inp);
                Iterator stateIter = nextStates.iterator();
                while (stateIter.hasNext()) {
                    State nextState = (State) stateIter.next();
                    if (nextState == st) {
                        res.put(tmp, tmp);
                    }
                }
            }
        }
        return res;
    }

    public State getRandomState() throws FAException {
        if (states.size() == 0) {
            throw new FAException("No state found in this FA.");
        }
        Object[] statearray = getStateSet().toArray();

        // Math.random() is in [0, 1), so the index stays between 0 and length - 1.
        return (State) statearray[(int) (Math.random() * statearray.length)];
    }

    public Set getReachableStates() {
        if (getStartState() == null) {
            // Callers must treat null as no start state, as getNotReachableStates and
            // isLanguageEmpty do.
            return null;
        }
        return getReachableStates((State) getStartState(), new HashSet());
    }

    public Set getReachableStates(State state) throws FAException {
        if ((state == null) || (!states.containsKey(state))) {
            throw new FAException("The given state is not part of this FA");
        }
        return getReachableStates(state, new HashSet());
    }

    /**
     * marks is both the visited set and the result; a state is added before its neighbours are
     * visited, so the start state is always in the result and cycles end the recursion.
     */
    private Set getReachableStates(State st, Set marks) {
        // States not in this model stop the walk along that branch.
        if (!states.containsKey(st) || (marks == null)) {
            return marks;
        }

        if (marks.contains(st)) {
            return marks;
        }

        marks.add(st);

        Set neighbours = st.getAllNeighbours();

        Iterator iter = neighbours.iterator();

        while (iter.hasNext()) {
            State tmpState = (State) iter.next();
            if (!marks.contains(tmpState)) {
                getReachableStates(tmpState, marks);
            }
        }
        return marks;
    }

    public FSMStateInterface getStartState() {
        return startState;
    }

    /**
     * Linear search returning the first state whose label equals the given one; null when none
     * matches.
     */
    public State getState(String label) {
        Iterator iter = getAllStates().iterator();
        State tmpState;

        while (iter.hasNext()) {
            tmpState = (State) iter.next();
            if (tmpState.getLabel() != null && tmpState.getLabel().equals(label)) {
                return tmpState;
            }
        }
        return null;
    }

    /**
     * Package-private access to the live table, so changes made through it bypass the listener
     * events.
     */
    Hashtable getStates() {
        return states;
    }

    public Set getStateSet() {
        return states.keySet();
    }

    public Set getTrapStates() {
        HashSet res = new HashSet();
        try {
            Iterator iter = getAllStates().iterator();
            while (iter.hasNext()) {
                State tmpState = (State) iter.next();
                // The start state is never listed; since a state counts as reaching itself, no
                // accepting state is ever a trap.
                if (tmpState != getStartState() && !hasWayToAcceptingState(tmpState)) {
                    res.add(tmpState);
                }
            }
            return res;
        } catch (FAException fae) {
            Debug.showException(fae);
        }
        return res;
    }

    public boolean hasEpsilonTransition() {
        Iterator iter = getAllStates().iterator();
        while (iter.hasNext()) {
            State tmpState = (State) iter.next();
            Set nextStates = tmpState.getNextStateSet(Alphabet.EPSILON);
            if (nextStates.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMultipleTransitions() {
        Iterator iter = getAllStates().iterator();
        while (iter.hasNext()) {
            State tmpState = (State) iter.next();
            // Only the symbols given by AlphabetUtil.getDetIterator are checked; epsilon moves are
            // handled by hasEpsilonTransition.
            Iterator alphIter = AlphabetUtil.getDetIterator(getAlphabet());
            while (alphIter.hasNext()) {
                Character inp = (Character) alphIter.next();
                Set nextStates = tmpState.getNextStateSet(inp);
                if (nextStates.size() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasNoOtherTransitions(Collection inputs) {
        Iterator iter = getStateSet().iterator();
        State current;
        while (iter.hasNext()) {
            current = (State) iter.next();
            if (!current.hasNoOtherTransitions(inputs)) {
                return false;
            }
        }
        return true;
    }

    public boolean hasTransition(State from, State to, Character inp) {
        Set nextStates = from.getNextStateSet(inp);
        return nextStates.contains(to);
    }

    /**
     * The reachable set includes state itself, so an accepting state always has a way to an
     * accepting state.
     */
    public boolean hasWayToAcceptingState(State state) throws FAException {
        Set reachables = getReachableStates(state);
        return isOneOfTheseAccepting(reachables);
    }

    private void setFA(String name) {
        this.name = name;
        startState = null;
        states = new Hashtable();
        alphabet = Alphabet.createABeAlphabet();
        type = USER_DEFINED;
        listeners = new ArrayList();
    }

    public boolean isAccepting(State state) throws FAException {
        if ((state != null) && (states.containsKey(state))) {
            return state.isAccepting();
        } else {
            throw new FAException("State does not belong to this FABase");
        }
    }

    /**
     * Throws when there is no start state; otherwise deterministic here also means complete.
     */
    public boolean isDeterministic() throws FAException {
        if (getStartState() == null) {
            throw new FAException("No start state defined in this FA");
        }
        if (hasEpsilonTransition() || hasMultipleTransitions()) {
            return false;
        }
        Iterator iter = getAllStates().iterator();
        while (iter.hasNext()) {
            State tmpState = (State) iter.next();
            Iterator alphIter = AlphabetUtil.getDetIterator(getAlphabet());
            while (alphIter.hasNext()) {
                Character inp = (Character) alphIter.next();
                Set nextStates = tmpState.getNextStateSet(inp);
                // Exactly one successor per symbol is required, so a missing transition (size 0)
                // also returns false; for example, a state with no move on 'a' makes the model
                // non-deterministic.
                if (nextStates.size() == 1) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    public boolean isLanguageEmpty() {
        try {
            Set reachables = getReachableStates();
            // With no start state, getReachableStates returns null and the language counts as
            // empty.
            return reachables == null || !isOneOfTheseAccepting(reachables);
        } catch (FAException e) {
            Debug.showException(e);
            return true;
        }
    }

    /**
     * isAccepting throws for any state outside this model, so the check stops with an exception at
     * the first such state it meets.
     */
    public boolean isOneOfTheseAccepting(Set someStates) throws FAException {
        Iterator iter = someStates.iterator();
        State tmpState;

        while (iter.hasNext()) {
            tmpState = (State) iter.next();
            if (isAccepting(tmpState)) {
                return true;
            }
        }
        return false;
    }

    public void notifyFSMModelListeners(FSMEvent event) {
        // Listeners are called in the order they were registered.
        for (int i = 0; i < listeners.size(); i++) {
            FSMModelListener fsml = (FSMModelListener) listeners.get(i);
            fsml.notify(event);
        }
    }

    /**
     * Only the first character of pref is kept, and it is dropped when it is a digit; for "qx" the
     * start state becomes "q0" and the others "q1", "q2", and so on in table iteration order,
     * while "7" gives plain "0", "1", ...
     */
    public void reLabelAllStates(String pref) {
        String prefix = pref;
        if (prefix == null) {
            prefix = "";
        } else if (prefix.length() >= 1) {
            prefix = prefix.substring(0, 1);
            try {
                Integer.parseInt(prefix);
                prefix = "";
            } catch (NumberFormatException e) {
            }
        }
        int index = 1;
        Iterator iter = getAllStates().iterator();
        while (iter.hasNext()) {
            State tmpState = (State) iter.next();
            if (getStartState() == tmpState) {
                tmpState.setLabel(prefix + "0");
            } else {
                tmpState.setLabel(prefix + index);
                index++;
            }
        }
    }

    public void removeFSMModelListener(FSMModelListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Objects that are not State are ignored; a refused deletion, such as the start state while
     * others remain, is reported through Debug rather than thrown.
     */
    public void removeState(FSMStateInterface state) {
        try {
            if (state instanceof State) {
                deleteState((State) state);
            }
        } catch (FAException e) {
            Debug.showException(e);
        }
    }

    /**
     * Requests for states outside this model are ignored.
     */
    public void setAccepting(State state, boolean flag) {
        if ((state != null) && (states.containsKey(state))) {
            state.setAccepting(flag);
        }
    }

    /**
     * Transitions on symbols that are no longer in the new alphabet are not removed.
     */
    public void setAlphabet(Alphabet alph) {
        alphabet = alph;
        notifyFSMModelListeners(FSMEvent.createSetAlphabetEvent(alph));
    }

    /**
     * Replaces this model's content with copies of other's states; name, alphabet reference and
     * layout type are taken over without name or alphabet events.
     */
    public void setFA(BasicFA other) {
        name = other.getName();
        alphabet = other.getAlphabet();
        type = other.getLayoutType();
        // clear fires the clear-all event and empties the table before the copies are added.
        clear();

        Hashtable cloneMap = new Hashtable();

        // First pass: every state is cloned and mapped before any transition is copied, so each
        // transition target already has its clone.
        Iterator itOtherStates = other.getAllStates().iterator();
        while (itOtherStates.hasNext()) {
            State sOther = (State) itOtherStates.next();
            State sClone = (State) sOther.clone();
            cloneMap.put(sOther, sClone);
            addState(sClone);
            if (sOther.isStartState()) {
                // The start state is set directly, without setStart or a start-state event.
                startState = sClone;
            }
        }

        // Second pass: each original transition, on any input listed by getInputs, is redone
        // between the mapped clones.
        itOtherStates = cloneMap.keySet().iterator();
        while (itOtherStates.hasNext()) {
            State sOther = (State) itOtherStates.next();
            State sClone = (State) cloneMap.get(sOther);
            Iterator itInputs = sOther.getInputs().iterator();

            while (itInputs.hasNext()) {
                Object currInput = itInputs.next();
                Iterator itNextStates = sOther.getNextStateSet(currInput).iterator();
                while (itNextStates.hasNext()) {
                    sClone.addTransition(currInput, (FSMStateInterface) cloneMap.get(itNextStates.next()));
                }
            }
        }
    }

    public void setLayoutType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
        notifyFSMModelListeners(FSMEvent.createSetFSMNameEvent(name));
    }

    public void setStartState(FSMStateInterface state) {
        if (state instanceof State) {
            setStartState((State) state);
        }
    }

    public void setStartState(State state) {
        if (state == null || states.containsKey(state)) {
            // The previous start state loses its flag, and listeners are told, only when a
            // different state takes its place.
            if (startState != null && state != startState) {
                startState.setStart(false);
                notifyFSMModelListeners(FSMEvent.createSetStartStateEvent(startState));
            }
            startState = state;
            // Passing null clears the start state without a new event.
            if (state != null) {
                state.setStart(true);
                notifyFSMModelListeners(FSMEvent.createSetStartStateEvent(state));
            }
        } else {
            // A state that is not a member leaves the start state unchanged and is only reported
            // through Debug.
            Debug.showException(new Exception("BasicFAModel.setStartState(): this state does not belong here. "));
        }
    }

    /**
     * Copies tmp into theClone and then, depth first, every state reachable from it; marks maps
     * each original to its copy and is filled before recursing so cycles end. With doCompl true
     * each copy gets the opposite acceptance.
     */
    protected State stateCloning(BasicFA theClone, State tmp, Hashtable marks, boolean doCompl) {
        try {
            State newState = new State((String) tmp.getLabel());
            newState.setPosition(tmp.getX(), tmp.getY());
            theClone.addState(newState);
            marks.put(tmp, newState);
            if (getStartState() == tmp) {
                theClone.setStartState(newState);
            }
            boolean isAccepting = this.isAccepting(tmp);
            if (doCompl) {
                theClone.setAccepting(newState, !isAccepting);
            } else {
                theClone.setAccepting(newState, isAccepting);
            }
            // Only transitions on this model's alphabet symbols are copied.
            Iterator iter = alphabet.iterator();
            while (iter.hasNext()) {
                Character inp = (Character) iter.next();
                Set nextStates = tmp.getNextStateSet(inp);
                Iterator stateIter = nextStates.iterator();
                while (stateIter.hasNext()) {
                    State nextState = (State) stateIter.next();
                    State nextStateClone = null;
                    if (!marks.containsKey(nextState)) {
                        nextStateClone = stateCloning(theClone, nextState, marks, doCompl);
                    } else {
                        nextStateClone = (State) marks.get(nextState);
                    }
                    newState.addTransition(inp, nextStateClone);
                }
            }
            return newState;
        } catch (FAException e) {
            e.printStackTrace();
            System.exit(0);
            Debug.showException(e);
        }
        return null;
    }

    public int nOfStates() {
        return states.size();
    }

    /**
     * Simulates reading inputString from the start state, keeping the set of current states closed
     * under epsilon moves; the empty string gives the start state's epsilon closure, and a model
     * without a start state gives an empty set.
     */
    public Set getStatesAfter(String inputString) {
        Set currSet = new HashSet();
        State currState = (State) getStartState();
        if (currState == null) {
            return currSet;
        }
        currSet.add(currState);
        currSet.addAll(currState.getEPSReachableStates(null));
        for (int i = 0; i < inputString.length(); i++) {
            Character currChar = new Character(inputString.charAt(i));
            // Moves every current state on currChar, then replaces currSet with the result.
            Set newSet = State.getNextStateSet(currSet, currChar);
            currSet.clear();
            currSet.addAll(newSet);
            Iterator iter = newSet.iterator();
            while (iter.hasNext()) {
                State s = (State) iter.next();
                // Adds the states reachable by epsilon moves from each new state into currSet.
                s.getEPSReachableStates(currSet, currSet, s);
            }
        }
        return currSet;
    }
    /**
     * Shared by every model instance, so a copy in one model can be pasted into another.
     */
    private static BasicFA clipboard = null;

    public void copy() {
        System.out.println("sdf");
        // A clone is stored, so later edits to this model do not change the clipboard.
        clipboard = (BasicFA) clone();
        System.out.println(clipboard);
    }

    public void paste() {
        // setFA clones the clipboard's states again, so pasting twice gives two independent sets
        // of states.
        this.setFA(clipboard);
    }

    /**
     * True once any model has called copy.
     */
    public boolean isPasteable() {
        System.out.println("pasteable: " + (clipboard != null));
        if (clipboard != null) {
            return true;
        }
        return false;
    }
}
