package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.Alphabet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * This class holds information about states, alphabet,...
 * and manages basic operations on the FA data. It does
 * data validation and ensures, that the FA holds a valid
 * set of data
 */

public class FAModel extends BasicFAModel implements FA{

/**
 * This creates a new empty Faltung with an empty alphabet
 */
public FAModel(){
  super("");
}

/**
 * This creates a new empty Faltung with a delta-function with default-size and a given alphabet and a given
 * name.
 * 
 * @param name the name of the new Faltung
 */
public FAModel(String name){
  super(name);
}

/**
 * This method returns a Clone of the FA object. The alphabet will also be cloned
 * 
 * @return the exact Clone of this FAModel
 */
public Object clone(){
 
  Hashtable marks = new Hashtable();

  FAModel theClone = new FAModel();
  theClone.setAlphabet((Alphabet)getAlphabet().clone());
  theClone.setName(name);
  theClone.setLayoutType(getLayoutType());
  
  Iterator stateIter = states.keySet().iterator();
  while (stateIter.hasNext()) {
    State tmpState = (State)stateIter.next();
    if (!marks.containsKey(tmpState)) { // clone that state now
      stateCloning(theClone, tmpState, marks, false);
    }
  }
	
  return theClone;
}

/**
 * This method checks if the FA language is finite. This is 
 * done on a determinized, minimized copy of the FA by searching
 * for a cycle backwards from each accepting state.
 *
 * @return true if the FA language is finite, false else
 */
public boolean isLanguageFinite() throws FAException {

  // The sentinel is added to a copy of the alphabet. Each edge p -x-> q gets a reverse edge q
  // -'$'-> p, so following '$' walks the automaton backwards from an accepting state.
  Character sentinel = new Character('$');

  // The determinized, minimized clone is examined so that this FA stays unchanged. makeDetOpt
  // removes unreachable states, so every state found backwards from an accepting state also lies
  // on a path from the start.
  FA thisClone = (FA)clone();
  thisClone.makeDetOpt();
  thisClone.detMinimize();
  // The colour marks below rely on every label containing an "s" from this relabelling.
  // substring(indexOf("s")) strips all colour prefixes before that "s".
  thisClone.reLabelAllStates("s");

  Alphabet alph = (Alphabet)thisClone.getAlphabet().clone();

  Alphabet epsAlph = (Alphabet)thisClone.getAlphabet().clone();
  epsAlph.add(sentinel);
  thisClone.setAlphabet(epsAlph);
  // alph is the alphabet cloned before the sentinel was added, so only real symbols get reverse
  // edges.
  Iterator iter = thisClone.getAllStates().iterator();
  while (iter.hasNext()){
    State eps_current = (State)iter.next();
    Iterator alphIter = AlphabetUtil.getDetIterator(alph);
    while (alphIter.hasNext()){
      Character ch1 = (Character)alphIter.next();
      if (ch1 != sentinel){
        State next = eps_current.getNextState(ch1);
	if (next != null) next.addTransition(sentinel,eps_current);
      }
    }
  }

  boolean found = false;

  Iterator accIter = thisClone.getAcceptingStates().iterator();
  while (accIter.hasNext() && !found){
    // Every state is recoloured "w" (unvisited) before each accepting state's search. Prefixes
    // pile up, e.g. "gs0" becomes "wgs0", and the indexOf("s") stripping removes them all.
    iter = thisClone.getAllStates().iterator();
    while (iter.hasNext()){
      State current = (State)iter.next();
      current.setLabel("w"+current.getLabel());
    }
    State current = (State)accIter.next();
    Stack stack = new Stack();
    stack.push(current);
    while (!stack.empty() && !found){
      current = (State)stack.peek();
      String label = (String)current.getLabel();
      // The state on top of the stack is marked "b". Reaching a "b" state again over a reverse
      // edge means a cycle lies on a path into an accepting state, so the language is infinite.
      current.setLabel("b"+label.substring(label.indexOf("s")));
      Iterator nextIter = current.getNextStateSet(sentinel).iterator();
      while (nextIter.hasNext() && !found){
        State next = (State)nextIter.next();
	label = (String)next.getLabel();
	// A pushed state stays "w" until it is explored, so an edge back into it is followed
	// rather than skipped.
	if (label.startsWith("w")) {
	  stack.push(next);
	}
	else if (label.startsWith("b")) found = true;
      }
      // A state is finished ("g") and popped only when a pass over its reverse edges pushed
      // nothing new. Otherwise the newly pushed state is processed first and this one is scanned
      // again later.
      if (current.equals(stack.peek())){
        label = (String)current.getLabel();
	current.setLabel("g"+label.substring(label.indexOf("s")));
        stack.pop();
      }
    }
  }
  return !found;
}


/**
 * This method checks if a deterministic Faltung accepts all possible words
 *
 * @return boolean true if it accepts all Words false else
 * @exception FAException thrown if the Faltung is not deterministic
 */
public boolean isLanguageAll() throws FAException {



  FA thisClone = (FA)clone();
  thisClone.makeDetOpt();
  thisClone.detMinimize();
  
  int nrOfStates = thisClone.getStateSet().size();
  
  State tmpSS = (State)thisClone.getStartState();
  // A minimal DFA accepts every word only if it is one accepting state that loops back to itself
  // on every symbol. Any other shape rejects some word.
  if ( (nrOfStates == 1) && (thisClone.isAccepting(tmpSS)) ) {
    Iterator alphIter = AlphabetUtil.getDetIterator(thisClone.getAlphabet());
    while ( alphIter.hasNext() ) {
      Character inp = (Character)alphIter.next();
      Set nextStates = tmpSS.getNextStateSet(inp);
      if ( !nextStates.contains(tmpSS) ) {
        return false;
      }
    }
    return true;
  }

  return false;
}


/**
 * This method deletes all states marked as "not reachable"
 *
 */
public void removeNotReachableStates() throws FAException {
  Set s = getNotReachableStates();
  Iterator iter = s.iterator();
  while (iter.hasNext()){
    State tmpState = (State)iter.next();
    deleteState(tmpState);
  }
}

/**
 * This method deletes all states marked as trap states
 *
 */
public void removeTrapStates() throws FAException {
  Iterator iter = getTrapStates().iterator();
  while (iter.hasNext()){
    State tmpState = (State)iter.next();
    deleteState(tmpState);
  }
}

/**
 * This method returns the type of the FA: DFA, MFA, UFA, NFA or GFA. "NOT_A_FA" signals an invalid FA
 *
 * @return String the type of the FA
 */
public String getFAType(){
  
  // An FA without states or without a start state is reported as "NOT_A_FA" before any other test
  // runs.
  if ((states.size() == 0) || (getStartState() == null)){ return "NOT_A_FA"; }
  
  // The tests run in order from most to least general: epsilon moves give GFA, several targets for
  // one symbol give NFA, a missing transition gives UFA. Only a complete DFA reaches the
  // minimization test.
  if (hasEpsilonTransition()) return "GFA"; // Given FA is a GFA
  
  try {
    if (hasMultipleTransitions()) return "NFA";
    else if (!isDeterministic()) return "UFA";
    else {
      // minimize a clone of this Faltung
      FA faClone = (FA)clone();
      // A clone is minimized so this FA keeps its states. If the state count does not change, the
      // FA is already minimal.
      faClone.detMinimize();
      if (faClone.getStateSet().size() == getStateSet().size()) return "MFA";
      else return "DFA";
    }
  }
  catch (FAException e){return "MFA";}
}

/**
 * This method completes a Faltung. A complete Faltung
 * has a transition for every EPSILON-free Character of the Alphabet from every state of the FA
 * The new trap-state only exists if the FA is not already complete !
 *
 * @exception FAException thrown if the FA is not even deterministic, or is a GFA
 */
public void complete() throws FAException {
  // In this code a deterministic FA already has a transition for every symbol from every state (a
  // UFA is exactly the non-deterministic FA without multiple transitions). So nothing is added.
  if (isDeterministic()) return; // no need to complete a deterministic FA
  if (hasEpsilonTransition() || hasMultipleTransitions()){
    throw new FAException("The FA must be at least an UFA (underdetermined DFA) to complete it!");
  }
  else {
    // An existing trap state is reused. Otherwise a new "trap" state with self loops on every
    // non-EPSILON symbol is created. It is added before the loop below, so it already has every
    // transition the loop would add.
    State trapState = null;
    Iterator trapIter = getTrapStates().iterator();
    if (!trapIter.hasNext()){
      trapState = new State("trap");
      addState(trapState);
      Iterator alphIter = getAlphabet().iterator();
      while (alphIter.hasNext()) {
        Character inp = (Character)alphIter.next();
        if ( !(inp.equals(Alphabet.EPSILON))) {
          trapState.addTransition(inp, trapState);
        }
      }
    }
    else trapState = (State)trapIter.next(); // Take the trap state that already exists !
    Iterator iter = getStateSet().iterator();
    while (iter.hasNext()) {
      State tmpState = (State)iter.next();
      Iterator alphIter = getAlphabet().iterator();
      while (alphIter.hasNext()) {
        Character inp = (Character)alphIter.next();
        Set nextStates = tmpState.getNextStateSet(inp);
        if (!(inp.equals(Alphabet.EPSILON))
         && (nextStates.size() == 0)) {
          tmpState.addTransition(inp, trapState);
        }
      }
    }
  }
}

/**
 * This method merges all trap states to exactly one. If the FA was deterministic, and had already
 * one trap state then after this method, there will be a trap state again, but NOT deterministic
 * Convert back by calling complete() !
 */
public void mergeTrapStates() throws FAException {
  boolean isDetFA = isDeterministic();
  // This removes all trap states, including the one a complete DFA needs. complete() then adds
  // back exactly one, but only if the FA was deterministic beforehand.
  removeTrapStates();
  if (isDetFA) { complete(); }
}

/**
 * This method creates the complement of a deterministic Faltung.
 * Only deterministic FA's have a complement.
 *
 * @exception FAException thrown if the FA is non deterministic,
 *            or contains EPSILON-transitions
 */
public void detComplement() throws FAException {
  if (isDeterministic()){
    // The loop iterates over a copy of the state table, so it keeps working even if setAccepting
    // writes to states. Swapping accepting flags is a correct complement only because
    // deterministic here implies complete.
    Hashtable htClone = (Hashtable)(states.clone());
    Iterator iter = htClone.keySet().iterator();
    while (iter.hasNext()) {
      State tmpState = (State)iter.next();
      setAccepting(tmpState, !isAccepting(tmpState));
    }
  }
  else throw new FAException("The FA("+getName()+") is not deterministic!");
}


/**
 * This method performs the union of 2 FA's, receiver and the other Faltung. Note, that
 * for the union to be performed, both FA's have to be deterministic. The Faltung changes to
 * the union.
 *
 * @exception FAException thrown if either one of the FA's is non deterministic,
 *            or contains EPSILON-transitions
 * @see FAModel#detIntersection
 */
public void detUnion(FA otherFA) throws FAException {

  FAModel other = (FAModel)otherFA;

  if (!isDeterministic()){
    throw new FAException("The FA("+getName()+") is not deterministic!");
  }
  else if (!otherFA.isDeterministic()){
    throw new FAException("The FA("+otherFA.getName()+") is not deterministic!");
  }
  else {
    // Unreachable states are removed first, so the product below covers only reachable pairs of
    // this FA. The start label is kept as the prefix for the final relabelling.
    removeNotReachableStates();
    String oldPrefix = (String)getStartState().getLabel();

    // old keeps the original states and transitions. clear() empties this FA so the product states
    // can be built in it.
    FAModel old = (FAModel)clone();
    clear();
  
    StatePairs pairs = new StatePairs();

    // prepare variables
    State thisState = null, otherState = null, newState = null,
          thisStateNext = null, otherStateNext = null, newStateNext = null;
	  
    thisState = (State)old.getStartState();
    otherState = (State)other.getStartState();
    // Product state labels are concatenations, e.g. "s0" and "t1" give "s0t1". These labels are
    // only temporary, because reLabelAllStates replaces them at the end. The position is taken
    // from this FA's state.
    newState = new State((String)thisState.getLabel()+(String)otherState.getLabel());
    newState.setPosition(thisState.getX(), thisState.getY());
  
    pairs.addStatePair(thisState, otherState, newState);

    addState(newState);
    setStartState(newState);
    
    // The result accepts a pair when either component accepts, which makes it the union.
    if (old.isAccepting(thisState) || other.isAccepting(otherState)) setAccepting(newState, true);

    State[] stp = pairs.getUnMarkedStatePair();
    
    while (stp != null){ // as long as there are unmarked pairs
      thisState = stp[0]; otherState = stp[1]; newState = stp[2];
      // Successors are taken over this FA's alphabet. Both FAs need a transition for each of its
      // symbols from every state.
      Iterator detAlphIter = AlphabetUtil.getDetIterator(alphabet);
      while (detAlphIter.hasNext()){
        Character inp = (Character)detAlphIter.next();
        thisStateNext = thisState.getNextState(inp);
        otherStateNext = otherState.getNextState(inp);
        if (!pairs.containsStatePair(thisStateNext, otherStateNext)){
          newStateNext = new State((String)thisStateNext.getLabel()+(String)otherStateNext.getLabel());
          newStateNext.setPosition(thisStateNext.getX(), thisStateNext.getY());
          pairs.addStatePair(thisStateNext, otherStateNext, newStateNext);
          addState(newStateNext);
          if (old.isAccepting(thisStateNext) || other.isAccepting(otherStateNext)) setAccepting(newStateNext, true);
        }
        else newStateNext = pairs.getCorrespondingState(thisStateNext, otherStateNext);
        newState.addTransition(inp, newStateNext);
      }
      // Each pair is expanded exactly once. The loop ends when every reachable pair is marked.
      pairs.mark(thisState,otherState);
      stp = pairs.getUnMarkedStatePair();
    }
    reLabelAllStates(oldPrefix);
  }
}

/**
 * This method checks if this FAModel is equivalent to the other one
 *
 * @return true if both FA's are equivalent, false if not equivalent
 * @exception FAException thrown if one of the FA's is non deterministic (or contains EPSILON-transitions),  
 */
public boolean isEquivalent(FA other) throws FAException {

  try {
    // complement(complement(A) union B) equals A minus B. If that language is empty, A is
    // contained in B. The second block checks the reverse containment, and equivalence needs both.
    FA thisClone = (FA)clone();
    thisClone.detComplement();
    thisClone.detUnion(other);
    thisClone.detComplement();
    if (!thisClone.isLanguageEmpty()) return false;
    FA otherClone = (FA)other.clone(); 
    otherClone.detComplement();
    otherClone.detUnion(this);
    otherClone.detComplement();
    if (!otherClone.isLanguageEmpty()) return false;
    return true;
  } catch(FAException fae) {
    throw fae;
  }
}

/**
 * This method performs the intersection of 2 FA's, receiver and the other Faltung. Note, that
 * for the intersection to be performed, both FA's have to be deterministic. The Faltung changes to
 * the intersection.
 * 
 * @param other the other FA for the intersection
 * 
 * @exception FAException thrown if either one of the FA's is non deterministic,
 *            or contains EPSILON-transitions
 * @see FAModel#detUnion
 */
public void detIntersection(FA other) throws FAException {
  try {
    // This uses De Morgan: complement(complement(A) union complement(B)) equals A intersect B. If
    // detUnion rejects the other FA, this FA is left complemented.
    detComplement();
    // The other FA is cloned so the caller's FA is not changed.
    FA otherClone = (FA)other.clone(); 
    otherClone.detComplement();
    detUnion(otherClone);
    detComplement();
  } catch (FAException fae) { throw fae; }
}

/**
 * This method calculates the difference between two FA's and sets "this" FA
 * to the difference. 
 * 
 * @param other the other FA 
 * @exception FAException is thrown, if one of the FA's is not deterministic
 */
public void detMinus(FA other) throws FAException {
  try {
    // A minus B is computed as A intersect complement(B).
    FA otherClone = (FA)other.clone();
    otherClone.detComplement();
    detIntersection(otherClone);
  } catch (FAException fae) { throw fae; }
}


// returns the index of obj in array (compared by identity), -1 if not found
private int findIndexInArray(Object[] array,Object obj) {
  for (int i=0;i<array.length;i++) {
    if (array[i] == obj) return i;
  }
  return -1;
}

/**
 *  implements the algorithm to minimize a deterministic FA (DFA).
 *  <p>
 *	Note, this method will only work for deterministic FA's.
 *	Take attention : EPS -transitions are not allowed.
 *
 * @exception FAException gets thrown, if the FA is not deterministic, or contains EPSILON-transitions
 * @see FAModel#getEquivalencePairs()
 */	
public void detMinimize() throws FAException {
  // This is a table-filling minimization over pairs j < k. Pass 0 marks pairs where exactly one
  // state accepts. Each later pass marks a pair whose successor pair on some symbol is already
  // marked. sl.length passes are enough for marks to settle.
  if (!isDeterministic()) throw new FAException("The FA is not deterministic!");

  // create arrays from the states and the alphabet to speed up
  Object[] sl = getStateSet().toArray();
  Object[] ab = getAlphabet().toArray();

  // create table
  boolean[][] tab = new boolean[sl.length][sl.length];
  // run through all states
  for (int i=0;i<sl.length;i++) {
    // iterate:
    if (i==0) {
      // mark all pairs, where only one is accepting
      for (int j=0;j<tab.length;j++) {
        for (int k=0;k<tab.length;k++) {
	  // iterate only over half the table
	  if (j < k) {
	    State a = (State)sl[j];
	    State b = (State)sl[k];
	    // mark them, if one is accepting and the other not:
	    tab[j][k] = a.isAccepting() ^ b.isAccepting();
	  }
	}
      }
    }
    else {
      // iterate only through one triangle of the tab;
      for (int j=0;j<tab.length;j++) {
        for (int k=0;k<tab.length;k++) {
	  // only in the triangle : j < k
	  // and only unmarked pairs : tab[j][k] == false !!
  	  if (j < k && tab[j][k] == false) {
  	    // this is an unmarked pair at position j,k
  	    State a = (State)sl[j];
  	    State b = (State)sl[k];
		  
  	    // now look for every char of the alphabet
  	    for (int l=0;l<ab.length && tab[j][k] == false;l++) {
  	    	Character c = (Character)ab[l];
  	    	State anext = a.getNextState(c);
  	    	State bnext = b.getNextState(c);
  	    	// find location in table
  	    	int q = findIndexInArray(sl,anext);
  	    	// Successors are looked up by identity. When q equals r, both states move to the same
  	    	// state, which does not tell them apart. The indices are swapped so that only the
  	    	// upper triangle is read.
  	    	int r = findIndexInArray(sl,bnext);
	  	// exchange them if needed
		if (q > r) {
	  	  int t = q;
	  	  q = r;
	  	  r = t;
		}
		// check if the pair is marked:
		if (q != r) tab[j][k] = tab[q][r];
  	    }
	  }
        }
      }
    }
  }
  // now write the minimized faltung to the fa.
  // concerning all unmarked table entries
  for (int j=0;j<tab.length;j++) {
    for (int k=0;k<tab.length;k++) {
        // only in the triangle : j < k
	// and only unmarked pairs : tab[j][k] == false !!
	// and not already removed pairs:
    	if (j < k && tab[j][k] == false && sl[j] != null && sl[k] != null) {
    		// Each pair still unmarked holds equivalent states, and b is merged into a.
    		// Transitions into b are redirected to a, and the start role moves to a. sl[k] is set
    		// to null so later pairs skip b. Because equivalence is transitive, if s0~s2 and
    		// s0~s5, both merge into s0 and the pair (s2,s5) is skipped.
    		State a = (State)sl[j];
    		State b = (State)sl[k];
    		// now for each char, add transitions to the corresponding state
    		// and delete transitions to the removed one:
    		// iterate through all states:
    		for (int q=0;q<sl.length;q++) {
    			State s = (State)sl[q];
    			if (s != null) {
    				for (int l=0;l<ab.length;l++) {
	    				Character c = (Character)ab[l];
	    				State next = s.getNextState(c);
	    				if (next == b) {
	    					// remove the b state
	    					s.removeTransition(c,b);
	    					// add an a(now) state
	    					s.addTransition(c,a);
		    			}
    				}
	  		}
     		}
		// update start state
	    	if (b.isStartState())  setStartState(a);
		// now remove the b state:
	    	removeState(b);
		// fake that you never saw a b state...
	    	sl[k] = null;
        }
    }
  } 
}

/**
 *  Gets all equivalent state pairs
 *  <p>
 *     This method returns all state pairs, if two states are non-distinct they are equivalent and may reduce
 *     to a single state.
 *
 * @return the final state pairs
 * @see FAModel#detMinimize()
 */

public StatePairs getEquivalencePairs() throws FAException {
  if (!isDeterministic()) throw new FAException("The FA is not deterministic!");

  // For each pair, lists holds the unmarked pairs that depend on it. Marking a pair later also
  // marks every pair in its list, so one pass over all pairs is enough.
  Hashtable lists = new Hashtable();
  
  // Create all pairs of states
  StatePairs pairs = StatePairs.getStatePairs(this);
  
  // List of all pairs, their successors, and mark pairs, that are distinct
  Iterator iter = pairs.iterator();
  while (iter.hasNext()) {
    StatePair stp = (StatePair)iter.next();
    lists.put(stp, new ArrayList());
    // if exactly one of them is accepting then mark this pair
    if (((isAccepting(stp.first) == true) && (isAccepting(stp.second) == false)) ||
        ((isAccepting(stp.first) == false) && (isAccepting(stp.second) == true))) {
      stp.marked = true;
    }
  }
  iter = pairs.iterator();
  while (iter.hasNext()) {
    StatePair stp = (StatePair)iter.next();
  
    if (!stp.marked) { // means, unmarked!
      // only process if its not already marked ...
      boolean allUnmarked = true;
      // check if the successor-pairs are already marked
      Iterator alphIter = AlphabetUtil.getDetIterator(alphabet);
      while (alphIter.hasNext()) {
        Character inp = (Character)alphIter.next();
        State firstNext = stp.first.getNextState(inp);
        State secondNext = stp.second.getNextState(inp);
	// This is null when no pair exists for the two successors, and such a successor gives no
	// information.
	StatePair next = pairs.getStatePair(firstNext, secondNext);
	// if this successor-pair is marked, then mark also this StatePair
	if ( (next != null) && (next.marked) ) {
	  markStatePair(stp, lists);
	  allUnmarked = false;
	  break;
	}
      }
      // now add stp to all of its successor-pair's lists
      if (allUnmarked) {
        // otherwise we do not have to do that work!
        alphIter = AlphabetUtil.getDetIterator(alphabet);
        while (alphIter.hasNext()) {
          Character inp = (Character)alphIter.next();
          State firstNext = stp.first.getNextState(inp);
          State secondNext = stp.second.getNextState(inp);
          StatePair next = pairs.getStatePair(firstNext, secondNext);
	  // A pair is not listed under itself. Otherwise markStatePair would reach it again through
	  // its own list.
	  if (next != null && (next != stp)) {
	    ((List)lists.get(next)).add(stp);
	  }
	}
      }
    }
  }  
  return pairs;
}

