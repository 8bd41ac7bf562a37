/*
 * The contract between the FSM view, its popups and the editing logic. It hands out the mouse
 * listener, editor operations, view and model. It also takes the user's gestures, such as clicks
 * at screen positions, selections of states and transitions, and retargeted edges, and turns them
 * into model changes.
 */
package ch.ethz.exorciser.fsmgui;

import javax.swing.event.MouseInputListener;

public interface FSMControllerInterface {

	public MouseInputListener 		getMouseInputListener();
	
	public FSMEditorOperations 		getFSMEditorOperations();
	
	public FSMView 				getView();
	
	public FSMModelInterface 		getModel();
	
	public void changeFSM( int x, int y);
	
	public FSMStateInterface		 	addState( double x, double y);
	
	public boolean 				addTransitionAllowed( FSMStateInterface state);
	
	public void addTransition( Transition transition, int x, int y);
	
	public void changeState( FSMStateInterface state, int x, int y);
	
	public void selectState( State state);

	public void changeTransition( Transition transition, int x, int y);
	
	public void changeTransition( Transition transition, State oldState, State newState);

	public void selectTransition( Transition trans);
}
