/*
 * Translates mouse gestures on an FSMView into edits: moving states, drawing and re-targeting
 * transitions, panning, zooming and opening edit dialogs. It runs as a small state machine in
 * status: mousePressed hit-tests the view and picks a mode from the buttons and modifiers,
 * mouseDragged advances that mode while changing only the view, and mouseReleased commits the
 * result through the controller. Screen positions are converted to model coordinates through one
 * shared Point2D buffer before every hit-test. Model changes go through the controller, except the
 * final position of a moved state, which is written to the model directly.
 */
package ch.ethz.exorciser.fsmgui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.event.MouseInputListener;

public class FSMMouseInputListener implements MouseInputListener {
	int sampleCount = 0;
	
	/**
	 * Mode codes stored in status; they are only compared for equality, so their numeric order
	 * carries no meaning.
	 */
	protected static int ABOUT_TO_MOVE_STATE = 1;
	protected static int ABOUT_TO_ADD_TRANS = 2;
	protected static int READY_TO_ATTACH_NEW = 4;
	protected static int GRABBED_TRANSITION = 5;
	protected static int READY_TO_ATTACH_EXISTING = 3;
	protected static int TRANSLATE_PLANE = 6;
	protected static int ZOOM_PLANE = 7;
	protected static int JUST_LOOKING = 8;
	
	protected int status = JUST_LOOKING;
	
	/**
	 * The view state hit by the last press, and its model state in concernedState; both are reused
	 * by the drag and release handlers of the same gesture.
	 */
	protected State concernedFAState;
	protected FSMStateInterface concernedState;
	/**
	 * The transition whose head is being dragged, either grabbed at the press or created during
	 * the drag.
	 */
	protected Transition concernedTransHead;
	protected Transition concernedTransLabel;
	protected State highlightedState = null;
	/**
	 * Target the grabbed transition had before dragging, handed to controller.changeTransition on
	 * release so the model can move it.
	 */
	protected State formerToState = null;
	/**
	 * Copy of the dragged transition's label taken before any merge, used to undo merged labels
	 * when the pointer leaves a candidate target.
	 */
	protected TransitionLabel draggedFATLabel;
	
	protected int lastClickX;
	protected int lastClickY;
	protected double currdx;
	protected double currdy;
	protected double currScale;
	
	/**
	 * Filled in place by each getModelCoords call and read right after, so its values are only
	 * valid until the next conversion.
	 */
	private Point2D modCoords = new Point2D.Double();
	private FSMView fascape;
	private FSMControllerInterface controller;
	
	/**
	 * The view is taken from this first controller; setEditTarget later replaces only the
	 * controller, so the view stays the same.
	 */
	public FSMMouseInputListener(FSMControllerInterface ctrl) {
		this.controller = ctrl;
		this.fascape = controller.getView();
	}
	
	public void setEditTarget(FSMControllerInterface ctrl) {
		this.controller = ctrl;
	}
	
	/**
	 * Without a button held, movement only updates the state and transition highlights.
	 */
	public void mouseMoved(MouseEvent e){
		fascape.getModelCoords(modCoords,e.getX(),e.getY());
		double modX = modCoords.getX();
		double modY = modCoords.getY();
		highlight(modX,modY);
	}

