/*
 * Performs edits on an FSM model and records each one as an EditorAction on an undo stack, with a
 * second stack for undone steps. Every public edit builds the inverse and forward events and
 * pushes the action through addUndoEditorAction, which also empties the redo stack, then changes
 * the model or state. undo and redo move actions between the two stacks, pushing the swapped
 * counterpart before replaying. The private transition helpers take an EditorAction, so several
 * single-transition changes can be bundled into one undoable step. markState and markTransition
 * only notify the view and are not recorded.
 */
package ch.ethz.exorciser.fsmgui;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/** <p>You may extend this class to add undoing capabilities. You need to add an <code>EditorAction</code> object to the
<code>undoList</code> list everytime you change something. See the constructors of <code>EditorAction</code>
on how to do that. To either {@link #addState(FSMStateInterface) add a State}, {@link #deleteState(FSMStateInterface) delete a State},
{@link #addTransition(FSMStateInterface, FSMStateInterface, java.lang.Object) add},
{@link #deleteTransition(FSMStateInterface, FSMStateInterface, java.lang.Object) delete}, {@link #clear() clear} or
{@link #setFAName(java.lang.String) change the name} of any model, there are ready-to-use methods here.</p>
	*/
public class FSMEditorOperations {

	FSMModelInterface model;
	FSMView view;
	/**
	 * The top of each stack is the most recent action.
	 */
	Stack undoList = new Stack();
	Stack redoList = new Stack();
	
/** Creates a FSMEditorOperations object that provides a standard undo for the <code>model</code> specified.
  * @param model The model that changes are made to with <code>{@link #addState(FSMStateInterface) addState(),} {@link #deleteState(FSMStateInterface) deleteState(),}</code>
  * and other related methods.
  * @param view The view that displays the model.
  */
	public FSMEditorOperations( FSMModelInterface model, FSMView view) {
		this.model = model;
		this.view = view;
	}

	/**
	 * Replaces the model only for future edits; actions already on the stacks keep the model they
	 * were built with.
	 */
	public void setModel(FSMModelInterface model)
	{
		this.model = model;
	}

/** Undoable state add. <code>addState()</code> calls the <code>{@link EditorAction}</code>
  * constructor in the way that all changes will be undone correctly.
  * @param s The state to be added.
  */
	public void addState( FSMStateInterface s) {
		EditorAction ea = 
			new EditorAction( model, FSMEvent.createDeleteStateEvent( s), FSMEvent.createAddStateEvent( s));
		model.addState( s);
		addUndoEditorAction( ea);
	}
	
