/*
 * Represents one draggable glyph inside a cell, wrapping a model object whose string form is what
 * gets shown. updateSpread sizes it from the shared font metrics, and updateOrigin places it while
 * keeping the rounded outline and text baseline in step. grab and setLocation move it under the
 * mouse during a drag. The renderer reads the colors and flags when painting.
 */
package ch.ethz.exorciser.rl.minfa;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

public class Symbol {

  boolean dragged;

  /**sets a symbol to be dragged*/
  public void drag(boolean b){
	  dragged = b;
  }

  boolean dragable = true;
  
  Color drawColor;
  Color fillColor;
  
  public boolean isDragable(){
    return dragable;
  }
  
  public void setDragable(boolean b){
    dragable = b;
  }
  
  boolean fillBGR = true;
  
  public boolean fillBGR(){
    return fillBGR;
  }
  
  boolean visible;
  
  public void setVisible(boolean b){
    visible = b;
  }
  
  static Insets insets = new Insets(0,3,0,2);
  static int roundness = 7;
  RoundRectangle2D rrect = new RoundRectangle2D.Double(0, 0, 1, 1, roundness,roundness);
  
  Rectangle bounds = new Rectangle(0, 0, 1, 1);
  
  public int getWidth(){return bounds.width;}
  public int getHeight(){return bounds.height;}
  public int getX(){return bounds.x;}
  public int getY(){return bounds.y;}
  
  public int getCenterX(){return bounds.x+bounds.width/2;}
  public int getCenterY(){return bounds.y+bounds.height/2;}

  private int textLineY;
  
  public int getTextLineY(){return textLineY;}
  
  private Point mouseRef = new Point(0, 0);

  public Point getMouseRef(){
    return mouseRef;
  }
  
  public void grab(int x, int y){
    // Stores the pointer's offset inside the symbol so setLocation can keep that same point under
    // the pointer. Grabbing a symbol at (100,30) with the pointer at (105,40) stores (5,10).
    mouseRef.setLocation(x-bounds.x, y-bounds.y);
  }
  
  private SymbolList parent;
  
  public SymbolList getParentSymbolList(){
    return parent;
  }
  
  public void setParentSymbolList(SymbolList s){
    parent = s;
  }
  
  private Object model;
  
  public Object getModel(){
    return model;
  }
  
  public Character getChar(){
	    // Uses the first character of the model's string, so the model must print as at least one
	    // character.
	    return new Character(this.toString().charAt(0));
  }
  
  void setModel(Object o){
    model = o;
  }
  
  public Symbol(Object model, SymbolList symbolList){
    this.model = model;
    this.parent = symbolList;
  }

  void setLocation(int x, int y){
    // Continuing the grab example, moving the pointer to (200,80) places the symbol at (195,70).
    updateOrigin(x - mouseRef.x, y - mouseRef.y);
  }

  void updateSpread(){
    String asString = this.model.toString();
    FontMetrics fm = TableView.fm;
    // The width is the string width plus 3 on the left and 2 on the right; the height is just the
    // font height because the top and bottom insets are 0.
    bounds.width = insets.left + fm.stringWidth(asString) + insets.right;
    bounds.height = insets.top + fm.getHeight() + insets.bottom;
    rrect.setFrame(bounds);
  }

  void updateOrigin(int x, int y){
    bounds.x = x;
    bounds.y = y;
    // The text baseline is the top edge plus the font ascent.
    textLineY = y+insets.top+TableView.fm.getAscent();
    rrect.setFrame(bounds);
  }

  public void paint(Renderer r, Graphics g){
    r.paintSymbol(this, g);
  }

  public boolean contains(int x, int y){
    return bounds.contains(x,y);
  }
  
  public String toString(){
    return model.toString();
  }
  
  public Object clone(){
    Symbol clone = new Symbol(model, parent);
    // Only model, parent and bounds carry over; flags, colors and the mouse offset start at their
    // defaults, and the outline is not set to the copied bounds.
    clone.bounds.setBounds(this.bounds.x, this.bounds.y,this.bounds.width, this.bounds.height);
    return clone;
  }
}
