/*
 * Holds the geometry of the circular label drawn at the start of a table row for one state, and
 * answers hit tests against that circle. The label text and accepting flag are read from the
 * state, and the position is set through updateOrigin when the row is laid out.
 */
package ch.ethz.exorciser.rl.minfa;

import ch.ethz.exorciser.ifa.State;

import java.awt.Color;
import java.awt.Rectangle;

public class RowLabel {

  static int spaceX = 44;
  static int spaceY = 38;
  private static int gap = -3;
  public int acceptBorder = 6;
  
  private State state;
  
  Color drawColor;
  Color fillColor;
  
  public State getState(){
	  return state;
  }
  
  public String getLabel(){
	return ((String)state.getLabel()).trim();
  }
  
  public boolean isAccepting(){
	return state.isAccepting();
  }
  
  /**
   * With gap -3 the box grows by 3 on every side: x and y start at -3, the width is 44+6=50 and
   * the height is 38+6=44.
   */
  Rectangle bounds = new Rectangle(gap, gap, spaceX-2*gap, spaceY-2*gap);
  
  public int getWidth(){ return bounds.height; }
  public int getHeight(){return bounds.height;}
  public int getX(){return bounds.x+(spaceX-spaceY)/2-1;}
  public int getY(){return bounds.y+1;}

  
  public int getLabel_X(){return bounds.x+spaceX/2-gap-TableView.labelFm.stringWidth(getLabel())/2;}
  public int getLabel_Y(){return (int)(bounds.y+spaceY/2-gap+TableView.labelFm.getHeight()*0.3);}

  
  public RowLabel(State s){
    this.state = s;
  }

  public void updateOrigin(int x, int y){
    // The negative gap moves the box 3 pixels up and left of the given origin.
    bounds.x = x+gap;
    bounds.y = y+gap;
  }
  
  public boolean contains(int x, int y){
    // The circle's center lies one radius in from the box's top-left corner. With spaceY 38 and
    // gap -3 the radius is 41/2 = 20, and points exactly on the circle count as outside.
    int radius = (spaceY-gap)/2;
    int centerX = bounds.x+radius;
    int centerY = bounds.y+radius;
    int dx = x-centerX;
    int dy = y-centerY;
    if(dx*dx+dy*dy<radius*radius){
      return true;
    }else{
      return false;
    }
  }
}
