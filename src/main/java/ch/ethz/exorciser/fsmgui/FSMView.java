/*
 * Displays a finite-state-machine model in a Swing panel and keeps a view copy of it: each model
 * state gets a view State, kept in stateMap and the ordered states list, and each group of inputs
 * between one pair of states becomes one Transition. The panel is registered as a model listener,
 * so notify turns each FSMEvent into an add, delete, move, relabel or mark of the view objects,
 * and each of these ends in updateView. Painting, hit tests and shape sizes go to the chosen
 * ComponentRenderer, while zoom and pan live in a ZoomNDragablePane. State placement searches
 * outward for a spot no closer than minStateDist to any other centre, using precomputed distance
 * and cos/sin tables that the constructor must fill before the first model is adopted. updateView
 * sets TOPOLOGY_CHANGED and notify sets REPAINT_SOPHISTICATED; drawAll clears both once it has
 * painted.
 */
package ch.ethz.exorciser.fsmgui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

public class FSMView extends JPanel implements FSMModelListener {
	private final boolean PAULI_PRINCIPLE = true;
	
	/**
	 * LIVE_UPDATE gates repaint in updateView; FIT_OWED asks drawAll to retry fitSilently after a
	 * fit produced a zero scale; FIT_INTO_GRID makes getNearestFreePoint snap positions to
	 * gridWidth.
	 */
	private boolean LIVE_UPDATE = true,
					FIT_OWED = false,
					FIT_INTO_GRID = false;
	
	/**
	 * TOPOLOGY_CHANGED is set by updateView(true) and chooseRenderer, forced on for the first
	 * paint, and cleared at the end of each drawAll; REPAINT_SOPHISTICATED_ALWAYS re-arms
	 * REPAINT_SOPHISTICATED on every paint and is switched by notify as the transition count
	 * crosses repaintSophisticatedTransLabelLimit.
	 */
	public boolean TOPOLOGY_CHANGED = true,
				   DRAWN_FIRST_TIME = false,
				   REPAINT_SOPHISTICATED = true,
				   REPAINT_SOPHISTICATED_ALWAYS = true;
	
	// above this number of transitions, labels are no longer repainted sophisticatedly on every repaint
	int repaintSophisticatedTransLabelLimit = 12;
	
	private FSMModelInterface
		model;

	/**
	 * Paint order and hit-test order: states later in the list are drawn over earlier ones, and
	 * getStateAt returns the last match.
	 */
	public List
		states = new ArrayList();
	/**
	 * Maps each model FSMStateInterface to its view State; every add and delete updates it
	 * together with states.
	 */
	private Hashtable
		stateMap = new Hashtable();
	/**
	 * Order is draw order; toTop moves a transition to the end so it is drawn last and wins hit
	 * tests.
	 */
	private List
		transitions = new ArrayList();

	private State selectedState = null;
	private Transition selectedTransition = null;
	
	private ComponentRenderer componentRenderer;
	private Hashtable renderers = new Hashtable();
	/**
	 * A second registration under the same key replaces the first renderer.
	 */
	public void registerRenderer(String key, ComponentRenderer renderer) {
		this.renderers.put(key, renderer);
	}
	/**
	 * The key must already be registered, because the chosen renderer's state diameter is read
	 * straight away.
	 */
	public void chooseRenderer(String key) {
		this.componentRenderer = (ComponentRenderer) this.renderers.get(key);
		// radDist depends on the state radius, so it is rebuilt for the new renderer; the fonts
		// are cleared for every state in the loop below.
		this.radDist = fillDistArray((int) componentRenderer.getStateDiameter(0) / 2 + labelToStateDist, this.radDist);
		for (int i = 0; i < states.size(); i++) {
			((State)states.get(i)).setFont(null);
		}
		TOPOLOGY_CHANGED = true;
	}
	public String getChosenRendererKey() {
		return componentRenderer.getKey();
	}
	public ComponentRenderer getRenderer(String key) {
		// Hashtable.get throws on a null key, so a null key returns null without a lookup.
		if (key != null)
			return (ComponentRenderer) this.renderers.get(key);
		else
			return null;
	}
	
	
	private List fsmViewListeners = new ArrayList();
	/**
	 * Adds a FSMViewListener to this FSMView.
	 * The listener will be notified iff a State is selected.
	 *
	 * @param fl the FSMViewListener to add.
	 */
	public void addFSMViewListener(FSMViewListener fl) {
		fsmViewListeners.add(fl);
	}
	/**
	 * Removes a FSMViewListener from this FSMView.
	 *
	 * @param fl the FSMViewListener to remove.
	 */
	public void removeFSMViewListener(FSMViewListener fl) {
		fsmViewListeners.remove(fl);
	}
	/**
	 * Is called iff a state selection has occured.
	 * <br>Notifies all registered FSMViewListeners.
	 * Does not check which state is selected.
	 * @param s the State selected (can be null to signal a deselection).
	 */
	private void notifyStateSelection(State s) {
		for (int i = 0; i < fsmViewListeners.size(); i++) {
			((FSMViewListener)fsmViewListeners.get(i)).stateSelected(s);
		}
	}

	
	/**
	 * getFABounds overwrites and returns this one shared rectangle, so a caller's copy changes on
	 * the next call.
	 */
	private Rectangle faBounds = new Rectangle(50, 50, 50, 50);
	
	/**
	 * nameDist is the gap between the states' bounds and the baseline of the model name;
	 * fitSilently also reserves it below the bounds, and fitMargin pads all four sides.
	 */
	int
		nameDist = 20, fitMargin = 10;

