/*
 * Keeps a set of unordered state pairs, each with an attached state and a marked flag, for
 * algorithms that visit every pair of states. getStatePairs creates one entry per pair; mark then
 * flags pairs, and getUnMarkedStatePair picks the next unflagged one. Every lookup scans the whole
 * set and compares states by identity in both orders, because StatePair keeps Object equality.
 */
package ch.ethz.exorciser.ifa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * class that represents a set of statepairs in a FA
 */
public class StatePairs extends HashSet {

	public boolean containsStatePair( State first, State second ) {
		Iterator iter = this.iterator();
		while( iter.hasNext() ) {
			StatePair pair = (StatePair)iter.next();
			if( ( pair.first == first &&
				  pair.second == second	)   ||
				( pair.first == second &&
				  pair.second == first    )	  )
				return true;
		}
		return false;
	}

	public StatePair getStatePair( State first, State second ) {
		Iterator iter = this.iterator();
		StatePair res = null;
		while( iter.hasNext() ) {
			StatePair pair = (StatePair)iter.next();
			if( ( pair.first == first &&
				  pair.second == second	) ||
				( pair.first == second &&
				  pair.second == first    )	) {
				res = pair;
				break;
			}
		}
		return res;
	}

	/**
	 * There is no duplicate check. Since StatePair uses identity equality, adding the same two
	 * states again creates a second entry.
	 */
	public void addStatePair( State first, State second,
		State newState ) {
		StatePair newStatePair = new StatePair(  first, second,
			newState );
		this.add( newStatePair );
	}

	public State getCorrespondingState( State first, State second ) {
		Iterator iter = this.iterator();
		while( iter.hasNext() ) {
			StatePair pair = (StatePair)iter.next();
			if( ( pair.first == first &&
				  pair.second == second	)   ||
				( pair.first == second &&
				  pair.second == first    )	  )
				return pair.state;
		}
		return null;
	}

	/**
	 * Keeps scanning after a match, so every entry for the pair is marked, duplicates included.
	 */
	public void mark( State thisState, State otherState ) {
		Iterator iter = this.iterator();
		while( iter.hasNext() ) {
			StatePair pair = (StatePair)iter.next();
			if( ( pair.first == thisState &&
				  pair.second == otherState	)   ||
				( pair.first == otherState &&
				  pair.second == thisState    )	  )
				pair.marked = true;
		}
	}

	/**
	 * Returns {first, second, state} for some unmarked pair, chosen by HashSet order, or null once
	 * all pairs are marked.
	 */
	public State[] getUnMarkedStatePair() {
		Iterator iter = this.iterator();
		StatePair pair;
		State[] res = null;
		while( iter.hasNext() ) {
			pair = (StatePair)iter.next();
			if( !pair.marked ) {
				res = new State[] { pair.first,
									pair.second,
									pair.state  };
				break;
			}
		}
		return res;
	}
	
	public static StatePairs getStatePairs( FA fa ) {
		Iterator iter;
		List states = new ArrayList();
		State state;
		State state1;
		State state2;
		iter = fa.getAllStates().iterator();
		while (iter.hasNext()) {
			state = (State) iter.next();
			states.add( state );
		}
		StatePairs res = new StatePairs();
		// Each unordered pair appears once and a state is never paired with itself: four states
		// give 4*3/2 = 6 entries, each with its own new blank State.
		for( int i = 0; i < states.size()-1; i++ ) {
			state1 = (State) states.get( i );
			for( int k = i+1; k < states.size(); k++ ) {
				state2 = (State) states.get( k );
				res.addStatePair( state1, state2, new State() );
			}
		}
		return res;
	}
}
