package ch.ethz.exorciser.rl.minfa;

import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.FSMStateInterface;
import ch.ethz.exorciser.ifa.FA;
import ch.ethz.exorciser.ifa.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * The table of the state pairs of an FA. The states are sorted (start state first, then by label),
 * so every model of the same FA has the same rows. Row i holds the pairs of state i with the
 * states i+1 .. n-1; its cell j stands in table column i+j, the column of state i+j+1.
 */
public class TableModel {
	private FA fa;
	private State[] states = new State[0];
	private Hashtable indexOf = new Hashtable(); // State -> Integer
	private TableCell[][] rows = new TableCell[0][];
	private TableCell[] cells = new TableCell[0];
	private List listeners = new ArrayList();
	private TableOperations operations = new TableOperations();

	public TableModel() {
	}

	public TableModel(FA fa) {
		build(fa);
	}

	public void setFA(FA fa) {
		build(fa);
		createEvent(this, TableEvent.TABLE_SET);
	}

	private void build(FA fa) {
		this.fa = fa;
		operations = new TableOperations();
		states = (State[]) fa.getAllStates().toArray(new State[0]);
		final Object start = fa.getStartState();
		Arrays.sort(states, new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 == o2) return 0;
				if (o1 == start || o2 == start) return o1 == start ? -1 : 1;
				String l1 = String.valueOf(((State) o1).getLabel()), l2 = String.valueOf(((State) o2).getLabel());
				if (l1.length() != l2.length()) return l1.length() - l2.length();
				return l1.compareTo(l2);
			}
		});
		indexOf.clear();
		for (int i = 0; i < states.length; i++)
			indexOf.put(states[i], Integer.valueOf(i));
		int n = states.length;
		rows = new TableCell[Math.max(n - 1, 0)][];
		cells = new TableCell[n * (n - 1) / 2];
		int k = 0;
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new TableCell[n - 1 - i];
			for (int j = 0; j < rows[i].length; j++)
				cells[k++] = rows[i][j] = new TableCell(this, i, i + j + 1);
		}
	}

	public FA getFA() {
		return fa;
	}

	public Alphabet getAlphabet() {
		return fa.getAlphabet();
	}

	public State[] getStates() {
		return states;
	}

	public int getNumStates() {
		return states.length;
	}

	public int getNumRows() {
		return rows.length;
	}

	public TableCell[] getRow(int i) {
		return rows[i];
	}

	/**
	 * @return all cells, row by row
	 */
	public TableCell[] getCells() {
		return cells;
	}

	/**
	 * @param col the table column, that is, the index of the column state minus one
	 */
	public TableCell getCell(int row, int col) {
		return rows[row][col - row];
	}

	/**
	 * @return the cell of two different states, in either order
	 */
	public TableCell getStatePairCell(FSMStateInterface s1, FSMStateInterface s2) {
		int i = ((Integer) indexOf.get(s1)).intValue(), j = ((Integer) indexOf.get(s2)).intValue();
		return getCell(Math.min(i, j), Math.max(i, j) - 1);
	}

	public State getRowState(TableCell cell) {
		return cell.getRowState();
	}

	public State getColState(TableCell cell) {
		return cell.getColState();
	}

	/**
	 * @return whether no cell holds a symbol or an equivalence mark
	 */
	public boolean isEmpty() {
		for (int i = 0; i < cells.length; i++)
			if (!cells[i].isEmpty() || cells[i].isEquiv()) return false;
		return true;
	}

	public void clear() {
		for (int i = 0; i < cells.length; i++) {
			if (!cells[i].isEmpty()) cells[i].clear();
			if (cells[i].isEquiv()) cells[i].clearEquiv();
		}
		createEvent(this, TableEvent.TABLE_CLEAR);
	}

	public TableOperations getOperations() {
		return operations;
	}

	public void addTableModelListener(TableModelListener l) {
		listeners.add(l);
	}

	public void removeTableModelListener(TableModelListener l) {
		listeners.remove(l);
	}

	/**
	 * Sends the event to every listener, the creator included. The list is copied first, since
	 * listeners (un)register and send events while they are notified.
	 */
	public void createEvent(TableEvent e) {
		Object[] copy = listeners.toArray();
		for (int i = 0; i < copy.length; i++)
			((TableModelListener) copy[i]).notify(e);
	}

	public void createEvent(Object creator, int type) {
		createEvent(new TableEvent(this, creator, type));
	}

	public void createEvent(Object creator, int type, Object argument) {
		createEvent(new TableEvent(this, creator, type, argument));
	}
}