	/**
	 * Minimum distance between state centres; it is also the side length of the stateDist table
	 * that freePoint reads.
	 */
	public int
		minStateDist = 70;
	/**
	 * set minimum distance between States [ pixels]
	 * @param d minimum distance between States in Pixels at scaling 1.0
	 */
	public void setMinStateDist(int d) {
		this.minStateDist = d;
	}
	public int getMinStateDist() {
		return minStateDist;
	}
	/**
	 * Added to the state radius to give the clearance labels keep from state centres, which sizes
	 * radDist.
	 */
	int labelToStateDist = 8;
	/**
	 * The width of a grid used to align States (applies only if FIT_INTO_GRID).
	 */
	int
		gridWidth = minStateDist + 1;
	/**
	 * The width of a grid used to align States (applies only if FIT_INTO_GRID).
	 * @param w grid width in Pixels at scaling 1.0
	 */
	public void setGridWidth(int w) {
		this.gridWidth = w;
	}
	/**
	 * The width of a grid used to align States (applies only if FIT_INTO_GRID).
	 * @return grid width in Pixel at scaling 1.0
	 */
	public int getGridWidth() {
		return gridWidth;
	}
	/**
	 * turn on/off grid alignment.
	 * @param b if true, tries to arrange States in a grid.
	 * @see #setGridWidth(int w)
	 */
	public void alignWithGrid(boolean b) {
		this.FIT_INTO_GRID = b;
		// Switching the grid on snaps the existing states at once; switching it off leaves them
		// where they are.
		if (b) rearrangeStates();
	}
	public boolean isGridAligned() {
		return this.FIT_INTO_GRID;
	}

	
	protected ZoomNDragablePane zdPane = new ZoomNDragablePane();
	public void setScale(double scale) {
		zdPane.setScale(scale);
	}
	public void setTranslation(double x, double y) {
		zdPane.setTranslation(x, y);
	}
	public void setScaleRef(int x, int y) {
		zdPane.setScaleRef(x, y);
	}
	public void setTranslationRef(int x, int y) {
		zdPane.setTranslationRef(x, y);
	}
	public void scale(int y) {
		zdPane.scale(y);
	}
	public void translate(int x, int y) {
		zdPane.translate(x, y);
	}
	/**
	 * Fills p and also returns it, so the call can be chained.
	 */
	public Point2D getModelCoords(Point2D p, int x, int y) {
		zdPane.getModelCoords(p, x, y);
		return p;
	}
	public Point2D getViewCoords(Point2D p, double x, double y) {
		zdPane.getViewCoords(p, x, y);
		return p;
	}
	
	
	/**
	 * The order matters: chooseRenderer needs the registered renderers, and the cos/sin and
	 * distance tables must exist before setModel, because adoptFA places states through
	 * getNearestFreePoint.
	 */
	public FSMView(FSMModelInterface fa) {
		registerRenderer(Component3DRenderer.key, new Component3DRenderer(this));
		registerRenderer(ComponentContrastRenderer.key, new ComponentContrastRenderer(this));
		registerRenderer(ComponentDiodeRenderer.key, new ComponentDiodeRenderer(this));
		chooseRenderer(ComponentContrastRenderer.key);
		// Scale is limited to the range 0.2 to 6.0.
		zdPane.setScaleRange(.2, 6.0);
		fillCosSinArrays();
		this.stateDist = fillDistArray(minStateDist, stateDist);
		this.radDist = fillDistArray((int) componentRenderer.getStateDiameter(0) / 2 + labelToStateDist, this.radDist);

		setModel(fa);
	}

	public void setModel(FSMModelInterface fa) {
		// Detaches from the previous model so its events no longer reach this view.
		if (this.model != null)
			this.model.removeFSMModelListener(this);
		this.model = fa;
		if (this.model != null)
			fa.addFSMModelListener(this);
		// With a null model adoptFA returns at once, so the view keeps whatever it showed before.
		adoptFA(fa);
	}
	
	public FSMModelInterface getModel() {
		return this.model;
	}
	
	/**
	 * Adopts fsm to display. If the model is null
	 * nothing is done.
	 * @param fsm FSM to adopt.
	 */
	private void adoptFA(FSMModelInterface fsm) {
		if (fsm == null) {
			return;
		}
		clear();
		// Live update is off while states and transitions are added one by one, so the many
		// updateView calls do not repaint; setLiveUpdate(true) at the end repaints once.
		LIVE_UPDATE = false;
		DRAWN_FIRST_TIME = false;
		FSMStateInterface s;
		boolean 
			MISSING_STATE_POS = false;
		// A null state set leaves the view empty after clear and only re-enables live update.
		Set sts = fsm.getAllStates();
		if (sts == null) {
			setLiveUpdate(true);
			return;
		}
		Iterator modelStates = sts.iterator();
		while (modelStates.hasNext()) {
			s = (FSMStateInterface)modelStates.next();
			// Comparing the string form with "NaN" tests for NaN; such a state is put at (0,0) in
			// the model and later placed by a layouter.
			if ((new Double(s.getX())).toString().equals("NaN") || (new Double(s.getY())).toString().equals("NaN")) {
				MISSING_STATE_POS = true;
				s.setPosition(0,0);
			}
			addState(s);
		}
		State currState;
		Object currInput;
		Iterator inputIter, nextStateIter;
		// Each (state, input, next state) triple yields one new transition; attachTransition
		// merges it into an existing transition to the same target, so two inputs from q0 to q1
		// end up as one Transition carrying both inputs.
		for (int i = 0; i < states.size(); i++) {
			currState = (State)states.get(i);
			Set inputs = currState.model.getInputs();
			if (inputs == null) continue;
			inputIter = inputs.iterator();
			while (inputIter.hasNext()) {
				currInput = inputIter.next();
				nextStateIter = (currState.model.getNextStateSet(currInput)).iterator();
				while (nextStateIter.hasNext()) {
					attachTransition(addTransition(currState, currInput), (State)stateMap.get(nextStateIter.next()));					
				}
			}
		}
		
		// If any position was missing, CircleLayouter is tried first and OrganicLayouter is used
		// when it returns false; otherwise the given positions are kept and only overlaps are
		// resolved.
		if (MISSING_STATE_POS) {
			boolean ok = CircleLayouter.layout(this);
			if (!ok) OrganicLayouter.layout(this);
		} else {
			rearrangeStates();
		}
		selectTransition(null);
		fit();
		setLiveUpdate(true);
	}
	