	// Several actions are possible here according to the modifiers.
	// The right button, or the left button plus CTRL, opens the
	// configuration dialog of the transition, state or FSM under the mouse.
	// The middle button (or ALT), or the left button plus SHIFT, results in
	// zoom mode; a double click fits the view.
	// Otherwise a press on a transition selects (and grabs) it, a press on a
	// state border starts adding a transition, a press on a state center
	// starts moving it, a double click on an empty canvas position adds a
	// state and a single click there results in translation mode.
	public void mousePressed(MouseEvent e){
		// A release that attaches a new transition leaves status at READY_TO_ATTACH_NEW, so the
		// drag's view transition is removed here at the next press. Every press starts a new
		// gesture: a head pressed and released without a drag leaves GRABBED_TRANSITION, which a
		// press that sets no status of its own must not carry into its drag.
		if(status == READY_TO_ATTACH_NEW){
			fascape.removeTransition(concernedTransHead); // an additional one was added before
		}
		status = JUST_LOOKING;
		
		lastClickX = e.getX();
		lastClickY = e.getY();
		
		fascape.getModelCoords(modCoords,e.getX(),e.getY());
		double modX = modCoords.getX();
		double modY = modCoords.getY();
		
		highlight(modX,modY);

		// Hit-test order matters: a transition label is looked up first and a transition head only
		// when no label was hit, so at most one of the two is non-null.
		concernedFAState = fascape.getStateAt(modX,modY);
		concernedState = null;
		if(concernedFAState != null)
			concernedState = concernedFAState.model;
		concernedTransLabel = fascape.getTransitionLabelAt(modX,modY);
		fascape.toTop(concernedTransLabel);
		concernedTransHead = null;
		if(concernedTransLabel == null){
			concernedTransHead = fascape.getTransitionHeadAt(modX,modY);
			fascape.toTop(concernedTransHead);
		}
		
		int modif = e.getModifiers();
		// Button 3, or button 1 with CTRL, opens an edit dialog; the branch order gives precedence
		// label, then head, then state, then the FSM itself, and a head hit only selects the
		// transition without a dialog.
		if((modif & MouseEvent.BUTTON3_MASK) > 0 ||
		  ((modif & MouseEvent.BUTTON1_MASK) > 0) & ((modif & MouseEvent.CTRL_MASK) > 0)){ //retrieve user options
			// open input dialogs
			   if(concernedTransLabel != null){
				   fascape.selectTransition(concernedTransLabel);
				   controller.changeTransition(concernedTransLabel,e.getX(),e.getY());
			   }
			  else if(concernedTransHead != null){
				  fascape.selectTransition(concernedTransHead);
				  
			  }
			  else if (concernedState != null){
				  controller.changeState(concernedState, e.getX(), e.getY());
			   }
			   else if (concernedTransHead == null)
				   controller.changeFSM(e.getX(),e.getY());
			}
		else{
			 // Button 2, or button 1 with SHIFT, enters zoom: a double click fits the whole FSM, a
			 // single press fixes the reference point used by scale during the drag.
			 if((modif & MouseEvent.BUTTON2_MASK) > 0 ||
				((modif & MouseEvent.BUTTON1_MASK) > 0) & ((modif & MouseEvent.SHIFT_MASK) > 0)){
			   // zoom mode
				if(e.getClickCount() > 1){
					fascape.fit();
					fascape.repaint();
				}
				else{
					fascape.setScaleRef(e.getX(),e.getY());
					status = ZOOM_PLANE;
				}
			}
			else if(concernedTransHead != null || concernedTransLabel != null){
				fascape.selectTransition(concernedTransLabel);
				if(concernedTransHead != null)
				{
					fascape.selectTransition(concernedTransHead);
					status = GRABBED_TRANSITION;
				}
			}
			else if (concernedState != null){
			   //the suitable state is set as selected by selState for further
			   //processing (i.e. the mouse dragged and released events) and the new status is set	
				if(concernedFAState.isBorderHighlighted() && controller.addTransitionAllowed(concernedState)){
					status = ABOUT_TO_ADD_TRANS;
				}
				else if(concernedFAState.isCenterHighlighted()){
					controller.selectState(concernedFAState);
					fascape.grabState(concernedFAState, modX, modY);
					status = ABOUT_TO_MOVE_STATE;
				
				}
			}
			else{							// we are on an empty canvas
				// A double click places a new state at the nearest free point; status is set to
				// ABOUT_TO_MOVE_STATE so that continuing to drag moves it.
				if(e.getClickCount() > 1){
					Point p = fascape.getNearestFreePoint(null, (int)modX, (int)modY);
					if(p != null){
						concernedState = controller.addState(p.x,p.y);
						concernedFAState = fascape.getState(concernedState);	
						if( concernedFAState != null){
							highlight(modX,modY);
							fascape.repaint();
							status = ABOUT_TO_MOVE_STATE;
						}
					}
				}
				else{
					// Clearing the old selection before recording the translation reference means
					// a click on empty canvas both deselects and starts panning.
					State state = fascape.getSelectedState();
					if(state != null)
						fascape.selectState(state, false);
					fascape.selectState((State)null, true);
					fascape.setTranslationRef(e.getX(),e.getY());
					status = TRANSLATE_PLANE;
				}
			}
		}
	}
	
