package ch.ethz.exorciser.rl.minfa;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo of the cell changes of one table. The changes made while one user event is
 * dispatched (a drop, a click, a link such as solve or reset) form one step; outside the event
 * thread each change is a step of its own.
 */
public class TableOperations {
	private List undos = new ArrayList(); // steps, each a list of changes {cell, old content, old equiv, new content, new equiv}
	private List redos = new ArrayList();
	private Object lastEvent;
	private boolean replaying = false;

	void record(TableCell cell, Character oldContent, boolean oldEquiv, Character newContent, boolean newEquiv) {
		if (replaying) return;
		Object event = EventQueue.getCurrentEvent();
		if (event == null || event != lastEvent || undos.isEmpty())
			undos.add(new ArrayList());
		lastEvent = event;
		((List) undos.get(undos.size() - 1)).add(new Object[] {cell, oldContent, Boolean.valueOf(oldEquiv), newContent, Boolean.valueOf(newEquiv)});
		redos.clear();
	}

	public boolean undoPossible() {
		return !undos.isEmpty();
	}

	public boolean redoPossible() {
		return !redos.isEmpty();
	}

	/**
	 * Takes back the last step, its changes in reverse order.
	 */
	public void undo() {
		if (!undoPossible()) return;
		List step = (List) undos.remove(undos.size() - 1);
		for (int i = step.size() - 1; i >= 0; i--)
			restore((Object[]) step.get(i), 1);
		redos.add(step);
		lastEvent = null;
	}

	public void redo() {
		if (!redoPossible()) return;
		List step = (List) redos.remove(redos.size() - 1);
		for (int i = 0; i < step.size(); i++)
			restore((Object[]) step.get(i), 3);
		undos.add(step);
		lastEvent = null;
	}

	private void restore(Object[] change, int index) {
		replaying = true;
		try {
			((TableCell) change[0]).restore((Character) change[index], ((Boolean) change[index + 1]).booleanValue());
		} finally {
			replaying = false;
		}
	}
}