	/**
	 * Removes only the view objects; the model is not touched.
	 */
	public void clear() {
		stateMap.clear();
		states.clear();
		transitions.clear();
		updateView(true);
	}

	
	public void notify(FSMEvent e) {
		// Every event marks labels for a full repaint, even those not handled below.
		REPAINT_SOPHISTICATED = true;
		switch(e.getId()) {
		case FSMEvent.STATE_ADDED:
			addState(e.getState());
			return;
		case FSMEvent.STATE_DELETED:
			deleteState(e.getState());
			return;
		case FSMEvent.STATE_MODE_CHANGED:
			setStateAccepting(
				e.getState(),
				e.getState().isAccepting());
			return;
		case FSMEvent.START_STATE_CHANGED:
			setStartState(model.getStartState());
			return;
		case FSMEvent.STATE_LABEL_CHANGED:
			setStateLabel(e.getState(), e.getState().getLabel());
			return;
		case FSMEvent.STATE_POS_CHANGED:
			setStatePosition(e.getState(), e.getState().getX(), e.getState().getY());
			return;
		case FSMEvent.TRANSITION_ADDED:
			addTransition(e.getInput(), e.getFromState(), e.getToState());
			// Hysteresis around the limit of 12: adding the 13th transition turns
			// always-sophisticated repainting off, and it is turned back on only after the count
			// drops to 11; at exactly 12 the flag keeps its value. The count is of view
			// transitions, not inputs.
			if (transitions.size() > repaintSophisticatedTransLabelLimit) {
				REPAINT_SOPHISTICATED_ALWAYS = false;
			}
			return;
		case FSMEvent.TRANSITION_DELETED:
			deleteTransition(e.getInput(), e.getFromState(), e.getToState());
			if (transitions.size() < repaintSophisticatedTransLabelLimit) {
				REPAINT_SOPHISTICATED_ALWAYS = true;
			}
			return;
		case FSMEvent.CLEAR_ALL:
			clear();
			return;
		case FSMEvent.FSM_NAME_CHANGED:
			updateView(false);
			return;
		case FSMEvent.MARK:
			// Mark keys are either model states or two-element Object arrays {from, to} naming a
			// transition; the value is the mark. Keys of any other type are ignored.
			Hashtable marks = e.getMarks();
			Iterator objs = marks.keySet().iterator();
			Object t[], current;
			while (objs.hasNext()) {
				current = objs.next();
				if (current instanceof FSMStateInterface) {
					markState(
						(FSMStateInterface) current,
						marks.get(current));
					continue;
				}
				if (current instanceof Object[]) {
					t = (Object[]) current;
					markTransition(
						(FSMStateInterface) t[0],
						(FSMStateInterface) t[1],
						marks.get(current));
				}
			}
			return;
		case FSMEvent.UNMARK_ALL:
			for (int i = 0; i < states.size(); i++) {
				State s = ((State)states.get(i));
				s.setMark(ComponentRenderer.MARK_NOT_MARKED);
				for (int j = 0; j < s.outTransitions.size(); j++) {
					((Transition)s.outTransitions.get(j)).setMark(ComponentRenderer.MARK_NOT_MARKED);
				}
			}
			updateView(false);
			// This case falls through to the final updateView, so it asks for a repaint twice.
			break;
		default:
			break;
		}
		updateView(false);
	}
	
