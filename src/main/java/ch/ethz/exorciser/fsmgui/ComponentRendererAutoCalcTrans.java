package ch.ethz.exorciser.fsmgui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * All Transitions are calculated on the fly and
 * get their angles to the rim of the State fixed.
 */
public abstract class ComponentRendererAutoCalcTrans implements ComponentRenderer {
  
  /**
   * Sizes here are in unscaled view units. They are plain instance fields, so code in this package
   * can change them per renderer.
   */
  int CONV_TRANS_GAP = 25; // gap between converse transitions
  
  int SELFSIZE = 50; // size of a selftransition -> #SELFSIZE is length of one control point
  
  /**
   * A self loop leaves the rim at angle - SELFANGLE and returns at angle + SELFANGLE, 50 degrees
   * apart.
   */
  double SELFANGLE = Math.toRadians(25); // angle of zoom onto a selftransition
  
  double HEADLENGTH = 12; // length of the arrow head on transitions
  
  FSMView fsmView;
  
  public String getKey() {
    return ""; //$NON-NLS-1$
  }

  public void setFSMView(FSMView fsmView) {
    // Must be set before calcTransitionLabelCoords, which reads fsmView without a null check.
    this.fsmView = fsmView;
  }

  public abstract void drawBackground(int x, int y, Graphics2D g);

  public abstract Color getTextColor();
  
  protected double getStateStrokeWidth()
  {
    return 0;
  }
  
  protected double getTransitionHeadLength()
  {
    return HEADLENGTH;
  }
  
  public abstract double getStateDiameter(double strokeWidth);

  public abstract Rectangle2D getStateBounds(State state);
  
  public abstract void drawState(State state, Graphics2D g);
  
  public abstract void markState(State state, Graphics2D g);
  
  public abstract void drawTransition(Transition trans, Graphics2D g);

