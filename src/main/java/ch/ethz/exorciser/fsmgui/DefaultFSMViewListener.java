package ch.ethz.exorciser.fsmgui;

/**
 * Implements the FSMViewListener class: provide default (non-GUI, just store state
 * until read again!) support for all listener methods.
 */
public class DefaultFSMViewListener implements FSMViewListener {

  /**
   * The last State selected.
   */
  State selState;
  
  /**
   * The last Transition selected.
   */
  Transition selTrans;
  
  public DefaultFSMViewListener() {
    super();
  }

  /**
   * Highlight and mark events are ignored; only selections are stored.
   */
  public void stateHighlighted(State state) {
    // don't do anything
  }

  public void transitionHighlighted(Transition transition) {
    // don't do anything
  }

  public void stateMarked(State state) {
    // don't do anything
  }

  public void transitionMarked(Transition transition) {
    // don't do anything
  }

  /**
   * Holds only the latest selection; a later call, including one with null, replaces it.
   */
  public void stateSelected(State state) {
    selState = state;
  }

  public void transitionSelected(Transition transition) {
    selTrans = transition;
  }

}
