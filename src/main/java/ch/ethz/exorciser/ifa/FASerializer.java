/*
 * Turns finite automata into compact strings and back, in two formats. In the a/b format a run of
 * '0'/'1' accepting flags, one per state, is followed by '#'-separated pairs of target indices;
 * createDetABFA reads what the a/b writers produce. The general format holds the alphabet, the
 * accepting flags and one target list per state and symbol, separated by '.' and ':'; createSerial
 * writes it and createFA reads it. Each writer numbers states breadth-first from the start state,
 * so index 0 is the start state, as each reader assumes.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.fsmgui.Alphabet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public abstract class FASerializer {
	
	/**
	 * Transition symbols of the a/b format; createDetABFA takes the first index of each pair as
	 * the a target and the second as the b target.
	 */
	private final static Character SYMBOL_A = new Character('a');
	private final static Character SYMBOL_B = new Character('b');
	
	/**
	 * The part before the first '#' holds one accepting flag per state, so for "10#1#0#1#1" the
	 * count is 2.
	 */
	public static int NofStates(String serial) {
		return new StringTokenizer(serial,"#").nextToken().length();
	}

	/**
	 * Runs makeDetOpt and detMinimize on the passed automaton itself, not on a copy, before
	 * writing. A null automaton gives "", and an FAException raised in the try block is shown and
	 * makes the result null.
	 */
	public static String createDetABSerial(FA fa) {
		try {
			List states = new ArrayList();
			String str = "";
			if (fa == null) {
				return str;
			}
			// Operation upon the fa
			fa.makeDetOpt();
			fa.detMinimize();
			// end Operation upon the fa
			// order states
			int i = 0;
			int j = 0;
			State state = (State) fa.getStartState();
			states.add(j++, state);
			State next;
			// i is the next listed state to expand and j the number listed so far; a target is
			// appended only when indexOf finds it missing. With s0 accepting, s0 going to s1 on a
			// and to itself on b, and s1 looping on both, s0 gets 0, s1 gets 1, the loop ends at i
			// = j = 2, and the string is "10#1#0#1#1".
			do {
				next = ((State) states.get(i)).getNextState(SYMBOL_A);
				if (states.indexOf(next) == -1) {
					states.add(j++, next);
				}
				next = ((State) states.get(i)).getNextState(SYMBOL_B);
				if (states.indexOf(next) == -1) {
					states.add(j++, next);
				}
			} while ((++i) != j);
			// end order states
			// now the serialization process
			for (i = 0; i < states.size(); i++) {
				next = (State) states.get(i);
				if (next.isAccepting()) {
					str += "1";
				}
				else {
					str += "0";
				}
			}
			for (i = 0; i < states.size(); i++) {
				state = (State) states.get(i);
				next = state.getNextState(SYMBOL_A);
				str +=  "#" + states.indexOf(next);
				next = state.getNextState(SYMBOL_B);
				str +=  "#" + states.indexOf(next);
			}
			return str;
			
		} catch (FAException e) {
			Debug.showException(e);
			return null;
		}
	}
	
	/**
	 * Like createDetABSerial, but b is followed before a, both in the numbering and in each
	 * written pair, so createDetABFA reads the result back with a and b exchanged.
	 */
	public static String createSymetricDetABSerial(FA fa) {
		try {
			List states = new ArrayList();
			String str = "";
			if (fa == null) {
				return str;
			}
			// Operation upon the fa
			fa.makeDetOpt();
			fa.detMinimize();
			// end Operation upon the fa
			// order states
			int i = 0;
			int j = 0;
			State state = (State) fa.getStartState();
			states.add(j++, state);
			State next;
			do {
				next = ((State) states.get(i)).getNextState(SYMBOL_B);
				if (states.indexOf(next) == -1) {
					states.add(j++, next);
				}
				next = ((State) states.get(i)).getNextState(SYMBOL_A);
				if (states.indexOf(next) == -1) {
					states.add(j++, next);
				}
			} while ((++i) != j);
			// end order states
			// now the serialization process
			for (i = 0; i < states.size(); i++) {
				next = (State) states.get(i);
				if (next.isAccepting()) {
					str += "1";
				}
				else {
					str += "0";
				}
			}
			for (i = 0; i < states.size(); i++) {
				state = (State) states.get(i);
				next = state.getNextState(SYMBOL_B);
				str +=  "#" + states.indexOf(next);
				next = state.getNextState(SYMBOL_A);
				str +=  "#" + states.indexOf(next);
			}
			return str;
			
		} catch (FAException e) {
			Debug.showException(e);
			return null;
		}
	}

	/**
	 * State i is named "s"+i; after the flags each state takes exactly two tokens, its a target
	 * and then its b target.
	 */
	static public FA createDetABFA(String serial) {
		FA fa = new FAModel();
		fa.setAlphabet(Alphabet.createABeAlphabet());

		StringTokenizer st = new StringTokenizer(serial, "#");
		String accs = st.nextToken();
		State current;
		List states = new ArrayList();

		for (int i = 0; i < accs.length(); i++) {
			current = new State("s" + i);
			fa.addState(current);
			fa.setAccepting(current, (accs.charAt(i) == '1'));
			states.add(current);
			if (i == 0) {
				fa.setStartState(current);
			}
		}

		for (int i = 0; i < accs.length(); i++) {
			int stateA = Integer.valueOf(st.nextToken()).intValue();
			int stateB = Integer.valueOf(st.nextToken()).intValue();
			((State) states.get(i)).addTransition(SYMBOL_A, (State) states.get(stateA));
			((State) states.get(i)).addTransition(SYMBOL_B, (State) states.get(stateB));
		}

		return fa;
	}

	/**
	 * Only states reachable from the start state are written, and an empty target set leaves an
	 * empty field between two ':'. With a iterated before b, the two-state automaton traced in
	 * createDetABSerial gives "a.b:1.0:1:0:1:1:".
	 */
	public final static String createSerial(FA fa) {

		String s = "";
		Iterator it = fa.getAlphabet().iterator();

		//alphabet
		if (it.hasNext()) {
			s += it.next();
		}
		while (it.hasNext()) {
			s += "." + it.next();
		}
		s += ":";

		//order states
		List v = new ArrayList();

		v.add(fa.getStartState());

		int i = 0;
		State state;

		// Follows every member of each symbol's target set, so nondeterministic automata are
		// numbered too; the loop stops once i has expanded every listed state.
		do {
			state = (State) v.get(i++);

			it = fa.getAlphabet().iterator();

			while (it.hasNext()) {
				Iterator iter = state.getNextStateSet((Character) it.next()).iterator();
				while (iter.hasNext()) {
					Object nextState = iter.next();
					if (!v.contains(nextState)) {
						v.add(nextState);
					}
				}
			}
		} while (i != v.size());


		//accepting table
		it = v.iterator();
		if (it.hasNext()) {
			s += ((State) it.next()).isAccepting() ? "1" : "0";
		}
		while (it.hasNext()) {
			s += "." + (((State) it.next()).isAccepting() ? "1" : "0");
		}
		s += ":";

		// transition table serialization	
		it = v.iterator();
		while (it.hasNext()) {
			Iterator alphIter = fa.getAlphabet().iterator();
			state = (State) it.next();
			while (alphIter.hasNext()) {
				Iterator targetIter = state.getNextStateSet((Character) alphIter.next()).iterator();
				if (targetIter.hasNext()) {
					s += v.indexOf(targetIter.next());
				}
				while (targetIter.hasNext()) {
					s += "." + v.indexOf(targetIter.next());
				}
				s += ":";
			}
		}
		return s;
	}

	public static FA createFA(String s) {
		FA fa = new FAModel();

		// Limit -1 keeps empty fields, so field 2 + i * symbols + j holds state i's targets on
		// symbol j; in "a.b:1.0:1:0:1:1:" the b targets of q1 are field 2 + 1 * 2 + 1 = 5, which
		// is "1". Only the first character of each alphabet entry becomes a symbol.
		String[] serial = Pattern.compile(":").split(s, -1);

		String[] alphabetString = Pattern.compile("\\.").split(serial[0]);
		Alphabet alph = new Alphabet();
		for (int i = 0; i < alphabetString.length; i++) {
			alph.add(new Character(alphabetString[i].charAt(0)));
		}
		fa.setAlphabet(alph);

		String[] states = Pattern.compile("\\.").split(serial[1]);

		// Generates all states
		List v = new ArrayList();
		State state;
		for (int i = 0; i < states.length; i++) {
			state = new State("q" + i);
			fa.addState(state);
			fa.setAccepting(state, (states[i].equals("1")));
			v.add(state);
		}
		fa.setStartState((State) v.get(0));

		// Generates all transitions
		for (int i = 0; i < states.length; i++) {
			for (int j = 0; j < alphabetString.length; j++) {
				String[] transitions = Pattern.compile("\\.").split(serial[2 + (i * alphabetString.length) + j], -1);
				// An empty field splits into a single empty string and means no transition on that
				// symbol.
				if ((transitions.length > 0) && (!transitions[0].equals(""))) {
					for (int k = 0; k < transitions.length; k++) {
						((State) v.get(i)).addTransition(new Character(alphabetString[j].charAt(0)), (State) v.get(Integer.parseInt(transitions[k])));
					}
				}
			}
		}

		return fa;
	}
}
