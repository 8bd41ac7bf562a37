/*
 * Lays out and paints one row of the table: a state label followed by one symbol list per cell.
 * The constructor wraps each cell's content in a SymbolList and records the pairing in both of the
 * parent view's maps. calcSpreads sizes each list, and updateBounds then places the label and
 * lists using the parent's column widths. paint and objectHitBy rely on the positions updateBounds
 * has set.
 */
package ch.ethz.exorciser.rl.minfa;

import ch.ethz.exorciser.ifa.State;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

public class RowUI {

  List items = new ArrayList();
  static int roundness = 8;
  RoundRectangle2D rrect = new RoundRectangle2D.Double(0, 0, 1, 1, roundness,roundness);
  
  Rectangle bounds = new Rectangle(0, 0, 1, 1);
  
  public int getWidth(){return bounds.width;}
  public int getHeight(){return bounds.height;}
  public int getX(){return bounds.x;}
  public int getY(){return bounds.y;}
  
  static int hgap = 47;

  int indexX;
  State state;
  RowLabel label;
  TableView parent;
  int index;


public State getState(){
return state;
}

  public RowLabel getRowLabel(){
	  return label;
  }

  /**indicates if a row is marked*/
  boolean marked = false;
  
  /**marks or unmarks this row*/
  public void mark(boolean b){
   marked = b;
  }
  
  public RowUI(TableCell[] cells, State state, TableView parent, int index){
    for(int i = 0; i < cells.length; i++){
      SymbolList syml = new SymbolList(cells[i].getContent());
      items.add(syml);
      // Both directions are recorded for every cell, list to cell in s2c and cell to list in c2s.
      parent.s2c.put(syml, cells[i]);
      parent.c2s.put(cells[i], syml);
    }
    this.state = state;
    this.label = new RowLabel(state);
    this.parent = parent;
    this.index = index;
  }

  void unmarkAllItems(Renderer renderer){
    for(int i = 0; i < items.size(); i++){
      SymbolList current = (SymbolList) items.get(i);
      renderer.markSymbolList(current, null);
    }
  }
  
  /**calculates the minimal size of this object*/
  void calcSpreads(){
    for(int i = 0; i < items.size(); i++){
      SymbolList current = (SymbolList) items.get(i);
      current.calcSpread();
    }
  }
  
  
  int getWidth(int i){
    SymbolList current = (SymbolList) items.get(i);
    // A cell is never narrower than the label spacing of 44 or lower than 38, so short or empty
    // lists still get a full-size slot.
    return Math.max(RowLabel.spaceX, current.getWidth());
  }
  
  int getHeight(int i){
    SymbolList current = (SymbolList) items.get(i);
    return Math.max(RowLabel.spaceY, current.getHeight());
  }

  void updateBounds(int x, int y, int h){
    bounds.x = x;
    bounds.y = y;
    bounds.height = h;
    // Example: if column index-1 is 64 wide, the label origin moves left by (64-44)/2 = 10;
    // otherwise the label sits at x.
    if(index>0 && parent.getColWidth(index-1)>RowLabel.spaceX){
	    label.updateOrigin(x-(parent.getColWidth(index-1) - RowLabel.spaceX)/2 , y);
	}else{
	    label.updateOrigin(x , y);
	}
    // The first cell starts after the label width 44 and the gap 47, at x+91, and cell i takes
    // column i+index's width. With columns 50 and 60 the running width goes 91, 188, 295, and
    // dropping the trailing gap gives a row width of 248.
    int width = RowLabel.spaceX+hgap;
    for(int i = 0; i < items.size(); i++){
      SymbolList current = (SymbolList) items.get(i);
      current.updateBounds(x+width, y, parent.getColWidth(i+index), h);
      width+= parent.getColWidth(i+index) + hgap;
    }
    bounds.width = width - hgap;
    
  }
  
  public void paint(Renderer r, Graphics2D g){
    r.paintRowLabel(label, g);
    for(int i = 0; i < items.size(); i++){
      SymbolList current = (SymbolList) items.get(i);
      current.paint(r, g);
    }
  }
  
  public Object objectHitBy(int x, int y){
    // Hits are tested from the most specific object outward: first the label, then a symbol or its
    // list, then the row's own rectangle.
    if(label.contains(x, y)){
      return label;
    }
    for(int i = 0; i < items.size(); i++){
      SymbolList current = (SymbolList) items.get(i);
      Object obj = current.objectHitBy(x, y);
      if(obj != null){
        return obj;
      }
    }
    if(bounds.contains(x, y)){
      return this;
    }else{
      return null;
    }
  }
  
}
