package ch.ethz.exorciser.rl.minfa;

/**
 * Two objects, e.g. a cell of the user's table and the cell of the solution.
 */
public class Pair {
	private Object first;
	private Object second;

	public Pair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}
}