  /**
   * Makes the transition go from the rim of the state instead of its center.
   * 
   * <p>
   * Take care to recalculate angles and stuff _EVERY_ time this method is called.
   */
  public void calcTransitionCoords(Transition t) {
    double stateRadius = getStateDiameter(0) / 2.0;
    // Only half the width is used, since a stroke is centered on the outline and only half of it
    // lies outside the circle.
    double stroke = getStateStrokeWidth() / 2.0;
    double headLength = getTransitionHeadLength();
    
    if(t.to == null) {
      // transition without a target state -> straight line to its end point
      t.type = Transition.LINE;
      
      // Angles here are atan2(dx, dy), measured from the +y axis, so sin gives the x part and cos
      // the y part. A target straight to the right (dx 10, dy 0) gives PI/2, sin 1, cos 0.
      // t.toX/t.toY are shifted in place below, so they must hold the free end point again before
      // each call.
      t.angle = Math.atan2(t.toX - t.from.centerX, t.toY - t.from.centerY);
      t.angleHead = t.angle;
      t.fromX = t.from.centerX + (stateRadius + stroke) * Math.sin(t.angle);
      t.fromY = t.from.centerY + (stateRadius + stroke) * Math.cos(t.angle);
  
      // pull the end point back to leave room for the arrow head
      t.toX -= (int)((headLength/2.0 + stroke) * Math.sin(t.angle));
      t.toY -= (int)((headLength/2.0 + stroke) * Math.cos(t.angle));
    }
    else if( t.from == t.to ) {
      // self transitions -> cubic curves
      t.type = Transition.CUBIC;
      
      // getSelfTransitionAngle returns the middle of the free gap plus PI. The minus signs below
      // turn it back, so the loop points into the gap.
      t.angle = getSelfTransitionAngle(t); 
      t.angleHead = t.angle + SELFANGLE;
      
      // caclulate from- and toX
      t.fromX = t.from.centerX - (stateRadius + stroke) * Math.sin(t.angle-SELFANGLE);
      t.fromY = t.from.centerY - (stateRadius + stroke) * Math.cos(t.angle-SELFANGLE);
      t.toX = t.to.centerX - (stateRadius + headLength/2.0 + stroke) * Math.sin(t.angle+SELFANGLE);
      t.toY = t.to.centerY - (stateRadius + headLength/2.0 + stroke) * Math.cos(t.angle+SELFANGLE);
      
      // calculate control points
      t.ctrlFromX = t.fromX - SELFSIZE * Math.sin(t.angle-SELFANGLE);
      t.ctrlFromY = t.fromY - SELFSIZE * Math.cos(t.angle-SELFANGLE);
      t.ctrlToX = t.toX - SELFSIZE * Math.sin(t.angle+SELFANGLE);
      t.ctrlToY = t.toY - SELFSIZE * Math.cos(t.angle+SELFANGLE);
    }
    else if( converseTransition(t) ) {
      // transitions between two states which also have a converse transition -> curves
      t.type = Transition.QUAD;

      t.angle = Math.atan2(t.to.centerX - t.from.centerX,
                           t.to.centerY - t.from.centerY);
      
      double midX = t.from.centerX + (t.to.centerX - t.from.centerX)/2.0;
      double midY = t.from.centerY + (t.to.centerY - t.from.centerY)/2.0;
      // The control point sits CONV_TRANS_GAP off the midpoint at angle + 90 degrees. From (0,0)
      // to (100,0) the angle is PI/2 and the control is (50,-25). The reverse transition has angle
      // -PI/2 and gets (50,25), so the pair bows apart.
      t.ctrlFromX = midX + CONV_TRANS_GAP * Math.cos(t.angle);
      t.ctrlFromY = midY - CONV_TRANS_GAP * Math.sin(t.angle);
      
      // The ends aim at the control point rather than at the other center, so the curve leaves and
      // meets the rims in the direction it is heading.
      double angleFrom = Math.atan2(t.ctrlFromX - t.from.centerX,
                                    t.ctrlFromY - t.from.centerY);
      double angleTo = Math.atan2(t.to.centerX - t.ctrlFromX,
                                  t.to.centerY - t.ctrlFromY);
      
      t.fromX = t.from.centerX + (stateRadius + stroke) * Math.sin(angleFrom);
      t.fromY = t.from.centerY + (stateRadius + stroke) * Math.cos(angleFrom);
      t.toX = t.to.centerX - (stateRadius + headLength/2.0 + stroke) * Math.sin(angleTo);
      t.toY = t.to.centerY - (stateRadius + headLength/2.0 + stroke) * Math.cos(angleTo);
      
      t.angleHead = angleTo;
    }
    else { 
      // all other transitions -> straight lines
      t.type = Transition.LINE;
      
      // caclulate from- and toX
      t.angle = Math.atan2(t.to.centerX - t.from.centerX,
                          t.to.centerY - t.from.centerY);
      t.angleHead = t.angle;
  
      t.fromX = t.from.centerX + (stateRadius + stroke) * Math.sin(t.angle);
      t.fromY = t.from.centerY + (stateRadius + stroke) * Math.cos(t.angle);
      t.toX = t.to.centerX - (stateRadius + headLength/2.0 + stroke) * Math.sin(t.angle);
      t.toY = t.to.centerY - (stateRadius + headLength/2.0 + stroke) * Math.cos(t.angle);
    }
  }
  
  public Rectangle2D getTransitionLabelBounds(TransitionLabel tl) {
    updateTransitionLabelBounds(tl);
    return tl.bounds;
  }

  protected abstract void updateTransitionLabelBounds(TransitionLabel tl);

  public abstract void drawTransitionLabel(TransitionLabel tl, Graphics2D g);
  
  protected abstract double getAdjustX(TransitionLabel tl, double angle);

  protected abstract double getAdjustY(TransitionLabel tl, double angle);

  
  // rendering hint flags
  /**
   * TransitionLabel is rendered with a background
   */
  protected static String RenderingHint_WithBGR = "w"; //$NON-NLS-1$
  