	/**
	 * The undo list ends as [set start null, delete s] and the redo list as [add s, set start s].
	 * Undo therefore clears the start state before removing s, and redo adds s before making it
	 * the start state.
	 */
	public void addStartState( FSMStateInterface s) {
		EditorAction ea = 
			new EditorAction( model, FSMEvent.createDeleteStateEvent( s), FSMEvent.createAddStateEvent( s));
		model.addState( s);
		ea.addRedoEvent( FSMEvent.createSetStartStateEvent( s)); //redo
		ea.addUndoEvent( FSMEvent.createSetStartStateEvent( null)); //undo
		model.setStartState( s);
		addUndoEditorAction( ea);
	}
	
/** Undoable state delete. <code>deleteState()</code> calls the <code>{@link EditorAction}</code>
  * constructor in the way that all changes will be undone correctly.
  * @param s The state to be deleted.
  */
	public void deleteState( FSMStateInterface s) {
		EditorAction ea = new EditorAction( model);

		// Scans the outgoing transitions of every state and records an add-transition undo event
		// for each one that leaves or enters s, self-loops included; a state with a null input set
		// is skipped.
		Iterator iter = model.getAllStates().iterator();
		while (iter.hasNext()) {
			FSMStateInterface tmp = (FSMStateInterface) iter.next();
			Set inpSet = tmp.getInputs();
			if (inpSet == null)
				continue;
			Iterator alphIter = inpSet.iterator();
			while (alphIter.hasNext()) {
				Character inp = (Character)alphIter.next();
				Set nextStates = tmp.getNextStateSet( inp);
				Iterator stateIter = nextStates.iterator();
				while (stateIter.hasNext()) {
					FSMStateInterface nextState = (FSMStateInterface) stateIter.next();
					if ((nextState != s) && (tmp != s))
						continue;
					ea.addUndoEvent(FSMEvent.createAddTransitionEvent( tmp, nextState, inp));
				}
			}
		}
		// Prepended after the transition events, so undo adds the state back before it restores
		// the transitions.
		ea.addUndoEvent(FSMEvent.createAddStateEvent( s));
		
		ea.addRedoEvent( FSMEvent.createDeleteStateEvent( s));
		
		// The action is pushed while s is still in the model; the redo side records only the state
		// deletion.
		addUndoEditorAction( ea);
		
		model.removeState( s);
	}
	
/** Undoable set accepting. <code>setStateAccepting()</code> calls the <code>{@link EditorAction}</code>
  * constructor in the way that all changes will be undone correctly.
  * @param s The state that is accepting.
  * @param accepting Set to false if this is no longer an accepting state.
  */
	public void setStateAccepting( FSMStateInterface s, boolean accepting) {
		EditorAction ea =
			new EditorAction( model, FSMEvent.createSetAcceptingEvent(s,!accepting), FSMEvent.createSetAcceptingEvent(s,accepting)); 
		addUndoEditorAction( ea);
		s.setAccepting( accepting);
	}
	
/** Undoable set state label. <code>setStateLabel()</code> calls the <code>{@link EditorAction}</code>
  * constructor in the way that all changes will be undone correctly.
  * @param s The state whose label will be changed.
  * @param label The new label.
  */
	public void setStateLabel( FSMStateInterface s, String label) {
		// The old label is read before setLabel runs, so undo can restore it.
		EditorAction ea =
			new EditorAction( model, FSMEvent.createSetStateLabelEvent(s,s.getLabel()), FSMEvent.createSetStateLabelEvent(s,label));
		addUndoEditorAction( ea);
		s.setLabel( label);
	}

/** Undoable set start state. <code>setStartState()</code> calls the <code>{@link EditorAction}</code>
  * constructor in the way that all changes will be undone correctly.
  * @param s The state that will be start state.
  */
	public void setStartState( FSMStateInterface s) {
		// The current start state is read before it is replaced, so undo can restore it.
		EditorAction ea = 
			new EditorAction( model, FSMEvent.createSetStartStateEvent( model.getStartState()), FSMEvent.createSetStartStateEvent(s));
		addUndoEditorAction( ea);
		model.setStartState( s);
	}
	
	/**
	 * Records the redo event and its inverse into the given action and applies the change at once;
	 * the caller pushes the action after bundling all its changes.
	 */
	private void deleteTransition( EditorAction ea, FSMStateInterface from, FSMStateInterface to, Object input) {
		ea.addRedoEvent( FSMEvent.createDeleteTransitionEvent( from, to, input));
		ea.addUndoEvent( FSMEvent.createAddTransitionEvent( from, to, input));
		from.removeTransition( input, to);
	}
	
	private void addTransition( EditorAction ea, FSMStateInterface from, FSMStateInterface to, Object input) {
		ea.addRedoEvent( FSMEvent.createAddTransitionEvent( from, to, input));
		ea.addUndoEvent( FSMEvent.createDeleteTransitionEvent( from, to, input));
		from.addTransition( input, to);
	}

