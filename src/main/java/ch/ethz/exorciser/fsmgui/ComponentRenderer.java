package ch.ethz.exorciser.fsmgui;

import ch.ethz.exorciser.Messages;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public interface ComponentRenderer {
  /**
   * Looked up once when the interface is initialized, so the label text stays fixed for the rest
   * of the run.
   */
  public final static String START = Messages.getString("FSM.label.start"); //$NON-NLS-1$
  
  // Constants to denote the source of marking
  // can be used to base coloring on them
  public final static Object MARK_MARKED = new Object();
  /**
   * These markers carry no data. Each is a distinct Object, so they can only be told apart by
   * reference (==).
   */
  public final static Object MARK_NOT_MARKED = new Object();
  public final static Object MARK_RED = new Object();
  public final static Object MARK_BLUE = new Object();
  public final static Object MARK_GREEN = new Object();
  
  public String getKey();
  
  public void setFSMView(FSMView fsmView);
  
  
  /**
   * 
   * @param x -1 stands for fit to whole background width, i.e. 
   * don't print out new margins. If any number >= 0, assume this 
   * number as x start for printing. So points equal or bigger 0 
   * won't be affected.
   * @param y -1 see x, but for y
   * @param g
   */
  public void drawBackground(int x, int y, Graphics2D g);
  
  public Color getTextColor();
  
  /**
   * ComponentRendererAutoCalcTrans calls this with 0 and adds half of getStateStrokeWidth() itself
   * when placing transition ends.
   */
  public double getStateDiameter(double strokeWidth);

  /**
   * Should also consider stroke width.
   * Don't forget to call state.setBounds(...)
   * 
   * @param state
   * @return
   */
  public Rectangle2D getStateBounds(State state);
  
  public void drawState(State state, Graphics2D g);
  
  public void markState(State state, Graphics2D g);
  
  public void drawTransition(Transition t, Graphics2D g);
  
  /**
   * 
   * @param t the Transition
   */
  public void calcTransitionCoords(Transition t);
  
  public Rectangle2D getTransitionLabelBounds(TransitionLabel tl);
  
  public void drawTransitionLabelQuick(TransitionLabel tl, Graphics2D g);
  
  /**
   * 
   * @param tl the TransitionLabel
   * @param g the graphics context
   */
  public void drawTransitionLabel(TransitionLabel tl, Graphics2D g);
  
  /**
   * In ComponentRendererAutoCalcTrans this reads the owning transition's coordinates, so
   * calcTransitionCoords must run for that transition first.
   */
  public void calcTransitionLabelCoords(TransitionLabel tl);
  
  /**
   * 
   * @param state
   * @param x x coord in unscaled space
   * @param y y coord in unscaled space
   * @return true if view should be repainted
   */
  public boolean onMouseOver(State state, double x, double y);
  
  /**
   * 
   * @param trans
   * @param x x coord in unscaled space
   * @param y y coord in unscaled space
   */
  public void onMouseOver(Transition trans, double x, double y);
  
  /**
   * 
   * @param tl
   * @param x x coord in unscaled space
   * @param y y coord in unscaled space
   */
  public void onMouseOver(TransitionLabel tl, double x, double y);

  /**
   * 
   * @param state
   * @param x x coord in unscaled space
   * @param y y coord in unscaled space
   */
  public boolean contains(State state, double x, double y);
  
  /**
   * 
   * @param trans
   * @param x x coord in unscaled space
   * @param y y coord in unscaled space
   */
  public boolean contains(Transition trans, double x, double y);
  
  public boolean contains(TransitionLabel tl, double x, double y);
}
