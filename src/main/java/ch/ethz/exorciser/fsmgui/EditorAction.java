/*
 * Holds one undoable step as two event lists over a model: undo events that reverse the step and
 * redo events that repeat it. FSMEditorOperations builds one instance per edit and pushes it on
 * its undo stack. To undo, it first calls getRedoEditorAction, which swaps the two lists, and then
 * calls undo to replay the undo events against the model. The swapped action's undo list is the
 * original redo list, so calling undo on it performs a redo, and the same swap works back again.
 */
package ch.ethz.exorciser.fsmgui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Creates an EditorAction object. There are several variants, in order to support a nicer usability.
	* These constructors serve merely to provide a convenient way to <code>
{@link #addUndoEvent(FSMEvent) addUndoEvent(),} {@link #addRedoEvent(FSMEvent) addRedoEvent(),}</code>
	* and <code>{@link #undo() undo()}.</code>
	* <p>Those General changes done to model by standard {@link FSMEditorOperations FSMEditorOperations} are fully undoable by adding nothing
	* but the {@link FSMEvent FSMEvent}s and {@link FSMModelInterface FSMModelInterface} to operate on, creating an
	* EditorAction object with the first constructor ( top ) and finally adding it to the undoList of 
	* the affected {@link FSMEditorOperations FSMEditorOperations} Object.</p>
	*/
public class EditorAction {

	FSMModelInterface model;
	/**
	 * Undo events are kept in replay order, newest first; redo events are kept in recording order.
	 */
	List undo = new ArrayList();
	List redo = new ArrayList();

/** Creates a EditorAction object for your changes. */

	public EditorAction( FSMModelInterface model) {
		this.model = model;
	}
	
/** Creates a EditorAction object for your changes. Use this constructor to add the undo and the redo event here.*/

	public EditorAction( FSMModelInterface model, FSMEvent undo, FSMEvent redo) {
		this.model = model;
		this.undo.add( undo);
		this.redo.add( redo);
	}

/** Adds an undoEvent ( a new one will be created by the undo() method, we're talking about actions in the model, not actions in this EditorAction ). */

	public void addUndoEvent( FSMEvent event) {
		// Inserting at the front makes undo replay events in the reverse order of their recording,
		// the way changes must be taken back.
		undo.add( 0, event);
	}

/** Adds an redoEvent. */

	public void addRedoEvent( FSMEvent event) {
		redo.add( event);
	}

/** This method should only be called by the undo() method. */

	public EditorAction getRedoEditorAction() {
		// The new action shares the two list objects rather than copying them, so later additions
		// to either list affect both actions.
		EditorAction mc = new EditorAction( model);
		mc.undo = redo;
		mc.redo = undo;
		return mc;
	}
	
/** Undoes the change. Please note, that this changes will not be really undone. The opposite change will be applied instead. */

	public void undo() {
		FSMEvent event;
		// Events are applied strictly in list order and dispatched on their numeric id; an id
		// without a case, such as STATE_POS_CHANGED, is skipped silently.
		for (int i=0; i<undo.size(); i++) {
			event = (FSMEvent) undo.get( i);
			switch (event.getId()) {
			case FSMEvent.STATE_ADDED: // add state
				model.addState( event.getState());
				break;
			case FSMEvent.STATE_DELETED: // delete state
				model.removeState( event.getState());
				break;
			case FSMEvent.STATE_MODE_CHANGED: // set accepting
				event.getState().setAccepting( event.isAccepting());
				break;
			case FSMEvent.START_STATE_CHANGED: // set start state
				model.setStartState( event.getState());
				break;
			case FSMEvent.STATE_LABEL_CHANGED: // set state label
				event.getState().setLabel( event.getStateLabel());
				break;
			case FSMEvent.TRANSITION_ADDED: // add transition
				event.getFromState().addTransition( event.getInput(), event.getToState());
				break;
			case FSMEvent.TRANSITION_DELETED: // delete transition
				event.getFromState().removeTransition( event.getInput(), event.getToState());
				break;
			case FSMEvent.CLEAR_ALL: // clear all
				model.clear();
				break;
			case FSMEvent.RESET_MODEL: // reset the model to the stored states and their transitions
				model.clear();
				// All states are added back first, so every transition target exists before the
				// listeners hear of the transitions in the second pass. The transitions are read
				// from the stored state objects and only announced, not added again.
				Iterator states = event.getStateSet().iterator();
				FSMStateInterface s;
				while (states!=null && states.hasNext()) {
					s = ((FSMStateInterface) states.next());
					model.addState( s);
				}
				states = event.getStateSet().iterator();
				Iterator inputs;
				while (states!=null && states.hasNext()) {
					s = ((FSMStateInterface)states.next());
					inputs = s.getInputs().iterator();
					while (inputs.hasNext()) {
						Character input = (Character)inputs.next();
						Iterator nextStates = s.getNextStateSet( input).iterator();
						while (nextStates.hasNext()) {
							FSMStateInterface next = (FSMStateInterface) nextStates.next();
							model.notifyFSMModelListeners( FSMEvent.createAddTransitionEvent( s, next, input));
						}
					}
				}
				break;
			case FSMEvent.ALPHABET_CHANGED: // set alphabet
				model.setAlphabet( event.getAlphabet());
				break;
			case FSMEvent.FSM_NAME_CHANGED: // set FSM name
				model.setName( event.getFSMName());
				break;
			// These two ids are passed on to the model's listeners unchanged instead of changing
			// the model.
			case FSMEvent.MARK:
			case FSMEvent.UNMARK_ALL:
				model.notifyFSMModelListeners( event);
				break;
			}
		}
	}
}