  public void calcTransitionLabelCoords(TransitionLabel tl) {
    // Bounds are refreshed first because the adjust offsets and the background test below use
    // tl.bounds.
    updateTransitionLabelBounds(tl);
    
    double midX = tl.fat.fromX + (tl.fat.toX - tl.fat.fromX) / 2.0;
    double midY = tl.fat.fromY + (tl.fat.toY - tl.fat.fromY) / 2.0;
    
    // Only self loops are CUBIC. The label goes three quarters of the way from the end-point
    // middle to the control-point middle: with midX 0 and ctrlMidX 40, tl.x starts at 30.
    if (tl.fat.type == Transition.CUBIC) {
      // put the label near the outer end of the cubic curve, a quarter of the
      // way from the middle of the control points towards the middle of the end points
      double ctrlMidX = tl.fat.ctrlFromX + (tl.fat.ctrlToX - tl.fat.ctrlFromX) * 0.5;
      double ctrlMidY = tl.fat.ctrlFromY + (tl.fat.ctrlToY - tl.fat.ctrlFromY) * 0.5;
      tl.x = ctrlMidX - (ctrlMidX - midX) * 0.25;
      tl.y = ctrlMidY - (ctrlMidY - midY) * 0.25;
      tl.angle = Math.atan2(ctrlMidX - midX, ctrlMidY - midY);
      tl.x += getAdjustX(tl, tl.angle);
      tl.y += getAdjustY(tl, tl.angle);
    }
    else {
      // Find a place for the TransitionLabel along the transition: start in the
      // middle and move along the transition until the label does not overlap
      // other transitions or states.
      
      // calculate a point in the middle between the control point and the
      // straight line, default is at (0.5)
      double oX = tl.fat.ctrlFromX - (tl.fat.ctrlFromX - midX) * 0.5;
      double oY = tl.fat.ctrlFromY - (tl.fat.ctrlFromY - midY) * 0.5;
      
      // base vectors for moving the label along a curved transition
      double base1X = midX - oX, base1Y = midY - oY; // ctrl -> midpoint
      double base2X = tl.fat.fromX - midX, base2Y = tl.fat.fromY - midY;  // midpoint -> from

      // Set the angle so we stand over AND away from the transition
      double adjustAngle = 0;
      // For QUAD this is the direction the control point was pushed, so the label moves to the
      // side the curve bows toward.
      if( tl.fat.type == Transition.QUAD )
        adjustAngle = tl.fat.angle + Math.toRadians(90);
      else if( tl.fat.type == Transition.LINE ) {
        // atan2 gives (-PI, PI]. Rightward lines take +90 degrees and leftward ones -90, so a
        // horizontal line gets adjustAngle PI or -PI either way and its label sits on the -y side.
        if( tl.fat.angle > Math.toRadians(0) && tl.fat.angle < Math.toRadians(180) )
          adjustAngle = tl.fat.angle + Math.toRadians(90);
        else
          adjustAngle = tl.fat.angle - Math.toRadians(90);
      }

      // calculate adjustment offset for this angle
      double adjustX = getAdjustX(tl, adjustAngle); 
      double adjustY = getAdjustY(tl, adjustAngle);
      
      if( tl.fat.type == Transition.QUAD ) {
        tl.x = oX;
        tl.y = oY;
      }
      else if( tl.fat.type == Transition.LINE ) {
        tl.x = tl.fat.fromX + (tl.fat.toX - tl.fat.fromX) * 0.5;
        tl.y = tl.fat.fromY + (tl.fat.toY - tl.fat.fromY) * 0.5;
      }
      tl.x += adjustX; 
      tl.y += adjustY;
      
      // only do the elaborate placing when sophisticated repainting is enabled
      if (fsmView.REPAINT_SOPHISTICATED) {
        int nOfAdjustSteps = 10;  // always the same number of steps down to the adjust value
        double stepAdjustX = adjustX / nOfAdjustSteps; // step at which to decrement the adjustments
        double stepAdjustY = adjustY / nOfAdjustSteps;
        
        // This gives about one unit of travel per step along the longer axis: dx 200 gives 0.005.
        // If both ends coincide this is Infinity, and the outer loop makes at most one pass.
        double stepOffs = 1.0 / Math.max(Math.abs(tl.fat.toX - tl.fat.fromX), Math.abs(tl.fat.toY - tl.fat.fromY));  // steps for increment of t
        // The positions tried are t = 0.5, 0.5 - s, 0.5 + 2s, 0.5 - 3s and so on, until offs
        // reaches 0.5, i.e. an end of the transition.
        double offs = 0.0, prefix = 1;  // distance of t from the middle and its alternating sign
        
        // try different t's, alternating sides with growing distance, until a spot is found.
        while( offs < 0.5 && (!fsmView.labelTransFreePoint(tl) || !fsmView.labelStateFreePoint(tl)) )
        {
          // reset adjustments for all new t
          adjustX = getAdjustX(tl, adjustAngle);  
          adjustY = getAdjustY(tl, adjustAngle);
  
          // try to find a FREE point in nOfAdjustSteps steps
          int tryCount = 0;
          // Each inner step slides the label a tenth of the full offset toward the line. The free
          // test runs before the move, so the first test checks the previous spot.
          while( tryCount < nOfAdjustSteps && 
                 (!fsmView.labelTransFreePoint(tl) || !fsmView.labelStateFreePoint(tl))) 
          {
            if( tl.fat.type == Transition.QUAD ) {
              // At offs 0 this is oX/oY. The offs*offs term pulls toward the chord midpoint, while
              // prefix*offs moves toward one end or the other.
              tl.x = oX + base1X * offs*offs + base2X * prefix*offs;
              tl.y = oY + base1Y * offs*offs + base2Y * prefix*offs;
            }
            else if( tl.fat.type == Transition.LINE ) {
              tl.x = tl.fat.fromX + (tl.fat.toX - tl.fat.fromX) * (0.5 + prefix*offs);
              tl.y = tl.fat.fromY + (tl.fat.toY - tl.fat.fromY) * (0.5 + prefix*offs);
            }
            tl.x += adjustX; 
            tl.y += adjustY;
            adjustX -= stepAdjustX; 
            adjustY -= stepAdjustY;
            tryCount++;
          }
          // The hint is cleared and set again on every pass, so only the last placement decides
          // whether a background is drawn.
          tl.removeRenderingHint(RenderingHint_WithBGR);
  
          // if the label got too close to the transition, draw it with a background
          if( Math.abs(adjustX) < Math.abs((tl.bounds.width*0.5 + 0)*Math.sin(adjustAngle)) ||
              Math.abs(adjustY) < Math.abs((tl.bounds.height*0.5 + 0)*Math.cos(adjustAngle)) ) 
          {
            tl.addRenderingHint(RenderingHint_WithBGR);
          }
  
          offs += stepOffs;
          prefix = -prefix;
        }
      }
    } 
  }

