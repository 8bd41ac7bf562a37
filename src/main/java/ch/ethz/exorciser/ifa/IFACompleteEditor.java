/*
 * A Swing panel that edits one automaton through three views on a shared model: a transition
 * matrix, a state diagram from the MVC factory, and an input tracker along the bottom. The center
 * holds the matrix, the diagram or both in a split pane, and each show method sets its own flag
 * and clears the other two; the tracker is added or removed on its own. setFA swaps the model
 * inside the factory and points the matrix and tracker at the new one.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.fsmgui.FSMControllerInterface;
import ch.ethz.exorciser.fsmgui.FSMEditorOperations;
import ch.ethz.exorciser.fsmgui.FSMEvent;
import ch.ethz.exorciser.fsmgui.FSMModelInterface;
import ch.ethz.exorciser.fsmgui.FSMView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class IFACompleteEditor extends JPanel implements MouseMotionListener {

	public static int SHOW_INPUTTRACKER = 0x01;
	public static int SHOW_MATRIX = 0x02;
	public static int SHOW_DIAGRAM = 0x04;
	public static int SHOW_BOTH = SHOW_MATRIX | SHOW_DIAGRAM;
	public static int VIEWER = 0x08;
	public static int ALPHABET_EDITABLE = 0x10;

	InputTrackPanel inputTracker;
	boolean inputTrackerShowing;
	MatrixPanel matrixPanel;
	boolean matrixShowing;
	FSMView fascape;
	boolean diagramShowing;
	JSplitPane matrixDiagramSplit;
	boolean matrixAndDiagramShowing;
	boolean alphabetEditable = true;
	IFAMVCFactory mvcFactory;
	FSMModelInterface model;

	public IFACompleteEditor() {
		this(SHOW_DIAGRAM);
	}

	public IFACompleteEditor(int show) {
		// Without a screen (tests) there is no owner frame; the dialogs then get Swing's shared owner.
		Frame frame = GraphicsEnvironment.isHeadless() ? null : new Frame();
		setLayout(new BorderLayout());
		// Any value with the VIEWER bit builds the viewer factory and viewer matrix panel.
		if ((show & VIEWER) > 0) {
			   mvcFactory = new ViewerMVCFactory(frame);
			   matrixPanel = new ViewerMatrixPanel(this);
		} else {
			   mvcFactory = new IFAMVCFactory(frame);
			   matrixPanel = new MatrixPanel(this);
		}

		// Mouse moves over the diagram reach mouseMoved below, which may refresh the tracker.
		fascape = (FSMView)mvcFactory.getView();
		fascape.addMouseMotionListener(this);

		// The factory's controller must be an IFAFSMController, because the popup is created
		// through that type.
		model = mvcFactory.getModel();

		((IFAFSMController)mvcFactory.getController()).createDefaultPopup(this, frame);

		inputTracker = new InputTrackPanel(this, InputTrackPanel.SMALL, 20);

		matrixPanel.setPreferredSize(new Dimension(100, 100));

		// This first split lasts only until another view is shown: adding matrixPanel or fascape
		// straight to this panel takes them out of it, which is why showMatrixAndDiagram builds a
		// new one.
		matrixDiagramSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, matrixPanel, fascape);
		matrixDiagramSplit.setDividerLocation (0.5);
		matrixDiagramSplit.setDividerSize(6);
		matrixDiagramSplit.setForeground(Color.white);
		matrixDiagramSplit.setBackground(Color.white);


		// The view choice compares the whole value, not single bits: 0x01 adds the tracker with
		// the diagram, while SHOW_MATRIX | VIEWER (0x0A) matches no case and falls to the diagram.
		if (show == SHOW_INPUTTRACKER) {
			showInputTracker(true);
		}
		
		if (show == SHOW_BOTH) {
			showMatrixAndDiagram();
		} else if (show == SHOW_MATRIX) {
			showMatrix();
		} else if (show == SHOW_DIAGRAM) {
			showDiagram();
		} else {
			showDiagram();
		}
	
	}

	public void setMyBackground(Color c) {
		fascape.setMyBackground(c);
		matrixPanel.setBackground(c);
		inputTracker.setMyBackground(c);
	}
	
	public FSMModelInterface getModel() {
		return mvcFactory.getModel();
	}

	public FSMControllerInterface getController() {
		return mvcFactory.getController();
	}

	public FSMEditorOperations getFSMEditorOperations() {
		return mvcFactory.getController().getFSMEditorOperations();
	}
	
	/**
	 * Returns at once for null or the model already in use. The matrix gets the factory's
	 * controller and the tracker the factory's model, both read after setModel, and each then
	 * receives a set-alphabet event so it reacts as to an alphabet change.
	 */
	public void setFA(FA fa) {
		if (fa == null || fa == model) return;
		model = fa;
		mvcFactory.setModel(fa);
		matrixPanel.setEditTarget((IFAFSMController)getController());
		inputTracker.setEditTarget(getModel());
		matrixPanel.notify(FSMEvent.createSetAlphabetEvent(null));
		inputTracker.notify(FSMEvent.createSetAlphabetEvent(null));
	}

	public FA getFA() {
		return (FA)mvcFactory.getModel();
	}
		
	public void mouseDragged(MouseEvent e) {
		// nothing to do
	}
		
	/**
	 * While the matrix has marked cells, each mouse move over the diagram reruns the tracker's
	 * caret update.
	 */
	public void mouseMoved(MouseEvent e) {
		if (matrixPanel.anyCellsMarked()) inputTracker.caretUpdate(null);
	}

	void activateInputTracker() {
		inputTracker.caretUpdate(null);
	}
	
	/**
	 * Clears every mark through the model's listeners, then validates the parent when there is one
	 * so the layout change reaches the enclosing container, and repaints.
	 */
	private void validateAll() {	
		model.notifyFSMModelListeners(FSMEvent.createUnMarkAllEvent());
		if (getParent() != null) {
			getParent().validate();
		} else {
			validate();
		}
		repaint();
	}
	
	/**
	 * No-op when unchanged; showing it clears any old input. The tracker marks the states after
	 * validateAll has cleared all marks.
	 */
	public void showInputTracker(boolean show) {
		if (show == inputTrackerShowing) return;
		inputTrackerShowing = show;
		if (show) {
			inputTracker.input.setText("");
			add(inputTracker, BorderLayout.SOUTH);
		} else {
			remove(inputTracker);
		}
		validateAll();
		if (show) inputTracker.caretUpdate(null);
	}

	public boolean isInputTrackerShowing() {
		return inputTrackerShowing;
	}
	
	/**
	 * Returns early if already showing; remove does nothing for a component not in this panel, so
	 * the same removals work whichever view came before.
	 */
	public void showMatrix() {
		if (matrixShowing) return;	
		matrixShowing = true;
		diagramShowing = false;
		matrixAndDiagramShowing = false;
		remove(fascape);
		remove(matrixDiagramSplit);
		add(matrixPanel, BorderLayout.CENTER);
		validateAll();
	}

	public boolean isMatrixShowing() {
		return matrixShowing;
	}
	
	public void showDiagram() {
		if (diagramShowing) return;
		diagramShowing = true;
		matrixShowing = false;
		matrixAndDiagramShowing = false;
		remove(matrixPanel);
		remove(matrixDiagramSplit);
		add(fascape, BorderLayout.CENTER);
		validateAll();
	}
	
	public boolean isDiagramShowing() {
		return diagramShowing;
	}

	public void showMatrixAndDiagram() {
		if (matrixAndDiagramShowing) return;
		matrixAndDiagramShowing = true;
		diagramShowing = false;
		matrixShowing = false;
		remove(fascape);
		remove(matrixPanel);
		// A new split every time, because showMatrix or showDiagram may have taken its components
		// out of the previous one.
		matrixDiagramSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, matrixPanel, fascape);
		matrixDiagramSplit.setDividerLocation (0.5);
		matrixDiagramSplit.setDividerSize(6);
		matrixDiagramSplit.setForeground(Color.white);
		matrixDiagramSplit.setBackground(Color.white);
		add(matrixDiagramSplit, BorderLayout.CENTER);
		validateAll();
		// The proportional location uses the current size, so it is set again once the split is
		// laid out.
		matrixDiagramSplit.setDividerLocation(0.5); 
		matrixDiagramSplit.validate();
	}

	public boolean isMatrixAndDiagramShowing() {
		return matrixAndDiagramShowing;
	}
	
}
