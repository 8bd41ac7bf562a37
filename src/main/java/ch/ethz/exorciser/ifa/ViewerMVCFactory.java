/*
 * Builds the viewer setup: an FAModel using the alphabet from create01eAlphabet, an FSMView of
 * that model, and a ViewerFSMController joining them.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.FSMView;

import java.awt.Frame;

/**
 * retriever for the model, view and controller involved
 */
public class ViewerMVCFactory extends IFAMVCFactory {

    public ViewerMVCFactory( Frame parent ) {
        this.model = new FAModel();
        this.model.setAlphabet( Alphabet.create01eAlphabet() );
        this.fascape = new FSMView( this.model );
        this.controller = new ViewerFSMController(
            this.model, this.fascape, parent );
    }
}