  public abstract boolean onMouseOver(State state, double x, double y);
  
  public abstract void onMouseOver(Transition trans, double x, double y); 

  public abstract void onMouseOver(TransitionLabel tl, double x, double y);

  public abstract boolean contains(State state, double x, double y);
  
  public abstract boolean contains(Transition trans, double x, double y);

  public abstract boolean contains(TransitionLabel tl, double x, double y);
  
  // utility methods
  
  /**
   * 
   * @param t the to be checked Transition
   * @return true if there is a transition in the opposite direction
   */
  protected boolean converseTransition(Transition t)
  {
    // A missing target or a self loop never counts as converse.
    if( t.to == null || t.to == t.from )
      return false;
      
    // The same test on the reverse transition is also true, so both transitions of the pair are
    // drawn curved.
    for (int i = 0; i < t.from.inTransitions.size(); i++)
        if ( t.to == ((Transition) t.from.inTransitions.get(i)).from )
          return true;
    return false;
  }
  
  /**
   * Calculates the angle where a transition starts at its state and the angel at 
   * which the head ends at the state base (adjusted by +-#SELFANGLE)
   * 
   * <p>This method works for 
   * transitions that start and end at the same State by the largest gap defined by
   * outgoing transitions from the State, incoming transitions &#216; 180&#176;, 
   * or the angle pointing at the START State, if applicable.
   * 
   * @param t Self-Transition
   * @return the angle, type double in rad
   */
  protected double getSelfTransitionAngle( Transition t )
  {
    // Raw list of Double angles, kept sorted ascending in [0, 2*PI).
    java.util.List angles = new java.util.ArrayList();
    
    // 1.5*PI points toward -x in this sin/cos convention, so the self loop avoids that side.
    if( t.from.isStart() )
      angles.add( new Double(1.5 * Math.PI) );
    
    // get angles of the outgoing transitions
    addOutTransitionAngles(t, angles);
    // get (adjusted) angles of the in-coming transitions
    addInTransitionAngles(t, angles);

    return getMiddleOfLargestGap( angles );
  }
  
