/*
 * Holds the triangular CYK chart for one word: cell (x,y) covers the y+1 symbols starting at
 * position x and keeps a list of rule entries, all stored flat in one array. The parser fills
 * cells with add, and validate then marks an entry valid only if it derives its span of the word.
 * For a valid binary entry, validate also records in dy, z0 and z1 the split point and the entry
 * position in each half. Entries within a cell are addressed by z, their list position, so after
 * remove shifts positions, validate must run again before the stored z0 and z1 match them.
 */
package ch.ethz.exorciser.cyk;

import java.util.ArrayList;
import java.util.List;

public class CYKParseTable {

	/**
	 * One list per cell, reached through index(x,y); only cells with x+y below word.length exist.
	 */
	private List[] lists;
	private Object[] word;

	public CYKParseTable(Object[] word) {
		this.word = word;
		// n(n+1)/2 cells hold the triangle; for n=3 that is 6, and the farthest cell (0,2) maps to
		// 2*3/2+2 = 5.
		lists = new List[word.length*(word.length+1)/2];
		for (int x = 0; x < word.length; x++) {
			for (int y = 0; y < word.length-x; y++) {
				lists[index(x,y)] = new ArrayList();
			}
		}
	}

	public Rule getRule(int x, int y, int z) {
		return ((TableEntry) lists[index(x,y)].get(z)).rule;
	}
	
	public int getDY(int x, int y, int z) {
		return ((TableEntry) lists[index(x,y)].get(z)).dy;
	}

	public int getZ0(int x, int y, int z) {
		return ((TableEntry) lists[index(x,y)].get(z)).z0;
	}

	public int getZ1(int x, int y, int z) {
		return ((TableEntry) lists[index(x,y)].get(z)).z1;
	}

	public boolean isValid(int x, int y, int z) {
		return ((TableEntry) lists[index(x,y)].get(z)).valid;
	}
	
	public int height(int x, int y) {
		return lists[index(x,y)].size();
	}
	
	public void add(Rule rule, int x, int y) {
		TableEntry e = new TableEntry(rule);
		// Entries compare by rule only, so a rule already in the cell is not added a second time.
		if (!lists[index(x,y)].contains(e))
			lists[index(x,y)].add(e);
	}
	
	public void remove(int x, int y, int z) {
		// Later entries in the cell shift down by one, so their z changes.
		lists[index(x,y)].remove(z);
	}

	public void removeAll() {
		for (int x = 0; x < word.length; x++) {
			for (int y = 0; y < word.length-x; y++) {
				lists[index(x,y)].clear();
			}
		}
	}

	public boolean contains(Rule rule, int x, int y) {
		TableEntry e = new TableEntry(rule);
		return lists[index(x,y)].contains(e);
	}

	public boolean containsPattern(Object pattern, int x, int y) {
		List l = lists[index(x,y)];
		for (int i = 0; i < l.size(); i++) {
			Rule rule = ((TableEntry) l.get(i)).rule;
			// Matches any entry whose rule has the single left-hand symbol pattern, whether it is
			// marked valid or not.
			if ((rule.getPattern().length==1) && (rule.getPattern()[0].equals(pattern)))
				return true;
		}
		return false;
	}

	private int indexOfValidPattern(Object pattern, int x, int y) {
		// Like containsPattern, but it skips entries not marked valid and returns the first
		// matching position, or -1 if there is none.
		List l = lists[index(x,y)];
		for (int z = 0; z < l.size(); z++) {
			TableEntry e = (TableEntry) l.get(z);
			if (e.valid) {
				if ((e.rule.getPattern().length==1) && (e.rule.getPattern()[0].equals(pattern)))
					return z;
			}
		}
		return -1;
	}

	// maps the triangular table cell (x,y) onto a position in the flat array
	private int index(int x, int y) {
		// Cells are numbered along diagonals of equal x+y: for (1,1) this gives 2*3/2+1 = 4.
		return (x+y)*(x+y+1)/2 + y;
	}

	public int size() {
		return word.length;
	}

	public String toString() {
		String desc = "";
		for (int y = 0; y < word.length; y++) {
			for (int x = 0; x < word.length-y; x++) {
				for (int z = 0; z < lists[index(x,y)].size(); z++) {
					desc += lists[index(x,y)].get(z) + ":";
				}
				desc += ";";
			}
			desc += "\n";
		}
		return desc;
	}

	public void validate() {
		for (int x = 0; x < word.length; x++) {
			for (int z = 0; z < height(x,0); z++) {
				TableEntry e = (TableEntry) lists[index(x,0)].get(z);
				// Bottom row: a unit rule is valid only if its single right-hand symbol equals the
				// word symbol at x.
				e.valid = (e.rule.getPattern().length==1) && (e.rule.getReplacement().length==1) && (e.rule.getReplacement()[0].equals(word[x]));
			}
		}
		// Rows go by increasing span, so every shorter cell a split reads already has its entries
		// validated.
		for (int y = 1; y < word.length; y++) {
			for (int x = 0; x < word.length-y; x++) {
				for (int z = 0; z < lists[index(x,y)].size(); z++) {
					TableEntry e = (TableEntry) lists[index(x,y)].get(z);
					if ((e.rule.getPattern().length==1) && (e.rule.getReplacement().length==2)) {
						e.z0 = -1;
						e.z1 = -1;
						e.dy = 0;
						// search the first split point where both halves hold a valid entry
						while ((e.dy < y) && ((e.z0 == -1) || (e.z1 == -1))) {
							e.z0 = indexOfValidPattern(e.rule.getReplacement()[0], x, e.dy);
							// The left half covers dy+1 symbols from x; the right half starts
							// right after it and covers the remaining y-dy symbols.
							e.z1 = indexOfValidPattern(e.rule.getReplacement()[1], x+e.dy+1, y-e.dy-1);
							e.dy++;
						}
						e.valid = (e.z0 != -1) && (e.z1 != -1);
						// The loop increments dy once past the split it last tested, so this steps
						// back: with y=2 and a match on the first try, dy goes 0, then 1, and ends
						// at 0. If no split matches, dy ends at y-1.
						e.dy--;
					} else e.valid = false;
				}
			}
		}
	}

	private class TableEntry {
		Rule rule; boolean valid; int dy; int z0; int z1;
		TableEntry(Rule rule) { this.rule = rule; }
		/**
		 * Equality ignores valid, dy, z0 and z1, which is what add and contains rely on.
		 */
		public boolean equals(Object obj) {
			if ((obj instanceof TableEntry) && (((TableEntry) obj).rule.equals(rule)))
				return true;
			return false;
		}
	}

}