	public void addTransition( FSMStateInterface from, FSMStateInterface to, Object input) {
		EditorAction ea = new EditorAction( model);
		addTransition( ea, from, to, input);
		addUndoEditorAction( ea);
	}

/** Undoable transition delete. <code>deleteTransition()</code> calls the <code>{@link EditorAction}</code>
  * constructor in the way that all changes will be undone correctly.
  * @param from The <code>from</code> State of the FSMTransition to be deleted.
  * @param to  The <code>to</code> State of the FSMTransition to be deleted.
  * @param input  The <code>input</code> of the FSMTransition to be deleted.
  */
	public void deleteTransition( FSMStateInterface from, FSMStateInterface to, Object input) {
		EditorAction ea = new EditorAction( model);
		deleteTransition( ea, from, to, input);
		addUndoEditorAction( ea);
	}
	
/** Undoable transitions delete. <code>deleteTransitions()</code> calls the <code>{@link EditorAction}</code>
  * constructor in the way that all changes will be undone correctly.
  * @param from The <code>from</code> State of the FSMTransitions to be deleted.
  * @param input  The <code>input</code> of the FSMTransitions to be deleted.
  */
	public void deleteTransitions( FSMStateInterface from, Object input) {
		EditorAction ea = new EditorAction( model);
		Iterator iter = from.getNextStateSet( input).iterator();
		while (iter.hasNext())
			deleteTransition( ea, from, (FSMStateInterface) iter.next(), input);
		addUndoEditorAction( ea);		
	}

/** Undoable transition change. <code>changeTransition()</code> calls the <code>{@link EditorAction}</code>
  * constructor in the way that all changes will be undone correctly.
	* @see #deleteTransition deleteTransition()
	* @see #addTransition addTransition()
  * @param fat FSMTransition that has been changed, fat.from and fat.to are the new end points, sOld is the old End point.
  */
	public void changeTransition( Transition fat, State sOld, State sNew) {
		EditorAction ea = new EditorAction( model);
		// If from already has an edge to sNew, its inputs are recorded first. Being prepended
		// earliest, they replay last on undo and restore inputs that undo's delete-toward-sNew
		// events may have removed.
		if (sNew!=null) {
			Transition already = view.getTransition( fat.from.model, sNew.model);
			if (already!=null) {
				for (int i=0; i<already.label.number(); i++) {
					ea.addUndoEvent( FSMEvent.createAddTransitionEvent( already.from.model, already.to.model, already.label.getInput( i)));
				}
			}
		}
		// Every input of fat is removed from the edge to the old target sOld.
		for (int i=0; i<fat.label.number(); i++) {
			deleteTransition( ea, fat.from.model, sOld.model, fat.label.getInput( i));
		}
		// With sNew null the transition is simply deleted. Otherwise each input is added toward
		// sNew, except that an epsilon input on a self-loop is left out when the model has an
		// alphabet.
		if (sNew!=null) {
		for (int i=0; i<fat.label.number(); i++) {
				if ((model.getAlphabet()==null) || !(fat.from==sNew) || !Alphabet.EPSILON.equals( fat.label.getInput( i)))
					addTransition( ea, fat.from.model, sNew.model, fat.label.getInput( i));
			}
		}
		addUndoEditorAction( ea);
	}

/** Undoable transition change, i.e. the input label. Calls the <code>{@link EditorAction}</code>
  * constructor in the way that all changes will be undone correctly.
  * @param t The dialog decides what gets removed and what is added, respectively.
  * @param c The new inputs. Consider using <code>Alphabet.toCharacters( String) .</code>
  */
	public void setTransitionInput( Transition t, Object[] c) {
		// With a null transition or null inputs, nothing is changed or recorded.
		if ((t==null) || (c==null))
			return;
		EditorAction ea = new EditorAction( model);
		if (t.label.number() >= 1) {
			// The view mark is saved because the old inputs are deleted and added again. It is
			// then copied onto the transition the view reports between the same states afterwards.
			Object mark = t.mark;
			// n is read before any deletion, and each pass deletes the input at index 0.
			int n = t.label.number();
			for (int i=0; i<n; i++)
				deleteTransition( ea, t.from.model, t.to.model, t.label.getInput( 0));
			for (int i=0; i<c.length; i++)
				addTransition( ea, t.from.model, t.to.model, c[i]);
			addUndoEditorAction( ea);
			Transition after = view.getTransition( t.from, t.to);
			if (after!=null) after.mark = mark;
		} else {
			// With no existing inputs only additions are needed; addTransitionInput records them
			// as an action of its own.
			addTransitionInput( t, c);
		}
	}
	public void addTransitionInput( Transition t, Object[] c) {
		if ((t==null) || (c==null))
			return;
		EditorAction ea = new EditorAction( model);
		for (int i=0; i<c.length; i++)
			addTransition( ea, t.from.model, t.to.model, c[i]);
		addUndoEditorAction( ea);
	}
	
/** Undoable multiple transitions add.
  * @param trans Ordered list containing following objects: state1, state2, input, ( state1, state2, input, ) ...
  */
	public void addTransitions( List trans) {
		if (trans==null) return;
		EditorAction ea = new EditorAction( model);
		// The list must hold whole triples, with a size that is a multiple of three, or get throws
		// on the last group; every third element must be a Character.
		for (int i=0; i<trans.size(); i+=3)
			addTransition( ea, (FSMStateInterface)trans.get(i), (FSMStateInterface)trans.get(i+1), (Character)trans.get(i+2));
		addUndoEditorAction( ea);
	}

/** Undoable FA name change. <code>setFAName()</code> calls the <code>{@link EditorAction}</code>
  * constructor in the way that all changes will be undone correctly.
  * @param name The new name for the model.
  */
	public void setFAName( String name) {
		EditorAction ea = 
			new EditorAction( model, FSMEvent.createSetFSMNameEvent( model.getName()), FSMEvent.createSetFSMNameEvent(name));
		addUndoEditorAction( ea);
		model.setName( name);
	}

/** Undoable clear.
  */
	public void clear() {
		// The reset event captures the states before model.clear runs. Undo replays it to rebuild
		// them, then restores the start state; redo clears the model again.
		EditorAction ea = new EditorAction( model);
		ea.addUndoEvent( FSMEvent.createSetStartStateEvent( model.getStartState()));
		ea.addUndoEvent( FSMEvent.createResetModelEvent( model.getAllStates()));
		ea.addRedoEvent( FSMEvent.createClearAllEvent());
		model.clear();
		addUndoEditorAction( ea);
	}

/** Marks a single state, sends a MarkEvent to the view. */
	public void markState( FSMStateInterface state, Object mark) {
		Hashtable ht = new Hashtable();
		ht.put( state, mark);
		view.notify( FSMEvent.createMarkEvent( ht ) );
	}
	