  protected void addOutTransitionAngles(Transition t, java.util.List angles) 
  {
    java.util.List tOut = t.from.outTransitions;
    // 9.9 exceeds 2*PI, so every new angle finds a larger element and is inserted in order. The
    // sentinel is removed again after the loop.
    Double sentinel = new Double(9.9);
    angles.add( sentinel );
    
    for( int i = 0; i < tOut.size(); i++ )
    {
      Transition curr = ((Transition)tOut.get(i));
      
      // Self loops are skipped because recalculating them would recurse back into
      // getSelfTransitionAngle.
      if( curr.to != t.from )
      {
        calcTransitionCoords(curr);
        // atan2 gives (-PI, PI]; this shifts the angle into [0, 2*PI) to match the sorted list.
        if( curr.angle < 0 )
          curr.angle += 2*Math.PI;
        
        for( int j = 0; j < angles.size(); j++ )
        {
          if( curr.angle < ((Double)angles.get(j)).doubleValue() ) {
            angles.add(j, new Double(curr.angle));
            break;
          }
        }
      }
    }
    angles.remove(sentinel);
  }
  
  protected void addInTransitionAngles(Transition t, java.util.List angles) 
  {
    java.util.List tIn = t.from.inTransitions;
    Double sentinel = new Double(9.9);
    angles.add( sentinel );
    
    for( int i = 0; i < tIn.size(); i++ )
    {
      Transition curr = ((Transition)tIn.get(i));
      
      if( curr.from != t.from )
      {
        calcTransitionCoords(curr);
        // Adding PI turns the incoming direction into the direction from this state toward the
        // source. The % keeps atan2 angles within [0, 2*PI).
        Double tmp = new Double( ((curr.angle+Math.PI) % (2*Math.PI)) ); 
        if( tmp.doubleValue() < 0 )
          tmp = new Double( tmp.doubleValue() + 2*Math.PI );
        
        for( int j = 0; j < angles.size(); j++ )
        {
          if( tmp.doubleValue() < ((Double)angles.get(j)).doubleValue() ) {
            angles.add(j, tmp);
            break;
          }
        }
      }
    }
    angles.remove(sentinel);
  }
  
  protected double getMiddleOfLargestGap(java.util.List angles)
  {
    // With no neighbours this returns 0, which the minus signs in calcTransitionCoords turn into a
    // loop on the -y side.
    if( angles.size() == 0 )
      return 0;
    
    // With one angle a, the gap is the full circle with middle a + PI; adding PI gives a again, so
    // this matches the general formula.
    if( angles.size() == 1 )
      return ((Double)angles.get(0)).doubleValue();
    
    // These are the gaps between neighbours in the sorted list. The strict > keeps the first of
    // equal gaps.
    double maxRange = 0, bottomOfRange = 0;
    for( int j = 1; j < angles.size(); j++ )
    {
      double currRange = ((Double)angles.get(j)).doubleValue() - 
          ((Double)angles.get(j-1)).doubleValue();
      if( currRange > maxRange ) {
        maxRange = currRange;
        bottomOfRange = ((Double)angles.get(j-1)).doubleValue();
      }
    }
    // This is the wrap-around gap from the last angle to the first plus 2*PI. With 0.5 and 2.0 it
    // is about 4.78, which beats 1.5, so the bottom is 2.0 and the result is (PI + 2.0 + 2.39) %
    // 2*PI, about 1.25.
    double currRange = ((Double)angles.get(0)).doubleValue() + 2*Math.PI - 
        ((Double)angles.get(angles.size()-1)).doubleValue();
    if( currRange > maxRange ) {
      maxRange = currRange;
      bottomOfRange = ((Double) angles.get(angles.size()-1)).doubleValue();
    }
    
    return (Math.PI + bottomOfRange + maxRange/2.0) % (2*Math.PI);
  }

  /**
   * coords holds x,y pairs and needs at least one pair. A trailing odd value is ignored, and the
   * outline is closed back to the first point.
   */
  protected GeneralPath makePath(float[] coords) {
    GeneralPath arrow = new GeneralPath();
    arrow.reset();
    arrow.moveTo(coords[0], coords[1]);
    for( int i = 2; i < coords.length-1; i+=2 )
      arrow.lineTo(coords[i], coords[i+1]);
    arrow.closePath();
    return arrow;
  }
  
}
