/*
 * Builds random automata with redundant states. First a random minimal DFA with fewer states is
 * drawn. Then, one at a time, it adds a new state that copies a chosen state's acceptance, takes
 * over part of that state's incoming transitions and leads, on each input, to a state equivalent
 * to the chosen state's successor. The public generate retries until no FAException is thrown.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.Alphabet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public abstract class NonMinFAGenerator {
    /**
     * Limit on random picks while searching for a state with at least two incoming transitions.
     */
    public static final int MAX_TRIES = 1000;
    public static Alphabet alphabet = Alphabet.create01Alphabet();
    /**
     * The total state count ranges from minimalNofStates to minimalNofStates plus
     * additionalRandomNofStates, so 6 to 8 here; the equivalent count works the same way and gives
     * 1 to 3.
     */
    public static int minimalNofStates = 6;
    public static int additionalRandomNofStates = 2;
    public static final double ACCEPTING_STATE_RATIO = 0.3;
    public static int minimalNofEquivalentStates = 1;
    public static int additionalRandomNofEquivalentStates = 2;

    /**
     * Sizes are drawn once, so every retry uses the same counts; with 8 states and 3 equivalents
     * the minimal DFA has 5 states.
     */
    public static FA
        generate()
    {
        int numStates = minimalNofStates + (int)(Math.random() * (1 + additionalRandomNofStates));
        int numEquiv = minimalNofEquivalentStates + (int)(Math.random() * (1 + additionalRandomNofEquivalentStates));
        boolean again;
        FA fa = null;
        do {
            again = false;
            try {
                fa = generate(numStates, ACCEPTING_STATE_RATIO, numEquiv, alphabet);
            }
            catch (FAException e) {
                again = true;
            }
        }
        while (again);
        return fa;
    }

    private static FA
        generate(int numStates, double acceptingStateRatio, int numEquiv, Alphabet alph) throws FAException
    {
        FA fa = null;
        fa = getRandomMinDFA(numStates - numEquiv, acceptingStateRatio, alph);
    
        // Each state starts in its own class, a one-element list holding itself.
        Hashtable equivalentStates = new Hashtable();
        for (Iterator stateIter = fa.getAllStates().iterator(); stateIter.hasNext();) {
            State cur = (State)stateIter.next();
            List states = new ArrayList();
            states.add(cur);
            equivalentStates.put(cur, states);
        }
        for (int i = 0; i < numEquiv; ++i) {
            List transitionsTo = new ArrayList();
            State origState = null;
            int cnt = 0;
            // Picks random non-trap states until one has at least two incoming transitions, self
            // loops included, and throws FAException after MAX_TRIES picks.
            do {
                transitionsTo.clear();
                do {
                    origState = fa.getRandomState();
                } while (fa.getTrapStates().contains(origState));
                for (Iterator stateIter = fa.getAllStates().iterator(); stateIter.hasNext();) {
                    State cur = (State)stateIter.next();
                    for (Iterator alphIter = alph.iterator(); alphIter.hasNext();) {
                        Character inp = (Character)alphIter.next();
                        if (fa.hasTransition(cur, origState, inp)) {
                            transitionsTo.add(new Transition(cur, origState, inp));
                        }
                    }
                }
                if (++cnt > MAX_TRIES) {
                    throw new FAException("No more state with two or more ingoing transitions found...");
                }
            } while (transitionsTo.size() < 2);
            List transitionsFrom = new ArrayList();
            for (Iterator alphIter = alph.iterator(); alphIter.hasNext();) {
                Character inp = (Character)alphIter.next();
                State nextState = origState.getNextState(inp);
                if (nextState != null) {
                    transitionsFrom.add(new Transition(origState, nextState, inp));
                }
            }
            State equivState = new State();
            fa.addState(equivState);
            equivState.setAccepting(origState.isAccepting());
            // Adds the new state to the list of every member of origState's class; the loop
            // iterates a clone because origState's own list changes inside it.
            for (Iterator iter = ((List)((ArrayList)equivalentStates.get(origState)).clone()).iterator(); iter.hasNext();) {
                Object cur = iter.next();
                List states = (List)equivalentStates.get(cur);
                states.add(equivState);
                equivalentStates.put(cur, states);
            }
            // The new state's list is a copy of origState's list, which already contains the new
            // state.
            equivalentStates.put(equivState, ((ArrayList)equivalentStates.get(origState)).clone());
            // Every transition into origState is removed, then redistributed below.
            for (int j = 0; j < transitionsTo.size(); ++j) {
                Transition trans = (Transition)transitionsTo.get(j);
                trans.getFromState().deleteTransition(trans.getInput(), origState);
            }
            // One transition from a state other than origState is pointed back at origState, and
            // the search wraps around the list.
            int index = (int)(Math.random() * transitionsTo.size());
            Transition trans = (Transition)transitionsTo.get(index);
            while (trans.getFromState() == origState) {
                index = (index + 1) % transitionsTo.size();
                trans = (Transition)transitionsTo.get(index);
            }
            trans.getFromState().addTransition(trans.getInput(), origState);
            transitionsTo.remove(index);
            // A second random transition goes to the new state so it has an incoming edge; the
            // rest go to random members of origState's class.
            index = (int)(Math.random() * transitionsTo.size());
            trans = (Transition)transitionsTo.get(index);
            trans.getFromState().addTransition(trans.getInput(), equivState);
            transitionsTo.remove(index);
            for (int j = 0; j < transitionsTo.size(); ++j) {
                trans = (Transition)transitionsTo.get(j);
                List states = (List)equivalentStates.get(origState);
                index = (int)(Math.random() * states.size());
                trans.getFromState().addTransition(trans.getInput(), (State)states.get(index));
            }
            // The new state reuses origState's inputs, each leading to a random member of the
            // original target's class.
            for (int j = 0; j < transitionsFrom.size(); ++j) {
                trans = (Transition)transitionsFrom.get(j);
                List states = (List)equivalentStates.get(trans.getToState());
                index = (int)(Math.random() * states.size());
                equivState.addTransition(trans.getInput(), (State)states.get(index));
            }
        }
    
        fa.reLabelAllStates("s");
        return fa;
    }

    /**
     * Draws random DFAs until one is already minimal, judged by minimizing a clone and comparing
     * state counts. Any throwable, FAException included, is rethrown unchanged.
     */
    public static FA
        getRandomMinDFA(int numStates,
                double acceptingStateRatio,
                Alphabet alph)
                         throws FAException
    {
        try {
            FA res = FAGenerator.getRandomDFA(numStates, acceptingStateRatio, alph);
            FA resTmp = (FA)res.clone();
            resTmp.detMinimize();
            while (res.getStateSet().size() != resTmp.getStateSet().size()) {
                res = FAGenerator.getRandomDFA(numStates, acceptingStateRatio, alph);
                resTmp = (FA)res.clone();
                resTmp.detMinimize();
            }
            return res;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable unchanged, without declaring checked exceptions
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
