/*
 * Wires the viewer's controller from the model, the view, the editor operations, the viewer mouse
 * listener and a state popup, and makes its default popup the viewer variant.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.FSMEditorOperations;
import ch.ethz.exorciser.fsmgui.FSMModelInterface;
import ch.ethz.exorciser.fsmgui.FSMView;
import ch.ethz.exorciser.fsmgui.StatePopup;

import java.awt.Frame;

public class ViewerFSMController extends IFAFSMController {

    public ViewerFSMController( FSMModelInterface model, 
		FSMView fsmView, Frame parent ) {
        this.model = model;
        this.fsmView = fsmView;
		this.editorOps = new FSMEditorOperations(
            model, fsmView );
        this.mouseListener =
            new ViewerDiagramMouseListener( this );
        // The listener is registered twice because drag events arrive only through the motion
        // listener.
        fsmView.addMouseListener( this.mouseListener );
        fsmView.addMouseMotionListener( this.mouseListener );
        this.statePopup = new StatePopup( this, parent );
    }

    protected void createDefaultPopup(
            IFACompleteEditor ifaCmplEd, Frame parent ) {
        this.defaultPopup =
            new ViewerDefaultPopup(ifaCmplEd, parent);
    }
}
