package ch.ethz.exorciser.rl.minfa;

import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.ifa.State;

import java.util.ArrayList;
import java.util.List;

/**
 * The cell of one state pair of the table. It holds one symbol, or the mark that the pair is
 * equivalent, or nothing. The word of a cell is its symbol followed by the word of its ref, the
 * cell of the pair the two states reach on that symbol; an epsilon cell refers to itself.
 */
public class TableCell {
	private TableModel model;
	private int rowIndex;
	private int colIndex; // index of the column state
	private Character content;
	private boolean equiv = false;
	private TableCell ref;

	TableCell(TableModel model, int rowIndex, int colIndex) {
		this.model = model;
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getColIndex() {
		return colIndex;
	}

	public State getRowState() {
		return model.getStates()[rowIndex];
	}

	public State getColState() {
		return model.getStates()[colIndex];
	}

	public Character getContent() {
		return content;
	}

	public TableCell getRef() {
		return ref;
	}

	public boolean isEmpty() {
		return content == null;
	}

	public boolean isEquiv() {
		return equiv;
	}

	public boolean isEpsilon() {
		return Alphabet.EPSILON.equals(content);
	}

	public boolean containsEpsilon() {
		return isEpsilon();
	}

	public void set(Character c) {
		change(c, false, TableEvent.CELL_SET);
	}

	/**
	 * Empties the cell; an equivalence mark stays (see clearEquiv).
	 */
	public void clear() {
		change(null, equiv, TableEvent.CELL_CLEAR);
	}

	public void setEquiv() {
		change(null, true, TableEvent.CELL_EQUIV_SET);
	}

	public void clearEquiv() {
		change(content, false, TableEvent.CELL_EQUIV_CLEAR);
	}

	/**
	 * Undo and redo: brings the cell back to the given content and mark.
	 */
	void restore(Character c, boolean eq) {
		if (eq) setEquiv();
		else if (c != null) set(c);
		else if (equiv) clearEquiv();
		else clear();
	}

	private void change(Character c, boolean eq, int type) {
		if (!(eq == equiv && (c == null ? content == null : c.equals(content))))
			model.getOperations().record(this, content, equiv, c, eq);
		content = c;
		equiv = eq;
		ref = c == null ? null : computeRef(c);
		model.createEvent(new TableEvent(model, type, this));
		// the cells whose words run through this one show their words anew
		TableCell[] cells = model.getCells();
		for (int i = 0; i < cells.length; i++)
			if (cells[i] != this && !cells[i].isEmpty() && cells[i].refChain().contains(this))
				model.createEvent(new TableEvent(model, TableEvent.CELL_RESET, cells[i]));
	}

	/**
	 * @return the cell of the pair of successors on c, null if both states go to the same state,
	 *         this cell if a state has no successor on c (epsilon, the equivalence symbol)
	 */
	public TableCell computeRef(Character c) {
		State row = getRowState().getNextState(c);
		State col = getColState().getNextState(c);
		if (row == null || col == null) return this;
		if (row == col) return null;
		return model.getStatePairCell(row, col);
	}

	/**
	 * @return this cell and the cells its refs lead to, up to an empty cell or a cell already in
	 *         the list
	 */
	private List refChain() {
		List chain = new ArrayList();
		for (TableCell c = this; c != null && !chain.contains(c); c = c.ref)
			chain.add(c);
		return chain;
	}

	/**
	 * @return the last cell of the ref chain: an epsilon cell, an empty cell, or the cell before a
	 *         repeat
	 */
	public TableCell getRefRecursive() {
		List chain = refChain();
		return (TableCell) chain.get(chain.size() - 1);
	}

	/**
	 * @return whether the ref chain runs into a cycle; the self-ref of an epsilon cell is none
	 */
	public boolean hasRefCycle() {
		TableCell last = getRefRecursive();
		return last.ref != null && !last.isEpsilon();
	}

	/**
	 * @return the letters of the word; a cycle is cut where it closes
	 */
	public char[] getWordChars() {
		StringBuffer word = new StringBuffer();
		List chain = refChain();
		for (int i = 0; i < chain.size(); i++) {
			TableCell c = (TableCell) chain.get(i);
			if (c.isEmpty() || c.isEpsilon()) break;
			word.append(c.content.charValue());
		}
		return word.toString().toCharArray();
	}

	public int getWordLength() {
		return getWordChars().length;
	}

	/**
	 * @return the word, "ε" for an epsilon cell, with "…" where a cycle would repeat it
	 */
	public String getWordString() {
		if (isEpsilon()) return Alphabet.EPSILON.toString();
		return new String(getWordChars()) + (hasRefCycle() ? "\u2026" : "");
	}
}
