/*
 * The editor's controller: it wires the editing mouse listener, the editor operations and the
 * popups to one model and view, and turns the listener's gestures into undoable edits.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Shared;
import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.BinaryCharTransitionPopup;
import ch.ethz.exorciser.fsmgui.FSMControllerInterface;
import ch.ethz.exorciser.fsmgui.FSMEditorOperations;
import ch.ethz.exorciser.fsmgui.FSMModelInterface;
import ch.ethz.exorciser.fsmgui.FSMMouseInputListener;
import ch.ethz.exorciser.fsmgui.FSMStateInterface;
import ch.ethz.exorciser.fsmgui.FSMView;
import ch.ethz.exorciser.fsmgui.StatePopup;
import ch.ethz.exorciser.fsmgui.Transition;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputListener;

public class IFAFSMController implements FSMControllerInterface, ActionListener {

    protected FSMModelInterface model;
    protected FSMView fsmView;
    public FSMEditorOperations editorOps;
    protected FSMMouseInputListener mouseListener;
    protected StatePopup statePopup;
    protected IFADefaultPopup defaultPopup;
    /**
     * The transition whose inputs the input popup edits; the popup's items are told apart by
     * their text, one symbol each, or Shared.DELETE.
     */
    protected Transition inputTransition;

    protected IFAFSMController() {
    }

    public IFAFSMController( FSMModelInterface model,
		FSMView fsmView, Frame parent ) {
        this.model = model;
        this.fsmView = fsmView;
        this.editorOps = new FSMEditorOperations( model, fsmView );
        this.mouseListener = new FSMMouseInputListener( this );
        // Drag events arrive only through the motion listener.
        fsmView.addMouseListener( this.mouseListener );
        fsmView.addMouseMotionListener( this.mouseListener );
        this.statePopup = new StatePopup( this, parent );
    }

    protected void createDefaultPopup(
            IFACompleteEditor ifaCmplEd, Frame parent ) {
        this.defaultPopup = new IFADefaultPopup( ifaCmplEd, parent );
    }

    /**
     * Points this controller and its editor operations at another model; the view, the mouse
     * listener and the popups keep reaching it through this controller.
     */
    public void setModel( FSMModelInterface model ) {
        this.model = model;
        editorOps.setModel( model );
    }

    public MouseInputListener getMouseInputListener() {
        return mouseListener;
    }

    public FSMEditorOperations getFSMEditorOperations() {
        return editorOps;
    }

    public FSMView getView() {
        return fsmView;
    }

    public FSMModelInterface getModel() {
        return model;
    }

    public void changeFSM( int x, int y ) {
        defaultPopup.getPopup( x, y ).show( fsmView, x, y );
    }

    /**
     * Adds a state labelled with the smallest free "q" number; the first state becomes the start
     * state.
     */
    public FSMStateInterface addState( double x, double y ) {
        State s = new State( fsmView.smallestFreeQLabel(), x, y );
        if (model.getStartState() == null)
            editorOps.addStartState( s );
        else
            editorOps.addState( s );
        return s;
    }

    public boolean addTransitionAllowed( FSMStateInterface state ) {
        return true;
    }

    public void addTransition( Transition transition, int x, int y ) {
        changeTransition( transition, x, y );
    }

    /**
     * Asks for the inputs of the transition: the binary popup where the alphabet has two symbols
     * besides epsilon, else one check item a symbol.
     */
    public void changeTransition( Transition transition, int x, int y ) {
        if (transition == null) return;
        JPopupMenu popup;
        if (model.getAlphabet().isDualAlphabeh())
            popup = new BinaryCharTransitionPopup( this ).getPopup( transition );
        else
            popup = getInputPopup( transition );
        popup.show( fsmView, x, y );
    }

    public void changeTransition( Transition transition,
            ch.ethz.exorciser.fsmgui.State oldState, ch.ethz.exorciser.fsmgui.State newState ) {
        editorOps.changeTransition( transition, oldState, newState );
    }

    public void changeState( FSMStateInterface state, int x, int y ) {
        statePopup.getPopup( state ).show( fsmView, x, y );
    }

    public void selectState( ch.ethz.exorciser.fsmgui.State state ) {
        fsmView.selectState( state, true );
    }

    public void selectTransition( Transition trans ) {
        fsmView.selectTransition( trans );
    }

    protected JPopupMenu getInputPopup( Transition transition ) {
        inputTransition = transition;
        JPopupMenu menu = new JPopupMenu();
        // Epsilon is offered only between different states, as in the binary popup.
        Iterator iter = model.getAlphabet().iterator();
        while (iter.hasNext()) {
            Character c = (Character)iter.next();
            if (Alphabet.EPSILON.equals( c ) && transition.from == transition.to) continue;
            JCheckBoxMenuItem item = new JCheckBoxMenuItem( c.toString() );
            item.setState( transition.label.getInputs().contains( c ) );
            item.addActionListener( this );
            menu.add( item );
        }
        if (transition.label.number() > 0) {
            menu.addSeparator();
            JMenuItem item = new JMenuItem( Shared.DELETE );
            item.addActionListener( this );
            menu.add( item );
        }
        return menu;
    }

    /**
     * Toggles the chosen symbol in the inputs of the input popup's transition; Delete removes
     * them all.
     */
    public void actionPerformed( ActionEvent e ) {
        String item = e.getActionCommand();
        List inputs = new ArrayList( inputTransition.label.getInputs() );
        if (Shared.DELETE == item) {
            inputs.clear();
        } else {
            Character c = Character.valueOf( item.charAt( 0 ) );
            if (!inputs.remove( c )) inputs.add( c );
        }
        editorOps.setTransitionInput( inputTransition, inputs.toArray() );
    }
}
