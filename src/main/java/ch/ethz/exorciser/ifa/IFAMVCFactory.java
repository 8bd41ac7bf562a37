/*
 * Builds the editor setup: an FAModel, an FSMView of it and an IFAFSMController joining them,
 * and points all three at another automaton on setModel.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.FSMControllerInterface;
import ch.ethz.exorciser.fsmgui.FSMModelInterface;
import ch.ethz.exorciser.fsmgui.FSMView;
import ch.ethz.exorciser.fsmgui.MVCFactory;

import java.awt.Frame;

import javax.swing.JComponent;

/**
 * retriever for the model, view and controller involved
 */
public class IFAMVCFactory implements MVCFactory {

    protected FSMModelInterface model;
    protected FSMView fascape;
    protected IFAFSMController controller;

    protected IFAMVCFactory() {
    }

    public IFAMVCFactory( Frame parent ) {
        this.model = new FAModel();
        this.fascape = new FSMView( this.model );
        this.controller = new IFAFSMController(
            this.model, this.fascape, parent );
    }

    public FSMModelInterface getModel() {
        return model;
    }

    public JComponent getView() {
        return fascape;
    }

    public FSMControllerInterface getController() {
        return controller;
    }

    public void setModel( FA fa ) {
        this.model = fa;
        fascape.setModel( fa );
        controller.setModel( fa );
    }
}
