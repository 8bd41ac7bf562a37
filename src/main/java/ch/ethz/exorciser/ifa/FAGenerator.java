package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.Alphabet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Builds random automata: complete DFAs with all states reachable, and general FAs with epsilon
 * moves.
 */
public abstract class FAGenerator {

    /**
     * @return a complete DFA over the non-epsilon symbols of alph with nofStates states, all
     * reachable from the start state s0, and about acceptingStateRatio of them accepting
     */
    public static FA
        getRandomDFA(int nofStates, double acceptingStateRatio, Alphabet alph)
                         throws FAException
    {
        List inputs = new ArrayList();
        for (Iterator iter = AlphabetUtil.getDetIterator(alph); iter.hasNext();)
            inputs.add(iter.next());
        FA fa = new FAModel();
        State[] states = createStates(fa, nofStates, acceptingStateRatio, alph);
        // Each state i > 0 first gets one incoming edge from a free slot (state, symbol) of the
        // states before it, which makes every state reachable; the remaining slots point anywhere.
        List freeSlots = new ArrayList();
        for (int i = 0; i < nofStates; i++) {
            if (i > 0) {
                Object[] slot = (Object[])freeSlots.remove((int)(Math.random() * freeSlots.size()));
                ((State)slot[0]).addTransition((Character)slot[1], states[i]);
            }
            for (int j = 0; j < inputs.size(); j++)
                freeSlots.add(new Object[]{states[i], inputs.get(j)});
        }
        for (int i = 0; i < freeSlots.size(); i++) {
            Object[] slot = (Object[])freeSlots.get(i);
            ((State)slot[0]).addTransition((Character)slot[1], states[(int)(Math.random() * nofStates)]);
        }
        return fa;
    }

    /**
     * @return an FA with nofStates states and nofTransitions random transitions over alph,
     * epsilon included (but no epsilon loops), with about acceptingStateRatio of the states
     * accepting
     */
    public static FA
        getRandomGFA(int nofStates, int nofTransitions, double acceptingStateRatio, Alphabet alph)
                         throws FAException
    {
        FA fa = new FAModel();
        State[] states = createStates(fa, nofStates, acceptingStateRatio, alph);
        Object[] symbols = alph.toArray();
        for (int i = 0; i < nofTransitions; i++) {
            State from = states[(int)(Math.random() * nofStates)];
            State to = states[(int)(Math.random() * nofStates)];
            Character inp = (Character)symbols[(int)(Math.random() * symbols.length)];
            if (from != to || !Alphabet.EPSILON.equals(inp))
                from.addTransition(inp, to);
        }
        return fa;
    }

    // states s0 .. s(n-1) of fa, set to a copy of alph, s0 the start state, a random
    // round(n * ratio) of them accepting
    private static State[]
        createStates(FA fa, int nofStates, double acceptingStateRatio, Alphabet alph)
    {
        fa.setAlphabet((Alphabet)alph.clone());
        State[] states = new State[nofStates];
        List order = new ArrayList();
        for (int i = 0; i < nofStates; i++) {
            states[i] = new State("s" + i);
            fa.addState(states[i]);
            order.add(states[i]);
        }
        fa.setStartState(states[0]);
        Collections.shuffle(order);
        int nofAccepting = (int)Math.round(nofStates * acceptingStateRatio);
        for (int i = 0; i < nofAccepting; i++)
            fa.setAccepting((State)order.get(i), true);
        return states;
    }
}