	// depending on the state the transition is caused to follow the mouse position
	// or the plane is translated or zoomed depending on the mouse key an modifiers
	public void mouseDragged(MouseEvent e){
		int modif = e.getModifiers();
		fascape.getModelCoords(modCoords,e.getX(),e.getY());
		double modX = modCoords.getX();
		double modY = modCoords.getY();
		
		// The button held during the drag chooses the branch; ZOOM_PLANE scales by the pointer's
		// vertical screen position relative to the reference set at the press.
		if((modif & MouseEvent.BUTTON2_MASK) > 0 ||
		   ((modif & MouseEvent.BUTTON1_MASK) > 0) & ((modif & MouseEvent.SHIFT_MASK) > 0)){	// (BUTTON2 or BUTTON1 + SHIFT) zoom
			if(status == ZOOM_PLANE){
				fascape.scale(e.getY());
				fascape.repaint();
			}
		}
		else if((modif & MouseEvent.BUTTON1_MASK) > 0){ // (BUTTON1) drag states, draw arrows, or translate plane
			// Clamp first, then reconvert, so states and arrows cannot be dragged beyond the
			// visible component.
			limitMousePos(e);
			fascape.getModelCoords(modCoords,e.getX(),e.getY());
			modX = modCoords.getX();
			modY = modCoords.getY();
			if(status == TRANSLATE_PLANE){
				fascape.translate(e.getX(),e.getY());
				fascape.repaint();
			}
			else if(status == ABOUT_TO_MOVE_STATE){
				fascape.moveState(concernedFAState,modX,modY);
			}
			else if(status == ABOUT_TO_ADD_TRANS) {  // we have to verify that we are on a different state
				// Nothing is created until the pointer leaves the origin state, so a press and
				// release on the border without leaving it adds no transition.
				if(concernedFAState != fascape.getStateAt(modX,modY)){	// the adding is done in corresponding mouse up event handler
					concernedTransHead = fascape.addTransition(concernedFAState);
					fascape.moveTransition(modX,modY,concernedTransHead);
					draggedFATLabel = concernedTransHead.label.copy();	// remember the original transition
					status = READY_TO_ATTACH_NEW;									// label to be able to merge
				}
			}
			else if(status == GRABBED_TRANSITION){
				// Runs only on the first drag event, since status then becomes
				// READY_TO_ATTACH_EXISTING, so formerToState and the label copy come from the
				// untouched transition.
				formerToState = concernedTransHead.to;	// remember the old target state
				fascape.moveTransition(modX,modY,concernedTransHead);
				draggedFATLabel = concernedTransHead.label.copy();
				status = READY_TO_ATTACH_EXISTING;
			}
			else if(status == READY_TO_ATTACH_EXISTING || status == READY_TO_ATTACH_NEW){
				// Over a new candidate target the transition is detached from its old target, its
				// label reset, merged with any existing transition between the same two states as
				// a preview, and attached; over its current target nothing changes; off any state
				// the head follows the pointer with the original label.
				State selState = fascape.getStateAt(modX, modY); // the new hypothetically target state
				if(selState != null){
					if(concernedTransHead.to != selState){
						if(concernedTransHead.to != null){
							concernedTransHead.to.removeInTransition(concernedTransHead);
							concernedTransHead.label.setFATLabel(draggedFATLabel); // reset to initial label
						}
		
						Transition alreadyThere = fascape.getTransition(concernedTransHead.from, selState);
						if(alreadyThere != null){
							concernedTransHead.label.addFATLabel(alreadyThere.label);
						}
						
						fascape.TOPOLOGY_CHANGED = true;
						
						concernedTransHead.setToState(selState);
						selState.addInTransition(concernedTransHead);
					}
				}
				else{
					concernedTransHead.label.setFATLabel(draggedFATLabel); // reset to initial label
					fascape.moveTransition(modX,modY,concernedTransHead);
				}
			}
			fascape.repaint();
		}
	}