	public void markTransition( FSMStateInterface from, FSMStateInterface to, Object mark) {
		Hashtable ht = new Hashtable();
		// The transition key is a two-element array of from and to.
		Object [] trans = {from, to };
		ht.put( trans, mark);
		view.notify( FSMEvent.createMarkEvent( ht ) );
	}
	
/** Applies the top undoEditorAction, calls for its <code>redoEditorAction</code>. */
	public void undo() {
		if ( !undoList.empty() ) {
			// The inverse is built from the peeked action before it is popped and replayed, so the
			// redo stack receives the swapped action.
			redoList.push( ((EditorAction) undoList.peek()).getRedoEditorAction() );
			((EditorAction) undoList.pop()).undo();
		}
	}
	
/** Applies the top redoEditorAction, calls for its <code>undoEditorAction</code>. */
	public void redo() {
		if ( !redoList.empty() ) {
			// Pushes straight onto the undo stack instead of through addUndoEditorAction, so the
			// remaining redo steps are kept.
			undoList.push( ((EditorAction) redoList.peek()).getRedoEditorAction() );
			((EditorAction) redoList.pop()).undo();
		}
	}
	
/** Adds an EditorAction to the undo list and clears the redo list. */
	public void addUndoEditorAction( EditorAction ea) {
		undoList.push( ea );
		// Any new edit discards the undone steps, because they no longer follow from the current
		// model.
		redoList.clear();
	}
	
/** @return true if there aren't any undo actions yet. */
	public boolean undoListEmpty() {
		return undoList.empty();
	}
	
/** @return true if there aren't any redo actions yet. */
	public boolean redoListEmpty() {
		return redoList.empty();
	}
}
