package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.FSMModelInterface;

import java.util.Collection;
import java.util.Set;

/**
 * A Basic_FA extends the FSM interface by some methods needed for simulation.
 * Some methods are also necessary for the use of FSMView (which would have
 * had to be casted otherwise).
 */
public interface BasicFA extends FSMModelInterface {

	/** user defined layout */
    static final int USER_DEFINED = 0;
    /** graphical layout into a circle */
    static final int LAYOUT_CIRCLE = 1;
    /** graphical layout from left upper corner to down right */
    static final int LAYOUT_DIAGONAL = 2;
    /** organic layout */
    static final int LAYOUT_ORGANIC = 3;
    
    /**
     * The same object as Boolean.FALSE, so it matches it by equals and by identity.
     */
    static final Boolean NON_ACCEPTING = Boolean.FALSE;
        
    /**
     * Clears out everything. The model is empty.
     */
    public void clear();
    
    /**
     * Clears out all transitions.
     */
    public void deleteAllTransitions();

    /**
     * adds the given state to this FA
     */
    public void addState(State state);

    /**
     * removes the given state from this FA
     */
    public void deleteState(State state) throws FAException;
        
    /**
     * @return a String which indicates name of this entity
     */
    public String getName();
    
    /**
     * @param name the name of this entity
     */
    public void setName(String name);

    /**
     * Method to fing out whether this FA has only deterministic transitions or no eps transition
     * @return true if this FA has only deterministic transitions or no eps transitions
     */
    public boolean isDeterministic()throws FAException;
    
    /**
     * @return true if the language of this FA is empty
     */
    public boolean isLanguageEmpty();
        
    /**    
     * @return the Set of all accepting States.
     */
    public Set getAcceptingStates();

    /**
     * @return true if the given state is accepting
     */
    public boolean isAccepting(State state) throws FAException;

    /**
     * @return true if one of the given states is accepting
     */
    public boolean isOneOfTheseAccepting(Set states) throws FAException;

    /**
     * sets whether the given state is accepting
     */
    public void setAccepting(State state, boolean accepting);

    /**
     * sets the given state as start state. All other start states are reset
     */
    public void setStartState(State s);

    /**
     * @return true if this FA has multiple transitions
     */
    public boolean hasMultipleTransitions();

    /**
     * @return true if this FA has an epsilon transition
     */
    public boolean hasEpsilonTransition();

    /**
     * @return true if there is a transition from one state to the other on the given input
     */
    public boolean hasTransition(State from, State to, Character input);

    public boolean hasNoOtherTransitions(Collection inputs);
    
    /**
     * @return the State with the given name, if such a State is known
     */
    public State getState(String name );

    /**
     * @return the Set of all known states
     */
    public Set getStateSet();

    /**
     * @return the number of states
     */
    public int nOfStates();
        
    /**
     * @return a State which is randomly chosen from all known states.
     * @throws FAException if there are no known State.s
     */
    public State getRandomState() throws FAException;
    
    /**
     * @return all reachable States of the given state by following a transition.
     */
    public Set getReachableStates(State n) throws FAException;
    
    /**
     * same as above but uses the startState as parameter
     */
    public Set getReachableStates()throws FAException;

    /**
     * @return all States that are not reachable
     */
    public Set getNotReachableStates() throws FAException;
    
    /**
     * @return true if there is a State s where <tt>isAccepting(s)</tt> is true.
     */
    public boolean hasWayToAcceptingState(State n) throws FAException;
    
    /**
     * @return true if some State has a non empty next stateSet on the given input.
     */
    public boolean containsTransitionOnInput( Character input );
    
    /**
     * @return a deep copy from the FSM - the new FSM should be independant from the original one.
     */
    public Object clone();

    /**
     * takes over the given FA
     */
    public void setFA(BasicFA fa);

    /**
     * relabels all states using the given prefix
     */
    public void reLabelAllStates(String prefix);
        
    /**
     * @return the current layout type of the FA
     */
    public int getLayoutType();

    /**
     * sets the layout type of the FA
     */
    public void setLayoutType(int type);
    
    /**
     * @return all trap states
     */
    public Set getTrapStates();
    
}