	public void addState(FSMStateInterface s) {
		if (s == null) return;
		
		// Bounds are taken before the new state joins the list, so a state without a position is
		// placed near the centre of the existing states, or near the view centre when none exist.
		Rectangle bounds = getFABounds();
		State viewS = new State(s);
		stateMap.put(s, viewS);
		states.add(viewS);

		Point p;
		// The new state is passed as the moving state, so its own centre does not block its spot;
		// the found position is set on the view State only, not written back to the model.
		if ((new Double(s.getX())).toString().equals("NaN") || (new Double(s.getY())).toString().equals("NaN")) {
			p = getNearestFreePoint(viewS, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		} else {
			p = getNearestFreePoint(viewS, (int) s.getX(), (int) s.getY());
		}
		viewS.setCenter(p.x, p.y);
		
		updateView(true);
	}
	public void deleteState(FSMStateInterface s) {
		if (s == null) return;
		
		State viewS = (State)stateMap.remove(s);
		states.remove(viewS);
		Transition currTrans;
		for (int i = 0; i < transitions.size(); i++) {
			currTrans = (Transition)transitions.get(i);
			if (currTrans.from == viewS || currTrans.to == viewS) {
				removeTransition(currTrans);
				// removeTransition takes the entry out of transitions, shifting the next one into
				// index i, so i is stepped back to check it.
				i--;
			}
		}
		
		updateView(true);
	}
	/**
	 * Model-driven moves are applied exactly, without the free-space search used for interactive
	 * moves.
	 */
	public void setStatePosition(FSMStateInterface s, double x, double y) {
		if (s == null) return;

		State viewS = (State)stateMap.get(s);
		if (viewS != null) {
			viewS.setCenter(x, y);
		}
		
		updateView(true);
	}
	/**
	 * @param x absolute x coordinate, like a MouseEvent might produce
	 * @param y absolute y coordinate, like a MouseEvent might produce
	 */
	public void setStateViewPosition(FSMStateInterface s, int x, int y) {
		if (s == null) return;

		State viewS = (State)stateMap.get(s);
		if (viewS != null) {
			Point2D p = new Point2D.Double();
			// The mouse position is turned into model coordinates, moved to the nearest free spot,
			// and then written to both the view State and the model.
			getModelCoords(p, x, y);
			p = getNearestFreePoint(viewS, (int) p.getX(), (int) p.getY());
			viewS.setCenter(p.getX(), p.getY());
			s.setPosition(p.getX(), p.getY());
		}
		
		updateView(true);
	}
	public void setStateLabel(FSMStateInterface s, Object label) {
		if (s == null) return;
		((State)stateMap.get(s)).setLabel(label);
		
		updateView(false);
	}
	public void setStateAccepting(FSMStateInterface s, boolean accepting) {
		if (s == null) return;
		((State)stateMap.get(s)).setAccepting(accepting);
		
		updateView(false);
	}
	public void setStartState(FSMStateInterface s) {
		if (s == null) return;

		// All start flags are cleared first, so at most one view State is marked as start; a null
		// state leaves the flags unchanged.
		for (int i = 0; i < states.size(); i++)
			((State)states.get(i)).setStart(false);
		((State)stateMap.get(s)).setStart(true);
		
		updateView(false);
	}
	/**
	 * Creates the transition, then attaches it to the target, merging with any existing transition
	 * between the same two states.
	 */
	public void addTransition(Object input, FSMStateInterface from, FSMStateInterface to) {
		if (from == null || to == null) return;
		
		attachTransition(
			addTransition((State)stateMap.get(from), input),
			(State)stateMap.get(to)
		);
		
		updateView(true);
	}
	public void deleteTransition(Object input, FSMStateInterface from, FSMStateInterface to) {
		if (from == null || to == null) return;
		
		List ot = ((State)stateMap.get(from)).outTransitions;
		Transition currTrans;
		for (int i = 0; i < ot.size(); i++) {
			currTrans = (Transition)ot.get(i);
			// Only the given input is removed from the label; the transition itself is unlinked
			// from the list and both states once its label string becomes null, meaning no inputs
			// remain.
			if (currTrans.to.model == to) {
				currTrans.label.removeInput(input);
				if (currTrans.label.getLabelString() == null) {
					transitions.remove(currTrans);
					currTrans.from.removeOutTransition(currTrans);
					currTrans.to.removeInTransition(currTrans);
				}
			}
		}
		
		updateView(true);
	}

	public void markState(FSMStateInterface s, Object mark) {
		if (s == null) return;
		
		State viewS = (State)stateMap.get(s);
		if (viewS != null) {
			viewS.setMark(mark);
		}
		
		updateView(false);
	}
	public void markTransition(FSMStateInterface from, FSMStateInterface to, Object mark) {
		if (from == null || to == null) return;
		
		Transition fat = getTransition((State)stateMap.get(from), (State)stateMap.get(to));
		// Repaints only when a transition between the two states exists.
		if (fat != null) {
			fat.setMark(mark);
			updateView(false);
		}
	}


	/**
	 * Returns "q" plus the smallest index below the state count not already used. The digits after
	 * the first character of each label are parsed, so labels that fail to parse count as the
	 * state count and are ignored. Example: labels q0, q2 and x give n = 3, mark 0 and 2, and
	 * return "q1"; with q0, q1, q2 it returns "q3".
	 */
	public String smallestFreeQLabel() {
		int exist[] = new int[states.size() + 1];
		State current;
		int c;
		
		for (int i = 0; i < states.size(); i++) {
			current = (State)states.get(i);
			try {
				c = Integer.parseInt(current.getLabel().substring(1));
			} catch (Exception e) {
				c = states.size();
			}
			if (c >= 0 && c < states.size())
				exist[c] = 1;
		}
		for (int i = 0; i < states.size(); i++) {
			if (exist[i] == 0) return "q" + (new Integer(i)).toString();
		}
		return "q" + (new Integer(states.size())).toString();
	}
	/**
	 * Prefixes "#" until no state has the label: with states "a" and "#a", asking for "a" returns
	 * "##a".
	 */
	public String uniqueStateLabel(String label) {
		State current = null;
		for (int i = 0; i < states.size(); i++) {
			current = (State)states.get(i);
			if (current.getLabel().equals(label)) {
				return uniqueStateLabel("#" + label);
			}
		}
		return label;
	}

	
	/**
	 * States are cleared and re-added one at a time, so each state is checked only against those
	 * already re-added (earlier in the list) and only later states move out of the way.
	 */
	public void rearrangeStates() {
		Object tmpStates[] = states.toArray();

		FSMStateInterface tmpModel;
		Point p;
		states.clear();
		for (int i = 0; i < tmpStates.length; i++) {
			states.add(tmpStates[i]);
			tmpModel = ((State)tmpStates[i]).model;
			// Only the model position is written, and only when the integer position differs; the
			// view State is not moved by this method.
			p = getNearestFreePoint((State) stateMap.get(tmpModel), (int) tmpModel.getX(), (int) tmpModel.getY());
			if (p != null) {
				// only set model position if new position is different
				if ((int) tmpModel.getX() != p.x || (int) tmpModel.getY() != p.y)
					tmpModel.setPosition(p.x, p.y);
			}
		}

		fit();
		
		updateView(true);
	}

	public boolean onMouseOver(State state, int x, int y) {
		return componentRenderer.onMouseOver(state, x, y);
	}
	
	/**
	 * Every state is released first, so at most one is grabbed; grab records the offset that
	 * moveState later subtracts.
	 */
	public void grabState(State s, double x, double y) {
		for (int i = 0; i < states.size(); i++) {
			((State)states.get(i)).release();
		}
		s.grab(x, y);
	}
	/**
	 * Only a selection notifies listeners. Deselection just clears this state's flag, and the
	 * selected state if it is this one.
	 */
	public void selectState(State s, boolean selected) {
		// Selecting a state clears the flag on all others, so at most one view State is selected
		// at a time.
		if (selected)
			selectedState = s;
		else if (s == selectedState)
			selectedState = null;
		if (selected) {
			for (int i = 0; i < states.size(); i++) {
				((State)states.get(i)).setSelected(false);
			}
			notifyStateSelection(s);
		}
		if (s != null)
			s.setSelected(selected);
	}
	public State getSelectedState() {
		return this.selectedState;
	}
	public Transition getSelectedTransition() {
		return this.selectedTransition;
	}
	public void dehighlightStates() {
		State s;
		for (int i = 0; i < states.size(); i++) {
			s = ((State)states.get(i));
			s.setBorderHighlighted(false);
			s.setCenterHighlighted(false);
			s.SHOW_WHOLE_LABEL = false;
		}
		updateView(false);
	}
	public void dehighlightTransitions() {
		Transition t;
		for (int i = 0; i < transitions.size(); i++) {
			t = ((Transition)transitions.get(i));
			t.setHighlighted(false);
		}
		updateView(false);
	}
	/**
	 * Scans all states and keeps the last hit, which is the one drawn on top.
	 */
	public State getStateAt(double x, double y) {
		State current = null, s = null;
		for (int i = 0; i < states.size(); i++) {
			current = ((State)states.get(i));
			if (componentRenderer.contains(current, x, y)) {
				s = current;
			}
		}
		return s;
	}
	/**
	 * @param state the model state for which the corresponding view State is needed.
	 * @return the view State corresponding to state, null if no such State exists.
	 */
	public State getState(FSMStateInterface state) {
		if (state == null) return null;
		return (State)stateMap.get(state);
	}
	public State getState(int i) {
		return (State)states.get(i);
	}
	/**
	 * Uses the map size, which matches states because both are updated together.
	 */
	public int getNofStates() {
		return stateMap.size();
	}
	protected Object[] getStates() {
		return states.toArray();
	}
	public int getNofTransitions() {
		return transitions.size();
	}
	public Transition getTransition(int i) {
		return (Transition)transitions.get(i);
	}
	protected void calcTransitionCoords(Transition t) {
		componentRenderer.calcTransitionCoords(t);
	}
	
	public void moveState(State movingState, double x, double y) {
		if (movingState == null) return;
		// Subtracting the grab offset keeps the point where the state was grabbed under the
		// pointer, instead of snapping the centre to it.
		double cx = x - movingState.mouseRefX;
		double cy = y - movingState.mouseRefY;
		Point p = getNearestFreePoint(movingState, (int) cx, (int) cy);
		if (p != null) {
			movingState.setCenter(p.x, p.y);
		}
		updateView(true);
	}
	/**
	 * The new transition is added to the list and to from's outgoing list and is selected; a null
	 * from returns null and adds nothing.
	 */
	public Transition addTransition(State from, Object input) {
		Transition fat = null;
		if (from != null) {
			fat = new Transition(from, input);
			transitions.add(fat);
			from.addOutTransition(fat);
			selectTransition(fat);
			updateView(true);
		}
		return fat;
	}
	public Transition addTransition(State from) {
		return addTransition(from, null);
	}
	public void removeTransition(Transition fat) {
		if (fat != null) {
			fat.from.removeOutTransition(fat);
			// The target can be null while a transition is detached and being dragged by
			// moveTransition.
			if (fat.to != null) {
				fat.to.removeInTransition(fat);
			}
			transitions.remove(fat);
			updateView(true);
		}
	}
	/**
	 * A null argument just clears the selection on every transition.
	 */
	public void selectTransition(Transition fat) {
		selectedTransition = fat;
		for (int i = 0; i < transitions.size(); i++) {
			((Transition)transitions.get(i)).setSelected(false);
		}
		if (fat != null) {
			fat.setSelected(true);
		}
		updateView(false);
	}
	public Transition getTransition(FSMStateInterface from, FSMStateInterface to) {
		if (from == null || to == null)
			return null;
		else
			return getTransition((State)stateMap.get(from), (State)stateMap.get(to));
	}
	/**
	 * Returns the first outgoing transition to that state; after merging in attachTransition there
	 * is at most one per pair.
	 */
	public Transition getTransition(State from, State to) {
		if (from == null || to == null)
			return null;
		else {
			for (int i = 0; i < from.outTransitions.size(); i++) {
				if (((Transition)from.outTransitions.get(i)).to == to) {
					return (Transition)from.outTransitions.get(i);
				}
			}
			return null;
		}
	}
	public Transition getTransitionHeadAt(double x, double y) {
		Transition current = null, sel = null;
		for (int i = 0; i < transitions.size(); i++) {
			current = ((Transition)transitions.get(i));
			if (componentRenderer.contains(current, x, y)) {
				sel = current;
			}
		}
		return sel;
	}
	public Transition getTransitionLabelAt(double x, double y) {
		Transition current = null, sel = null;
		for (int i = 0; i < transitions.size(); i++) {
			current = ((Transition)transitions.get(i));
			if (componentRenderer.contains(current.label, x, y)) {
				sel = current;
			}
		}
		return sel;
	}
	/**
	 * Labels take priority over arrow heads when both are under the point.
	 */
	public Transition getTransitionAt(int x, int y) {
		Transition sel = getTransitionLabelAt(x, y);
		return (sel == null ? getTransitionHeadAt(x, y) : sel);
	}
	
	/**
	 * Detaches the transition from its current target and leaves its end free at (x, y) until
	 * attachTransition is called.
	 */
	public void moveTransition(double x, double y, Transition fat) {
		if (fat == null) return;
		if (fat.to != null) {
			fat.to.removeInTransition(fat);
			fat.setToState(null);
		}
		fat.setTo(x, y);
		updateView(true);
	}
	/**
	 * A null target discards the transition entirely.
	 */
	public void attachTransition(Transition fat, State to) {
		if (to == null) {
			removeTransition(fat);
		} else if (fat != null) {
			Transition t2;
			to.addInTransition(fat);
			// merge with an existing transition between the same states
			for (int i = 0; i < fat.from.outTransitions.size(); i++){
				// setToState runs only after this loop, so the new target cannot make fat match
				// itself; the first older transition to the same state gives its inputs to fat's
				// label and is unlinked, and the loop stops after one merge.
				t2 = (Transition)fat.from.outTransitions.get(i);
				if (to == t2.to) {
					t2.from.removeOutTransition(t2);
					to.removeInTransition(t2);
					transitions.remove(t2);
					fat.label.addFATLabel(t2.label);
					break;
				}
			}
			
			fat.setToState(to);
			selectTransition(null);
		}
		updateView(true);
	}
	/**
	 * Moving the transition to the end draws it last and lets it win hit tests, since those keep
	 * the last match.
	 */
	public void toTop(Transition fat) {
		if (fat != null) {
			transitions.remove(fat);
			transitions.add(fat);
		}
	}
	public State getStartState() {
		if (model.getStartState() != null)
			return (State)stateMap.get(model.getStartState());
		else
			return null;
	}
	public double getStateDiameter() {
		return componentRenderer.getStateDiameter(0);
	}
	/**
	 * Union of the renderer bounds of all states, truncated to integers; with no states it is a
	 * zero-size rectangle at a point computed from the pane's translation and scale plus half the
	 * panel size.
	 */
	Rectangle getFABounds() {
		if (states != null && states.size() > 0) {
			State current = (State)states.get(0);
			Rectangle2D currBounds = componentRenderer.getStateBounds(current);
			double minX = currBounds.getX(), maxX = minX + currBounds.getWidth(), minY = currBounds.getY(), maxY = minY + currBounds.getHeight();
			for (int i = 1; i < states.size(); i++) {
				current = ((State)states.get(i));
				currBounds = componentRenderer.getStateBounds(current);
				minX = Math.min(minX, currBounds.getX());
				maxX = Math.max(maxX, currBounds.getX() + currBounds.getWidth());
				minY = Math.min(minY, currBounds.getY());
				maxY = Math.max(maxY, currBounds.getY() + currBounds.getHeight());
			}
			faBounds.setRect((int)minX, (int)minY, (int)(maxX - minX), (int)(maxY - minY));
			return faBounds;
		} else {
			faBounds.setRect((int) (zdPane.getTranslationX() * zdPane.getScale() + this.getWidth() / 2), (int) (zdPane.getTranslationY() * zdPane.getScale() + this.getHeight() / 2), 0, 0);
			return faBounds;
		}
	}
	public void fit() {
		fitSilently();
		updateView(true);
	}
	public void fitSilently() {
		Rectangle bounds = getFABounds();
		// Nothing happens when the bounds have zero width, which includes the case with no states.
		if (bounds.width > 0) {
			double minX = (double) bounds.x - fitMargin,
				maxX = (double) bounds.x + bounds.width + fitMargin,
				minY = (double) bounds.y - fitMargin,
				maxY = (double) bounds.y + bounds.height + fitMargin + nameDist;
			// Example: bounds x 50..250 and y 50..150 with margin 10 and nameDist 20 give a 220 by
			// 140 area; a 440 by 280 panel gives scale min(2, 2) = 2.
			zdPane.setScale(Math.min(
					this.getWidth() / (maxX - minX),
					this.getHeight() / (maxY - minY)));
			// The fit only zooms out: in the example the scale is capped to 1.0.
			zdPane.setScale(Math.min(1.0, zdPane.getScale()));
			// Centres the area: in the example tx = -40 * 1 + (440 - 220) / 2 = 70.
			zdPane.setTranslation(
					-minX * zdPane.getScale() + (this.getWidth() - (maxX - minX) * zdPane.getScale()) / 2.0,
					-minY * zdPane.getScale() + (this.getHeight() - (maxY - minY) * zdPane.getScale()) / 2.0);
			// Before the panel is laid out its size is zero and the scale can come out as zero;
			// FIT_OWED makes drawAll retry on a later paint.
			if (zdPane.getScale() == 0.0) {
				FIT_OWED = true;
			} else {
				FIT_OWED = false;
			}
		}
	}

	
	private Color bgrColor = Color.white;
	public Color getMyBackground() {
		return this.bgrColor;
	}
	public void setMyBackground(Color bgrColor) {
		this.bgrColor = bgrColor;
	}

	
	/**
	 * Turning live update back on repaints at once and marks the topology as changed.
	 */
	public void setLiveUpdate(boolean b) {
		this.LIVE_UPDATE = b;
		updateView(true);
	}
	public void updateView(boolean topologyChanged) {
		// The flag is only set here, never cleared, so a change requested while live update is off
		// is still seen at the next paint.
		if (topologyChanged) {
			TOPOLOGY_CHANGED = true;
		}
		if (LIVE_UPDATE)
			repaint();
	}
	
	/**
	 * Calls paintComponent directly instead of JPanel.paint, so Swing's separate border and child
	 * painting is not run.
	 */
	public void paint(Graphics g) {
		paintComponent(g);

	}
	public void paintComponent(Graphics g) {
		drawAll(g);
	}
	
	private void drawAll(Graphics g) {
		super.paintComponent(g);
		// The background is drawn in view coordinates, before the zoom and pan transform is
		// applied.
		componentRenderer.drawBackground(this.getWidth(), this.getHeight(), (Graphics2D) g);

		if (FIT_OWED)
			fitSilently();
		
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		zdPane.transform(g2);
		
		// The first paint after adopting a model forces a full topology pass.
		if (!DRAWN_FIRST_TIME) {
			TOPOLOGY_CHANGED = true;
			DRAWN_FIRST_TIME = true;
		}
		
		if (REPAINT_SOPHISTICATED_ALWAYS) {
			REPAINT_SOPHISTICATED = true;
		}
		
		for (int i = 0; i < states.size(); i++) {
			componentRenderer.drawState((State)states.get(i), g2);
		}
		Transition t;
		for (int i = 0; i < transitions.size(); i++) {
			componentRenderer.drawTransition((Transition)transitions.get(i), g2);
		}
		
		// draw labels of cubic transitions first
		for (int i = 0; i < transitions.size(); i++) {
			t = (Transition)transitions.get(i);
			if (t.type == Transition.CUBIC) {
				componentRenderer.drawTransitionLabel(((Transition)transitions.get(i)).label, g2);
			}
		}
		
		// statesX and statesY are refilled with every state and no moving state excluded, so
		// labelStateFreePoint, which reads them, sees all current centres while line and quad
		// labels are drawn.
		fillStateArray(null);
		// draw labels of line and quad transitions
		for (int i = 0; i < transitions.size(); i++) {
			Transition current = (Transition)transitions.get(i);
			if (current.type == Transition.LINE || current.type == Transition.QUAD) {
				componentRenderer.drawTransitionLabel(((Transition)transitions.get(i)).label, g2);
			}
		}

		// draw state marks on top
		for (int i = 0; i < states.size(); i++) {
			componentRenderer.markState((State)states.get(i), g2);
		}
		
		// The model name is centred under the states' bounds, nameDist below them.
		if (model != null) {
			FontMetrics fm = g2.getFontMetrics();
			int faNameW = fm.stringWidth(model.getName());
			Rectangle bounds = getFABounds();
			g2.setColor(componentRenderer.getTextColor());
			g2.drawString(
					model.getName(),
					bounds.x + bounds.width / 2 - faNameW / 2,
					bounds.y + bounds.height + nameDist);
		}
		
		// Cleared only after everything is drawn, so the renderer calls above all see the flags
		// that were set since the previous paint.
		TOPOLOGY_CHANGED = false;
		REPAINT_SOPHISTICATED = false;
	}
	
	/**
	 * gridFit and the fallback paths return this shared point, so a caller must copy it before the
	 * next search.
	 */
	private Point deliveryPoint = new Point();
	/**
	 * statesX and statesY are a snapshot of state centres taken by fillStateArray;
	 * movingStateIndex marks the entry freePoint skips.
	 */
	private int statesX[], statesY[], movingStateIndex;
	public final Point getNearestFreePoint(State movingState, int x, int y) {
		this.fillStateArray(movingState);
		// Rebuilds the distance table after setMinStateDist changed the size, so freePoint's
		// index stays in range, on and off the grid.
		if (stateDist.length != minStateDist * minStateDist)
			stateDist = fillDistArray(minStateDist, stateDist);
		
		// In grid mode the snapped point is tried first, then rings of r grid cells with about
		// 2π√2·r samples each, every sample snapped to the grid; the rings stop at the larger side
		// of the bounds in grid cells plus two.
		if (FIT_INTO_GRID) {
			Point p = gridFit(gridWidth, x, y);
			if (this.freePoint(p.x, p.y))
				return p;
			Rectangle bounds = this.getFABounds();
			
			int lim = Math.max(bounds.width, bounds.height) / gridWidth + 2;
			for (int r = 1; r < lim; r++) {
				int trys = (int) (2 * Math.PI * Math.sqrt(2) * r);
				for (int i = 0; i < trys; i++) {
					double phi = (double) i * Math.PI * 2 / trys;
					p = gridFit(gridWidth, (int) (x + this.cos[(int)(phi * 100)] * r * gridWidth), (int) (y + this.sin[(int)(phi * 100)] * r * gridWidth));
					if (this.freePoint(p.x, p.y))
						return p;
				}
			}
			// If no free grid spot is found the requested point is returned unchanged, even though
			// it is occupied.
			deliveryPoint.setLocation(x, y);
			return deliveryPoint;
		} else {
			int
				tx = x, ty = y, w = this.getWidth(), h = this.getHeight();
			double phi;
			// Without the grid, rings of radius r = 1, 2, … are sampled at about 2πr angles,
			// roughly one pixel apart along each ring, until the distance from the point to the
			// farthest panel corner.
			if (this.freePoint(x, y)) 
				return new Point(x,y);
			int lim = (int) Math.sqrt(Math.max(w - x, x) * Math.max(w - x, x) + Math.max(h - y, y) * Math.max(h - y, y));
			for (int r = 1; r < lim; r++) {
				for (int i = 0; i < (int) (2 * r * Math.PI); i++) {
					// The angle step of 1/r radians gives the one-pixel spacing; angles are looked
					// up in the 0.01-radian tables.
					phi = (double) i / r;
					tx = (int) (x + this.cos[(int)(phi * 100)] * r);
					ty = (int) (y + this.sin[(int)(phi * 100)] * r);
					if (this.freePoint(tx, ty)) {
						return new Point(tx, ty);
					}
				}
			}
			// As in grid mode, an occupied original point is the result when the search finds
			// nothing free.
			deliveryPoint.setLocation(x, y);
			return deliveryPoint;
		}
	}
	/**
	 * Rounds each coordinate to the nearest multiple of gridStep, away from zero for negative
	 * values. Example with step 71: 100 leaves 29, less than 35, so it becomes 71; 110 leaves 39
	 * and becomes 142; -100 becomes -71.
	 */
	public final Point gridFit(int gridStep, int x, int y) {
		int dx = 0, dy = 0;
		double
			prefixX = x < dx ? -1 : 1,
			prefixY = y < dy ? -1 : 1,
			adjust = Math.abs((x - dx) % gridStep);

		if (adjust > 0) {
			if (adjust < gridStep / 2) {
				x -= prefixX * adjust;
			} else {
				x += prefixX * (gridStep - adjust);	
			}
		}
		
		adjust = Math.abs((y - dy) % gridStep);
		if (adjust > 0) {
			if (adjust < gridStep / 2) {
				y -= prefixY * adjust;
			} else {
				y += prefixY * (gridStep - adjust);	
			}
		}
		
		deliveryPoint.setLocation(x, y);
		return deliveryPoint;
	}
		
	/**
	 * A point is free only if every other centre is at least dist away. dx and dy are absolute
	 * offsets; inside the dist by dist square the table gives a Euclidean test. Example with dist
	 * 70: offset (30, 40) has 900 + 1600 = 2500 ≤ 4900 and blocks, while (60, 50) has 6100 > 4900
	 * and is free.
	 */
	private final boolean freePoint(int x, int y) {
		double dist = minStateDist, dx = 0.0, dy = 0.0;
		for (int i = 0; i < statesX.length; i++) {
			if (i == movingStateIndex) continue;
			if (x > statesX[i]) dx = (double) (x - statesX[i]); else dx = (double) (statesX[i] - x);
			if (y > statesY[i]) dy = (double) (y - statesY[i]); else dy = (double) (statesY[i] - y);			
			// The table is indexed by dx * dist + dy, matching fillDistArray's row-major layout;
			// since the table is symmetric the swapped roles of x and y do not matter.
			if (dx < dist && dy < dist && !stateDist[(int)(dx * dist + dy)]) 
				return false; 
		}
		return true;
	}
	/**
	 * The same test for a label position against every state centre, with the state radius plus
	 * labelToStateDist as the clearance and radDist as the table; no state is skipped.
	 */
	final boolean labelStateFreePoint(TransitionLabel tl) {
		double dist = componentRenderer.getStateDiameter(0) / 2 + labelToStateDist, dx = 0.0, dy = 0.0;
		for (int i = 0; i < statesX.length; i++) {
			if (tl.x > statesX[i]) dx = (int) (tl.x - statesX[i]); else dx = (int) (statesX[i] - tl.x);
			if (tl.y > statesY[i]) dy = (int) (tl.y - statesY[i]); else dy = (int) (statesY[i] - tl.y);			
			if (dx < dist && dy < dist && !radDist[(int)(dx * dist + dy)]) 
				return false; 
		}
		return true;
	}
	
	final boolean labelTransFreePoint(TransitionLabel tl) {
		Transition current;
		for (int i = 0; i < transitions.size(); i++) {
			current = (Transition) transitions.get(i);   
			// The label's own transition and any transition between the same pair of states are
			// skipped.
			if (tl == current.label || (tl.fat.from == current.from && tl.fat.to == current.to))
				continue;
			if (componentRenderer.getTransitionLabelBounds(tl).intersects(componentRenderer.getTransitionLabelBounds(current.label))) {
				return false;
			}
			// A curve only blocks a label when the two transitions share no state, so curves
			// leaving or entering the label's own states may pass through it.
			if (tl.fat.from != current.from
				&& 	tl.fat.from != current.to
				&&	tl.fat.to != current.to
				&&	tl.fat.to != current.from
				&&	current.getCurve().intersects(componentRenderer.getTransitionLabelBounds(tl))
			) {
				return false;
			}
		}
		return true;
	}

	
	/**
	 * Centres are truncated to int; freePoint and labelStateFreePoint read the last snapshot, so
	 * this must run before them.
	 */
	private final void fillStateArray(State movingState) {
		// fill array of State coordinates for free space management
		statesX = new int[states.size()];
		statesY = new int[states.size()];
		State current;
		// Stays -1 when movingState is null or not in the list, so freePoint then skips no state.
		movingStateIndex = -1;
		for (int i = 0; i < states.size(); i++) {
			current = (State)states.get(i);
			if (current == movingState)
				movingStateIndex = i;
			statesX[i] = (int) current.getCenterX();
			statesY[i] = (int) current.getCenterY();
		}
	}
	private boolean[] stateDist = null, radDist = null;
	/**
	 * The passed array is ignored and a new dist by dist table is returned; entry [j * dist + i]
	 * is true when the offset (i, j) lies outside the circle of radius dist. A dist of zero gives
	 * an empty table.
	 */
	private final boolean[] fillDistArray(int dist, boolean[] distArray) {
		int
			w = dist, h = w,
			distSquare = dist * dist;
		distArray = new boolean[w * h]; 

		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				distArray[j * w + i] = ((i * i + j * j) > distSquare);
			}
		}
		return distArray;
	}
	private double cos[], sin[];
	/**
	 * 628 entries at 0.01-radian steps cover angles 0 to 6.27; callers truncate an angle to its
	 * table index with (int)(phi * 100).
	 */
	private final void fillCosSinArrays() {
		// fill array of cos and sin for neighbour free space checking
		cos = new double[628];
		sin = new double[628];
		for(int i = 0; i < sin.length; i++) {
			cos[i] = Math.cos((double) i/100);
			sin[i] = Math.sin((double) i/100);
		}
	}
}
