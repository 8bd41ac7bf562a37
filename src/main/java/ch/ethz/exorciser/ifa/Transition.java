/*
 * Immutable record of one transition: the source state, the target state and the input character
 * it consumes.
 */
package ch.ethz.exorciser.ifa;

/**
 * class that represents a transition in a FA
 */
public class Transition {
	private State fromState_;
    private State toState_;
    private Character input_;
	
	public Transition( State fromState, State toState, Character input ) {
		this.fromState_ = fromState;
		this.toState_ = toState;
		this.input_ = input;
	}
	public State getFromState() {
		return fromState_;
	}
	public State getToState() {
		return toState_;
	}
	public Character getInput() {
		return input_;
	}
}