 private void markStatePair(StatePair stp, Hashtable lists) {
   stp.marked = true;
   List list = (List)lists.get(stp);
   Iterator liter = list.iterator();
   while (liter.hasNext()) {
     StatePair lstp = (StatePair)liter.next();
     // Each entry is removed before the recursion, so no dependency is followed twice. The
     // recursion depth grows with the length of the dependency chain.
     liter.remove();
     markStatePair(lstp, lists);
   }
 }
       

/**
 * This method removes all EPS-transitions, if exists,
 * and makes all states reachable with this EPS-transition
 * accepting which has been accepting before
 *
 * @exception FAException thrown if there are no states
 */
public void removeEpsilon() throws FAException {

  String faType = getFAType();
  if ( faType.equals("NOT_A_FA") ) {
    throw new FAException("Can not remove epsilons: This is not a valid FA");
  } else if ( !(faType.equals("GFA"))) { 
    return; // nothing to do
  }
  // else do it:
  removeNotReachableStates();
  removeTrapStates();

  // Make copies
  Hashtable statesClone = (Hashtable)states.clone(); // not changed 

  // reorganize states-hashtable
  Iterator iter = statesClone.keySet().iterator();
  // The loop iterates over a copy of the state table because setAccepting is called inside it.
  while (iter.hasNext()) {
    State tmpState = (State)iter.next();
    Iterator alphIter = AlphabetUtil.getDetIterator(alphabet);
    while (alphIter.hasNext()) {
      Character inp = (Character)alphIter.next();
      Set reachables = tmpState.getEPSReachableStates(inp);
      Iterator reachIter = reachables.iterator();
      while (reachIter.hasNext()) {
        State nextState = (State)reachIter.next();
        tmpState.addTransition(inp, nextState);
      }
    }
    // How about the epsPreceders, become accepting, if this state is accepting !
    if (isAccepting(tmpState)) {
      // A state with an epsilon path to an accepting state must itself accept once the epsilon
      // moves are removed.
      Set epsPrec = tmpState.getEPSPreceders(getAllStates().iterator());
      Iterator epsPrecIter = epsPrec.iterator();
      while (epsPrecIter.hasNext()) {
        State precState = (State)epsPrecIter.next();
        setAccepting(precState, true);
      }
    }
  }

  // and remove all of the epsilon-transitions !
  iter = getAllStates().iterator();
  // Epsilon transitions are deleted only after all replacement transitions exist, because
  // getEPSReachableStates needs them.
  while (iter.hasNext()) {
    State tmpState = (State)iter.next();
    tmpState.deleteTransitions(Alphabet.EPSILON);
  }

  // and remove not-reachable and trap-states again ...
  removeNotReachableStates();
  removeTrapStates();
}

// calculate the new label for a new create state
// by the names of the contained states ...
private String calcLabel (HashSet subSet) {
  StringBuffer sb = new StringBuffer();

  Iterator iter = subSet.iterator();
  while (iter.hasNext()) {
    State tmpState = (State)iter.next();
    String label = (String)tmpState.getLabel();
    sb.append(label);
  }
  // The empty subset gets the label "E". The order of the parts follows HashSet iteration, so the
  // labels are only temporary.
  if (sb.length()==0) sb.append("E");
  return sb.toString();
}


// combines this FA with the other Nfa, creating new states and
// returning the old start state of the other FA in the newly
// created state label to state hashtable
private State combine(FA otherFA) throws FAException {

  // To combine both FA's, put all of the states of the other FA into this FA
  // and make transitions accordingly
  State otherStartState = null;

  // Prepare a hashtable to associate the other FA's states with their copies
  Hashtable pairs = new Hashtable();

  // first make all states from the other Fa
  Iterator iter = otherFA.getAllStates().iterator();
  while (iter.hasNext()) {
    State tmpState = (State)iter.next();
    State newState = new State((String)tmpState.getLabel());
    newState.setPosition(tmpState.getX(), tmpState.getY());
    if (otherFA.getStartState() == tmpState) otherStartState = newState;
    addState(newState);
    boolean isAccepting = otherFA.isAccepting(tmpState);
    setAccepting(newState, isAccepting);
    pairs.put(tmpState, newState);
  }
  // and then add transitions
  Iterator pIter = pairs.keySet().iterator();
  // Copies get transitions only for symbols of this FA's alphabet. Transitions of the other FA on
  // symbols outside it are not copied.
  while (pIter.hasNext()) {
    State tmpState = (State)pIter.next();
    Iterator alphIter = alphabet.iterator();
    while (alphIter.hasNext()) {
      Character inp = (Character)alphIter.next();
      Set nextStates = tmpState.getNextStateSet(inp);
      Iterator stateIter = nextStates.iterator();
      while (stateIter.hasNext()) {
        State nextState = (State)stateIter.next();
	((State)pairs.get(tmpState)).addTransition(inp, (State)pairs.get(nextState));
      }
    }
  }
  // but here we loose infomation about the joined FA, e.g. start state, states of the other FA etc.
  // so return the other start state
  return otherStartState;
}


/**
 * This method performs the union between 2 FA's, receiver and the other FA. A new start state is created
 * with EPSILON-transitions to the old start states. The Faltung changes to the union
 *
 * @param otherFA the other FA to creat the union
 * @exception FAException thrown if the alphabet is not allowing EPSILON-transitions ...
 * @see FAModel#nDetConcatenation
 * @see FAModel#nDetStar
 */
 public void nDetUnion(FA otherFA) throws FAException {

  // check if the alphabet allows EPS-transitions ... otherwise we cannot make an NFA !
  if (!( getAlphabet().contains(Alphabet.EPSILON) ) ) {
      throw new FAException("The Alphabet does not allow EPSILON-transitions!");
  }
  else {
      State otherStartState = combine(otherFA);
      // then add a new start state with EPS
      State newStartState = new State("st");
      // The new start state "st" gets EPSILON moves to both old start states. getStartState()
      // still returns this FA's old start on this line.
      addState(newStartState);
      // create new start state
      newStartState.addTransition(Alphabet.EPSILON, getStartState());
      newStartState.addTransition(Alphabet.EPSILON, otherStartState);
      setStartState(newStartState);
    }
}


/**	   
 * This method performs the concatenatiuon of 2 FAs, receiver and the other FA.
 * The own FA first language string will be concatenated with the other FAs second
 * FA language string
 * 
 * @param otherFA the other FA for the concatenation
 * @exception FAException thrown if the alphabet is not allowing EPSILON-transitions ...
 * @see FAModel#nDetUnion
 * @see FAModel#nDetStar
 */
 public void nDetConcatenation(FA otherFA) throws FAException { 
   
  // check if the alphabet allows EPS-transitions ... otherwise we cannot make an NFA !
  if (!( getAlphabet().contains(Alphabet.EPSILON) ) ) {
    throw new FAException("The Alphabet does not allow EPSILON-transitions!");
  }
  else {
    // accepting states not anylonger accepting
    Iterator iter = getAcceptingStates().iterator();
    // Accepting states are collected before combine() runs. Otherwise the accepting copies of the
    // other FA would also lose acceptance and get EPSILON moves.
    List oldAcc = new ArrayList();
 
    while (iter.hasNext()) {
      State tmpState = (State)iter.next();
      oldAcc.add(tmpState);
      setAccepting(tmpState,false);
    }
    
    State otherStartState = combine(otherFA);
    // to old accepting states add new EPS tranition to the
    // according other start state
    for (int i = 0; i<oldAcc.size(); i++) {
      State tmpState = (State)oldAcc.get(i);
      tmpState.addTransition(Alphabet.EPSILON, otherStartState);
    }
  }
}	   

/**
 * This method performs the star and plus operation for this FA,
 * by adding a new start state.
 * 
 * @exception FAException thrown if the alphabet is not allowing EPSILON-transitions ...
 * @see FAModel#nDetUnion
 * @see FAModel#nDetConcatenation
 */
 public void nDetStar() throws FAException {
   
  // check if the alphabet allows EPS-transitions ... otherwise we cannot make an NFA !
  if (!( getAlphabet().contains(Alphabet.EPSILON) ) ) {
    throw new FAException("The Alphabet does not allow EPSILON-transitions!");
  }
  else {
    // the accepting states get an extra transition to
    // the start states
    Iterator iter = getAcceptingStates().iterator();
    while (iter.hasNext()) {
    State tmpState = (State)iter.next();
      tmpState.addTransition(Alphabet.EPSILON, getStartState());
      // and here they remain accepting !
    }
    // we add a new accepting start state now
    State newStartState = new State("st");
    addState(newStartState);
    newStartState.addTransition(Alphabet.EPSILON, getStartState());
    setStartState(newStartState);
    setAccepting(newStartState,true);
  }
}
	   

/**
 * This method chages the FA into a deterministic FA, using subset construction.
 * EPSILON-transitions are removed first.
 * <p> 
 * Note, that this method calls removeNotReachableStates, if, this FA contains states which
 * nobody is connected to ...
 *
 * @exception FAException thrown if this is not a valid FA
 */
public void makeDetOpt() throws FAException {

  removeEpsilon();

  List newTrans = new ArrayList();

  // The old start label is saved as the prefix for the final relabelling.
  String oldStartStateLabel = (String)(getStartState().getLabel());
  
  // Prepare 2 hastables: state sets to states, and new states to their accepting flag
  Hashtable stateSets = new Hashtable();
  Hashtable newStates = new Hashtable();

  // we will use a linked list as a fifo storage
  LinkedList toDo = new LinkedList();

  // Every original state is seeded as its own singleton set. Each original state therefore stands
  // for itself, and only larger or empty subsets become new states.
  Iterator iter = getAllStates().iterator();
  while (iter.hasNext()) {
    State tmpState = (State)iter.next();
    HashSet newHS = new HashSet();
    newHS.add(tmpState);
    stateSets.put(newHS, tmpState);
    toDo.addLast(newHS);
  }

  while (!toDo.isEmpty()) {
    HashSet tmpSet = (HashSet)toDo.getFirst();
    State tmpState = (State)stateSets.get(tmpSet);

    Iterator alphIter = AlphabetUtil.getDetIterator(alphabet);
    while (alphIter.hasNext()) {
      Character inp = (Character)alphIter.next();
      Iterator tmpSetIter = tmpSet.iterator();

      // The successor subset is the union of the successors of all members. The empty set becomes
      // the "E" state, which behaves as a trap.
      HashSet nextStateSet = new HashSet(); // also the new label (String) !
      while (tmpSetIter.hasNext()){
        State stateOfSet = (State)tmpSetIter.next();
        Set tmpSubSet = stateOfSet.getNextStateSet(inp);
        nextStateSet.addAll(tmpSubSet);
      }
      State nextState = (State)stateSets.get(nextStateSet);
      if (nextState == null) {
        nextState = new State(calcLabel(nextStateSet));
        stateSets.put(nextStateSet, nextState);
        toDo.addLast(nextStateSet);
        if (isOneOfTheseAccepting(nextStateSet)){
		newStates.put(nextState, Boolean.TRUE);
	}
	else {
		newStates.put(nextState, Boolean.FALSE);
	}
      }
      // Transitions are recorded rather than added, because later subsets still read the old
      // transitions. They are applied only after deleteAllTransitions.
      newTrans.add(new Object[]{tmpState, nextState, inp});
    }
    toDo.removeFirst();
  }

  // Now delete all transitions, because we will do new ones !!!
  deleteAllTransitions();

  // first create the new states, mark them accordingly
  iter = newStates.keySet().iterator();
  // New subset states are added with their accepting flag. Original states keep their own flag.
  while (iter.hasNext()) {
    State tmpState = (State)iter.next();
    addState(tmpState);
    if ((Boolean)newStates.get(tmpState)) {
	setAccepting(tmpState, true);
    }
  }

  // then add all transitions
  for (int i=0;i<newTrans.size();i++) {
    Object[] objs = (Object[])newTrans.get(i);
    State from    = (State)objs[0];
    from.addTransition((Character)objs[2],(State)objs[1]);
  }

  // all not reachable states not needed anymore ...
  removeNotReachableStates();
  // Subset states that cannot be reached from the start are removed before relabelling.
  reLabelAllStates(oldStartStateLabel);
}

/**
 * This method will try to find a witness for the non-equivalence of two FA's.
 * Null is returned if the two are equivalent, a string like
 * "abb" if the languages differ.
 *
 * @return null if the FA's were equivalent, a witness for non-equivalence else
 */
public String findWitnessForNonEquivalence(FA other){

  StringBuffer witness = new StringBuffer("");

  try{
    FAModel thisClone, otherClone;
    thisClone = (FAModel)this.clone();
    otherClone = (FAModel)other.clone();
    thisClone.getAlphabet().addAll(otherClone.getAlphabet());
    otherClone.getAlphabet().addAll(thisClone.getAlphabet());

    // Both clones share the union of the alphabets and are made deterministic and minimal, so each
    // state pair has exactly one successor pair per symbol.
    thisClone.makeDetOpt();
    thisClone.detMinimize();
    State thisStart = (State)thisClone.getStartState();
    otherClone.makeDetOpt();
    otherClone.detMinimize();
    State otherStart = (State)otherClone.getStartState();

    HashSet levelPairs = new HashSet(), nextLevelPairs = new HashSet();
    StatePairs allPairs = new StatePairs();
    Object[] newPair;

    // check for the empty string first
    if (thisClone.isAccepting(thisStart) != otherClone.isAccepting(otherStart) ){
      // If exactly one of the FAs accepts the empty word, the witness is a one-character string
      // holding EPSILON.
      return new String(new char[]{Alphabet.EPSILON.charValue()});
    }
    else {
        // Each entry is {thisState, otherState, symbol, predecessor entry}. The search runs
        // breadth first, level by level, so the first witness found is a shortest one.
        allPairs.addStatePair(thisStart, otherStart, null);
        nextLevelPairs.add(newPair = new Object[]{thisStart, otherStart, Alphabet.EPSILON, null});
    }
		
    while (nextLevelPairs.size() != 0){
      levelPairs = nextLevelPairs;
      nextLevelPairs = new HashSet();

      Iterator lpIter = levelPairs.iterator();
      while (lpIter.hasNext()) {
        Object[] pair = (Object[])lpIter.next();
        State thisNext, otherNext;
	Iterator alphIter = AlphabetUtil.getDetIterator(thisClone.getAlphabet());
	while (alphIter.hasNext()){
	  Character inp = (Character)alphIter.next();
	  thisNext = ((State)pair[0]).getNextState(inp);
	  otherNext = ((State)pair[1]).getNextState(inp);
	  // Input is read over the shared alphabet. A pair whose acceptance differs yields the
	  // witness.
	  if (thisClone.isAccepting(thisNext) != otherClone.isAccepting(otherNext)){
	    // build the witness by following the chain of predecessor pairs
	    witness.insert(0, inp);
	    Object[] tmpPair = pair;
	    // The walk stops at the start entry, so its EPSILON is never inserted. For example, start
	    // -a-> p -b-> differ gives "b", then "a" from p's entry, for the witness "ab".
	    while (tmpPair[3] != null) {
	      witness.insert(0, ((Character)tmpPair[2]).charValue());
	      tmpPair = (Object[])tmpPair[3];
	    }
	    return witness.toString();
	  }
	  else {
	    // Each pair is visited once, so the search ends after at most one visit per state pair.
	    if (!allPairs.containsStatePair(thisNext, otherNext)){
            allPairs.addStatePair(thisNext, otherNext, null);
	    newPair = new Object[]{thisNext, otherNext, inp, pair}; // pair as a pointer to the new witness
            nextLevelPairs.add(newPair);
	    }
	  }
	}
      } 
    }

  }catch(FAException fae){}
  return null; // equivalent (or an error occurred)
}

}