	/**
	 * Commits whatever the current gesture prepared; statuses other than moving a state or
	 * attaching a transition need no work here.
	 */
	public void mouseReleased(MouseEvent e){
		limitMousePos(e);
		fascape.getModelCoords(modCoords,e.getX(),e.getY());
		double modX = modCoords.getX();
		double modY = modCoords.getY();
		highlight(modX,modY);
		// The model position is the pointer minus the grab offset stored at the press, moved to
		// the nearest free point; for example a pointer at (100, 80) with offset (10, 5) asks for
		// (90, 75). If no free point is found, the model position stays unchanged.
		if(status == ABOUT_TO_MOVE_STATE && concernedFAState != null){
			Point p = fascape.getNearestFreePoint(concernedFAState, (int)(modX-concernedFAState.getMouseRefX()),(int)(modY-concernedFAState.getMouseRefY()));
			if(p != null)
				concernedState.setPosition(p.x,p.y); //sets the actual model position
			
			concernedFAState.release();
			status = JUST_LOOKING;
		}
		// Dropping off any state removes the dragged transition from the view and reports null as
		// the new target to the controller.
		if(status == READY_TO_ATTACH_EXISTING || status == READY_TO_ATTACH_NEW){ /*concernedTransHead must exist*/
			State s = fascape.getStateAt(modX,modY);
			concernedFAState = s;
			if(s == null){
				fascape.removeTransition(concernedTransHead);
				controller.changeTransition(concernedTransHead,formerToState,null);
				status = JUST_LOOKING;
			}
			else if(status == READY_TO_ATTACH_EXISTING){
				fascape.removeTransition(concernedTransHead);
				concernedTransHead.label.setFATLabel(draggedFATLabel);
				controller.changeTransition(concernedTransHead,formerToState,s);
				status = JUST_LOOKING;
			}
			else if(s != null && status == READY_TO_ATTACH_NEW){
				// A non-empty label after the drag, as produced by merging with an existing
				// transition to this target, makes the controller receive the view's transition
				// between the two states instead of the dragged one; otherwise the new transition
				// gets its target set and is handed over.
				if(concernedTransHead.label.number() > 0){
					fascape.removeTransition(concernedTransHead);
					controller.addTransition(
							fascape.getTransition(concernedTransHead.from,concernedTransHead.to), 
							e.getX(), e.getY());
				}
				else{
					concernedTransHead.to = s;
					controller.addTransition(concernedTransHead,e.getX(),e.getY());
				}
			}
		}
	}

	public void mouseClicked(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

	/**
	 * Moves the event's point into the component bounds; for example x = -15 is shifted by 15 to
	 * 0, and x = width + 7 is shifted back by 7 to the width.
	 */
	protected void limitMousePos(MouseEvent e){
		if(e.getX() < 0)
			e.translatePoint(-e.getX(),0);
		if(e.getY() < 0)
			e.translatePoint(0,-e.getY());
		if(e.getX() > fascape.getWidth())
			e.translatePoint(fascape.getWidth() - e.getX(),0);
		if(e.getY() > fascape.getHeight())
			e.translatePoint(0,fascape.getHeight() - e.getY());
	}

	/**
	 * The model coordinates are truncated to int for the hit-tests. A repaint happens only when
	 * onMouseOver reports a change on the hovered state; earlier highlights are cleared whenever
	 * the hovered state changes or the pointer leaves all states. Transition highlights are always
	 * cleared before marking the one under the pointer.
	 */
	protected void highlight(double x , double y){
		State selState = fascape.getStateAt((int)x,(int)y);
    	if(selState != null){
    		if(highlightedState != selState){
    			fascape.dehighlightStates();
    		}
    		if(fascape.onMouseOver(selState, (int) x, (int) y)){
    			fascape.repaint();
    		}
    		highlightedState = selState;
    	}
    	else{
    		if(highlightedState != null){
    			fascape.dehighlightStates();
    			highlightedState = null;
    		}
    	}
    	Transition selTrans = fascape.getTransitionAt((int)x, (int)y);
    	
    	if(selTrans != null){
    		fascape.dehighlightTransitions();
    		selTrans.setHighlighted(true);
    	}
    	else{
    		fascape.dehighlightTransitions();
    	}
	}
}
