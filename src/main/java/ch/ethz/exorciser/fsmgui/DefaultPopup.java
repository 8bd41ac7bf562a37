/*
 * Builds and handles the right-click menu of an editable FSM view. The menu items are created once
 * in the constructor, each with this object as its listener. getPopup puts them back into the
 * shared JPopupMenu on every call and refreshes their enabled and selected flags from the current
 * editor, model and view. A chosen item reaches actionPerformed, which matches its action command
 * against the item texts. It then forwards to the FSMEditorOperations for undoable edits, to the
 * model for copy and paste, or to the view and layouters for display changes, and setEditTarget
 * can swap the controller, editor operations and view later.
 */
package ch.ethz.exorciser.fsmgui;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Shared;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class DefaultPopup implements ActionListener {

	protected FSMEditorOperations editorOps;
	protected FSMControllerInterface controller;
	protected FSMView fsmView;
	/**
	 * Screen position of the click that opened the menu. getPopup stores it and the Add state
	 * action reads it later, because the action event itself carries no click position.
	 */
	protected int lastClickX, lastClickY;
	/**
	 * Scratch point reused by actionPerformed to receive the model coordinates of the last click,
	 * so no new object is made per call.
	 */
	private Point2D modCoords = new Point2D.Double();
	protected boolean EPSILONS;
	//public interface's items:
	protected JPopupMenu menu;
	/**
	 * Built once and reattached on each getPopup call; all share the one actionPerformed, which
	 * tells them apart only by their text.
	 */
	protected JMenuItem undoItem, redoItem, copyItem, pasteItem, addStateItem, clearItem;
	protected JMenuItem changeNameItem;
	protected JMenu layoutMenu;
	protected JMenuItem fitItem, organicItem, circleItem;
	protected JCheckBoxMenuItem alignItem;
	protected JMenu styleMenu;
	protected ButtonGroup styleGroup;
	protected JRadioButtonMenuItem style3D, styleContrast, styleDiode;
	/**
	 * Created on the first rename request, then kept and shown again on later requests.
	 */
	protected FANameDialog faNameDialog;
	protected Frame parent;
	
/** Creates a JDialog that allows changing the FSM's name.
  */
  public static class FANameDialog extends Dialog implements ActionListener {
  	
  	/**
  	 * Holds the name being edited; it is filled with the model's name when the dialog is
  	 * constructed and again each time the popup shows it.
  	 */
  	TextField t;
  	final DefaultPopup popup;
  	
	FANameDialog(DefaultPopup popup, Frame parent) {
		// Modal, so the setVisible call in DefaultPopup.actionPerformed blocks until the dialog is
		// disposed.
		super(parent, Messages.getString("FSM.popup.change_name"), true );
		
	    this.popup = popup;
	    // Closing the window disposes it without calling setFAName, so the name stays as it was.
	    this.addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			    dispose();
			}
	    });		
	    setLayout( new FlowLayout());
	    t = new TextField( 15 );
	    t.setText( popup.fsmView.getModel().getName());
	    add(t);
	    // Pressing Enter in the field and clicking OK both reach actionPerformed below, so either
	    // one commits the name.
	    t.addActionListener(this);
	    JButton ok = new JButton( Shared.OKAY);
	    add(ok);
	    ok.addActionListener(this);
	    pack();
	    // getLocationOnScreen needs the view to be showing. The dialog is centred over the view: a
	    // view at x 100 and 400 wide with a 200-wide dialog gives x = 100 + 200 - 100 = 200.
	    Point p = popup.fsmView.getLocationOnScreen();
	    setLocation(p.x+popup.fsmView.getWidth()/2-getWidth()/2, p.y+popup.fsmView.getHeight()/2-getHeight()/2);
	}

	public void actionPerformed(ActionEvent e) {
		// Goes through the editor operations rather than the model, so the rename lands on the
		// undo stack.
		popup.editorOps.setFAName( t.getText());
		
		dispose();
	}
  }
	
	/**
	 * Takes the editor operations and view from the controller; parent is used only as the owner
	 * of the rename dialog.
	 */
	public DefaultPopup(FSMControllerInterface controller, Frame parent) {
		this.controller = controller;
		this.editorOps = controller.getFSMEditorOperations();
		this.fsmView = controller.getView();
		this.parent = parent;
		
		menu = new JPopupMenu();
		undoItem = new JMenuItem( Shared.UNDO);
		undoItem.addActionListener(this);
		redoItem = new JMenuItem( Shared.REDO);
		redoItem.addActionListener(this);
		copyItem = new JMenuItem( Shared.COPY);
		copyItem.addActionListener(this);
		pasteItem = new JMenuItem( Shared.PASTE);
		pasteItem.addActionListener(this);
		addStateItem = new JMenuItem( Messages.getString("FSM.popup.add_state"));
		addStateItem.addActionListener(this);
		clearItem = new JMenuItem( Shared.DELETE);
		clearItem.addActionListener(this);
		changeNameItem = new JMenuItem( Messages.getString("FSM.popup.change_name"));
		changeNameItem.addActionListener( this);
		layoutMenu = new JMenu( Messages.getString("FSM.popup.layout"));
		fitItem = new JMenuItem( Messages.getString("FSM.popup.fit"));
		fitItem.addActionListener(this);
		organicItem = new JMenuItem( Messages.getString("FSM.popup.organic"));
		organicItem.addActionListener(this);
		circleItem = new JMenuItem( Messages.getString("FSM.popup.circle"));
		circleItem.addActionListener(this);
		alignItem = new JCheckBoxMenuItem( Messages.getString("FSM.popup.align_with_grid"));
		alignItem.addActionListener(this);
		styleMenu = new JMenu( Messages.getString("FSM.popup.style"));
		// Grouping makes selecting one style clear the others.
		styleGroup = new ButtonGroup();
		// The radio items use the renderer keys as their texts, so the same keys serve as action
		// commands and as arguments to chooseRenderer.
		style3D = new JRadioButtonMenuItem( Component3DRenderer.key);
		styleGroup.add( style3D);
		style3D.addActionListener(this);
		styleContrast = new JRadioButtonMenuItem( ComponentContrastRenderer.key);
		styleGroup.add( styleContrast);
		styleContrast.addActionListener(this);
		styleDiode = new JRadioButtonMenuItem( ComponentDiodeRenderer.key);
		styleGroup.add( styleDiode);
		styleDiode.addActionListener(this);
	}

	/**
	 * Retargets the popup without rebuilding the items; an existing rename dialog reaches fsmView
	 * and editorOps through this popup, so it uses the new target.
	 */
	public void setEditTarget(FSMControllerInterface controller) {
		this.controller   = controller;
		this.editorOps    = controller.getFSMEditorOperations();
		this.fsmView      = controller.getView();
	}
	
	public JPopupMenu getPopup( int x, int y) {
		lastClickX = x;
		lastClickY = y;
		
		// The menu is emptied and refilled each time so the flags are current. Undo and redo are
		// enabled only when the editor has steps on the matching list, and paste only when the
		// model reports pasteable content.
		menu.removeAll();
		menu.add( undoItem);
		undoItem.setEnabled( !editorOps.undoListEmpty());
		menu.add( redoItem);
		redoItem.setEnabled( !editorOps.redoListEmpty());
		menu.addSeparator();
		menu.add( copyItem);
		menu.add( pasteItem);
		pasteItem.setEnabled( controller.getModel().isPasteable());
		menu.addSeparator();
		menu.add( addStateItem);
		menu.add( clearItem);
		// The submenus are rebuilt too, so their check and radio marks match the view.
		menu.add( getLayoutMenu());
		menu.add( getStyleMenu());
		menu.add( changeNameItem);
		return menu;
	}
	
	protected JMenu getLayoutMenu() {
		layoutMenu.removeAll();
		layoutMenu.add( fitItem);
		layoutMenu.addSeparator();
		layoutMenu.add( organicItem);
		layoutMenu.add( circleItem);
		layoutMenu.addSeparator();
		layoutMenu.add( alignItem);
		// Brings the checkbox in line with the view's grid alignment before the menu is shown.
		alignItem.setState( fsmView.isGridAligned());
		return layoutMenu;
	}

	protected JMenu getStyleMenu() {
		styleMenu.removeAll();
		styleMenu.add( style3D);
		// Marks the radio item that matches the view's current renderer key; the ButtonGroup
		// clears the others.
		if (fsmView.getChosenRendererKey().equals( Component3DRenderer.key)) style3D.setSelected( true);
		styleMenu.add( styleContrast);
		if (fsmView.getChosenRendererKey().equals( ComponentContrastRenderer.key)) styleContrast.setSelected( true);
		styleMenu.add( styleDiode);
		if (fsmView.getChosenRendererKey().equals( ComponentDiodeRenderer.key)) styleDiode.setSelected( true);
		return styleMenu;
	}
	
	public void actionPerformed(ActionEvent e) {
		// Swing uses the item text as the action command when none is set, so dispatch depends on
		// every item text being distinct.
		String item = e.getActionCommand();
		if (Shared.UNDO.equals(item)) {
			editorOps.undo();
		} else if (Shared.REDO.equals(item)) {
			editorOps.redo();
		} else if (Shared.COPY.equals(item)) {
			controller.getModel().copy();
		} else if (Shared.PASTE.equals(item) && controller.getModel().isPasteable()) {
			controller.getModel().paste();
			// Refits the view after the paste.
			controller.getView().fit();
		}
		// A second, separate chain. Items handled by the first chain never match here, so at most
		// one branch of the two chains runs.
		if ( Messages.getString("FSM.popup.add_state").equals( item)) {
			// Converts the stored screen click into model coordinates, then asks the view for the
			// nearest unoccupied point; when the view returns null, no state is added.
			fsmView.getModelCoords( modCoords, lastClickX, lastClickY);
			double modX = modCoords.getX();
			double modY = modCoords.getY();
			Point p = fsmView.getNearestFreePoint( null, (int) modX, (int) modY);
			if (p!=null) controller.addState( p.x, p.y);
		} else if ( Shared.DELETE.equals( item)) {
			editorOps.clear();
		} else if ( Messages.getString("FSM.popup.fit").equals( item)) {
			fsmView.fit();
			fsmView.repaint();
		} else if ( Messages.getString("FSM.popup.align_with_grid").equals( item)) {
			// The checkbox has already toggled when the event fires, so its state is the new
			// setting. Turning alignment on also refits and repaints; turning it off only changes
			// the flag.
			if (((JCheckBoxMenuItem) e.getSource()).getState()) {
				fsmView.alignWithGrid( true);
				fsmView.fit();
				fsmView.repaint();
			} else {
				fsmView.alignWithGrid( false);
			}
		} else if ( Messages.getString("FSM.popup.organic").equals( item)) {
			// The layouter moves the states in the view; the fit and repaint that follow show the
			// new arrangement.
			OrganicLayouter.layout( fsmView);
			fsmView.fit();
			fsmView.repaint();
		} else if ( Messages.getString("FSM.popup.circle").equals( item)) {
			CircleLayouter.layout( fsmView);
			fsmView.fit();
			fsmView.repaint();
		} else if ( Messages.getString("FSM.popup.align_with_grid").equals( item)) {
			fsmView.alignWithGrid( true);
			fsmView.fit();
			fsmView.repaint();
		} else if ( Component3DRenderer.key.equals(item)) {
			fsmView.chooseRenderer( Component3DRenderer.key);
			fsmView.repaint();
		} else if ( ComponentContrastRenderer.key.equals(item)) {
			fsmView.chooseRenderer( ComponentContrastRenderer.key);
			fsmView.repaint();
		} else if ( ComponentDiodeRenderer.key.equals(item)) {
			fsmView.chooseRenderer( ComponentDiodeRenderer.key);
			fsmView.repaint();
		} else if ( Messages.getString("FSM.popup.change_name").equals( item)) {
			// Built lazily because the constructor reads the view's screen location, which needs
			// the view to be showing.
			if (faNameDialog==null) faNameDialog = new FANameDialog( this, parent);
			faNameDialog.t.setText( fsmView.getModel().getName());
			faNameDialog.setVisible( true);
		}
	}
}
