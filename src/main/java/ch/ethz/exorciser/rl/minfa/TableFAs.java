package ch.ethz.exorciser.rl.minfa;

import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.ComponentRenderer;
import ch.ethz.exorciser.fsmgui.FSMEvent;
import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.FAModel;
import ch.ethz.exorciser.ifa.State;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The FA side of the table: two copies of the table's FA, one to show the row state and one to
 * show the column state of the active cell. Table events become marks on them: the states of the
 * active cell blue (red for a cell found wrong), and their successors on the cell's symbol, or on
 * the symbol being dragged or painted, green.
 */
public class TableFAs implements TableModelListener {
	private TableModel model;
	private FA rowFA, colFA;
	private Hashtable rowStates = new Hashtable(), colStates = new Hashtable(); // table state -> state of the copy
	private TableCell active;
	private boolean wrong;
	private Character selected;

	public TableFAs(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
	}

	public TableModel getModel() {
		return model;
	}

	public FA getRowFA() {
		return rowFA;
	}

	public FA getColFA() {
		return colFA;
	}

	/**
	 * Gives the states of the column copy the positions of the row copy, so both look alike.
	 */
	public void copyPositions() {
		for (Iterator i = rowStates.keySet().iterator(); i.hasNext();) {
			Object s = i.next();
			State r = (State) rowStates.get(s), c = (State) colStates.get(s);
			c.setPositionSilently(r.getX(), r.getY());
		}
	}

	public void notify(TableEvent e) {
		switch (e.getType()) {
		case TableEvent.TABLE_SET:
			rowStates = new Hashtable();
			colStates = new Hashtable();
			rowFA = copy(model.getFA(), rowStates);
			colFA = copy(model.getFA(), colStates);
			active = null;
			selected = null;
			return;
		case TableEvent.TABLE_CLEAR:
		case TableEvent.TABLE_DEACTIVATE:
			active = null;
			break;
		case TableEvent.CELL_ACTIVATE:
			active = (TableCell) e.getArgument();
			wrong = false;
			break;
		case TableEvent.CELL_NOTOK:
			active = (TableCell) ((Pair) e.getArgument()).getFirst();
			wrong = true;
			break;
		case TableEvent.CHAR_SELECT:
			selected = (Character) e.getArgument();
			break;
		case TableEvent.CHAR_DESELECT_ALL:
			selected = null;
			break;
		default:
			return;
		}
		mark(rowFA, rowStates, active == null ? null : active.getRowState());
		mark(colFA, colStates, active == null ? null : active.getColState());
	}

	private void mark(FA fa, Hashtable copyOf, State state) {
		if (fa == null) return;
		fa.notifyFSMModelListeners(FSMEvent.createUnMarkAllEvent());
		Hashtable marks = new Hashtable();
		if (state != null) {
			Character c = selected != null ? selected : active.getContent();
			State next = c == null ? null : state.getNextState(c);
			if (next != null) {
				marks.put(copyOf.get(next), ComponentRenderer.MARK_GREEN);
				marks.put(new Object[] {copyOf.get(state), copyOf.get(next)}, ComponentRenderer.MARK_GREEN);
			}
			marks.put(copyOf.get(state), wrong ? ComponentRenderer.MARK_RED : ComponentRenderer.MARK_BLUE);
		}
		fa.notifyFSMModelListeners(FSMEvent.createMarkEvent(marks));
	}

	/**
	 * @return a copy of fa; copyOf gets each state of fa, mapped to its copy
	 */
	private static FA copy(FA fa, Hashtable copyOf) {
		FA copy = new FAModel();
		copy.setAlphabet((Alphabet) fa.getAlphabet().clone());
		for (Iterator i = fa.getAllStates().iterator(); i.hasNext();) {
			State s = (State) i.next(), c = new State((String) s.getLabel(), s.getX(), s.getY());
			copy.addState(c);
			copy.setAccepting(c, s.isAccepting());
			copyOf.put(s, c);
		}
		copy.setStartState((State) copyOf.get(fa.getStartState()));
		for (Iterator i = fa.getAllStates().iterator(); i.hasNext();) {
			State s = (State) i.next();
			for (Iterator a = fa.getAlphabet().iterator(); a.hasNext();) {
				Character c = (Character) a.next();
				for (Iterator n = s.getNextStateSet(c).iterator(); n.hasNext();)
					((State) copyOf.get(s)).addTransition(c, (State) copyOf.get(n.next()));
			}
		}
		return copy;
	}
}
