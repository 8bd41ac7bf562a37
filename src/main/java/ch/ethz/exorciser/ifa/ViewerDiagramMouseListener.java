/*
 * Turns mouse gestures on the diagram into view changes: zooming, panning, fitting and dragging
 * states. mousePressed picks the gesture from the buttons and modifiers and stores it in the
 * inherited status field. mouseDragged acts on that status, and mouseReleased finishes a state
 * move by writing the position to the model. The view is taken from the controller once, in the
 * constructor.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.FSMControllerInterface;
import ch.ethz.exorciser.fsmgui.FSMMouseInputListener;
import ch.ethz.exorciser.fsmgui.FSMView;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * class that listens to mouse events in the diagram view
 */
public class ViewerDiagramMouseListener extends FSMMouseInputListener {
    private FSMView fascape;
    private FSMControllerInterface controller;

    private Point2D modCoords = new Point2D.Double();

    public ViewerDiagramMouseListener( FSMControllerInterface ctrl ) {
        super( ctrl );

        this.controller = ctrl;
        this.fascape = ctrl.getView();
    }

    public void setEditTarget( FSMControllerInterface ctrl ) {
        this.controller = ctrl;
    }

	int sampleCount = 0;
	public void mousePressed(MouseEvent e) {
		lastClickX = e.getX();
		lastClickY = e.getY();

        fascape.getModelCoords(modCoords, e.getX(), e.getY());
        double modX = modCoords.getX();
        double modY = modCoords.getY();
        // The hit test runs in model coordinates. concernedState is the model state behind the
        // view's state, or null when the click is on empty space.
        concernedFAState = fascape.getStateAt(modX, modY);
		concernedState = null;
		if (concernedFAState != null)
			concernedState = concernedFAState.model;

		int modif = e.getModifiers();
		// button 3
		if (((modif & InputEvent.BUTTON3_MASK) > 0) ||
		// (button 1 + ctrl)
			((modif & InputEvent.BUTTON1_MASK) > 0 &&
				(modif & InputEvent.CTRL_MASK) > 0)) {
			if (concernedState == null) {
				controller.changeFSM(e.getX(),e.getY());
			}
		}
		// button 2
		else if (((modif & InputEvent.BUTTON2_MASK) > 0) ||
				// button 1 + shift
				((modif & InputEvent.BUTTON1_MASK) > 0 &&
					(modif & InputEvent.SHIFT_MASK) > 0)
			) {
			// A double click fits the whole diagram. A single click records the zoom reference so
			// that dragging can scale.
			if (e.getClickCount() > 1) {
				fascape.fit();
				fascape.repaint();
			} else {
				fascape.setScaleRef(e.getX(), e.getY());
				status = ZOOM_PLANE;
			}
		} else {
			// A plain left click on a state selects it and starts a move; anywhere else it starts
			// panning from this point.
			if (concernedState != null) {
			    // the click was at a state

				controller.selectState(concernedFAState);
				fascape.grabState(concernedFAState, modX, modY);
				status = ABOUT_TO_MOVE_STATE;
			}
			else {// the click was outside all states
				fascape.setTranslationRef(e.getX(), e.getY());
				status = TRANSLATE_PLANE;
			}
		}
    }

	public void mouseDragged(MouseEvent e) {
		int modif;
        fascape.getModelCoords(modCoords, e.getX(), e.getY());
        double modX = modCoords.getX();
        double modY = modCoords.getY();

		modif = e.getModifiers();
		// button 2 or
		// button 1 + shift
		if (((modif & InputEvent.BUTTON2_MASK) > 0) ||
			((modif & InputEvent.BUTTON1_MASK) > 0 &&
				(modif & InputEvent.SHIFT_MASK) > 0)) {
			if (status == ZOOM_PLANE) {
				fascape.scale(e.getY());
				fascape.repaint();
			}
		// button 1
		} else if ((modif & InputEvent.BUTTON1_MASK) > 0) {
			// Model coordinates are computed again after limitMousePos, so the move uses whatever
			// position it leaves in the event.
			limitMousePos(e);
			fascape.getModelCoords(modCoords, e.getX(), e.getY());
			modX = modCoords.getX();
			modY = modCoords.getY();
			if (status == TRANSLATE_PLANE) {
			    fascape.translate(e.getX(), e.getY());
				fascape.repaint();
			} else if (status == ABOUT_TO_MOVE_STATE) {
			    // This class writes the model position only on release; during the drag the state
			    // is moved through the view.
			    fascape.moveState(concernedFAState, modX, modY);
			}
			fascape.repaint();
		}
	}

    public void mouseMoved(MouseEvent e) {}

	public void mouseClicked(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {
		limitMousePos(e);
		fascape.getModelCoords(modCoords, e.getX(), e.getY());
		double modX = modCoords.getX();
		double modY = modCoords.getY();
		if (status == ABOUT_TO_MOVE_STATE) {
			// The grab offset is subtracted from the pointer before asking for the nearest free
			// point. If no free point is found the model position stays unchanged; otherwise
			// setPosition sends a move event.
			Point p = fascape.getNearestFreePoint(concernedFAState,
                (int) (modX - concernedFAState.getMouseRefX()),
                (int) (modY - concernedFAState.getMouseRefY()));
			if (p != null) {
				concernedState.setPosition(p.x, p.y); // notify
			}
			concernedFAState.release();
			status = JUST_LOOKING;
		}
	}

	public void mouseEntered(MouseEvent e) {}

    public void mouseExited(MouseEvent e) {}
}
