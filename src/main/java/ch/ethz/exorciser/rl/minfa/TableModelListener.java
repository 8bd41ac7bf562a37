package ch.ethz.exorciser.rl.minfa;

/**
 * Receives the events of a table model (see TableEvent for the codes).
 */
public interface TableModelListener {

	public void notify(TableEvent e);
}
