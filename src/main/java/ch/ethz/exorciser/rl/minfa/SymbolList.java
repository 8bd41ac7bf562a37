/*
 * Keeps the symbols shown in one table cell, edits them in place and lays them out as a centered
 * horizontal run. applySymbols rewrites the content while reusing existing Symbol objects, and the
 * add and remove methods move a dragged Symbol between lists. Repeating the same add or remove
 * twice in a row is ignored, so those repeated calls change the list once. backupContentAndInsert
 * and removeAndRestoreContent show a preview holding only the dragged symbol, then put the saved
 * content back. calcSpread computes the size before updateBounds places the list and its symbols
 * in the cell rectangle it is given.
 */
package ch.ethz.exorciser.rl.minfa;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

/**An instance of SymbolList represents the content of one table cell. One SymbolList consists of several Symbols.*/
public class SymbolList {

  public List symbols = new ArrayList();
  public int size(){
  return symbols.size();
  }

  /**
   * Holds the saved content while a one-symbol preview is shown; it is empty otherwise.
   */
  private List backup = new ArrayList();
  
  static int roundness = 8;
  RoundRectangle2D rrect = new RoundRectangle2D.Double(0, 0, 1, 1, roundness,roundness);
  
  private Rectangle bounds = new Rectangle(0, 0, 1, 1);
  
  public int getWidth(){return bounds.width;}
  public int getHeight(){return bounds.height;}
  public int getX(){return bounds.x;}
  public int getY(){return bounds.y;}

  private int textLineY;
  
  public int getTextLineY(){return textLineY;}

  public boolean marked;
  
  Color drawColor;
  Color fillColor;
  
  /**
   * Must be set before calcSpread or updateBounds run, since both read it.
   */
  static Insets insets;

  int symbols_hgap = 3;
  int empty_hgap = 18;
  
  /**
   * True while a single previewed symbol is shown. calcSpread then sizes just that symbol and
   * leaves the list's bounds as they were, and updateBounds centers the symbol.
   */
  boolean USE_OLD_SPREAD = false;


  /**
   * Remembered so that a second add or remove of the same symbol in a row is ignored; each
   * operation clears the other's memory.
   */
  private Symbol lastRemoved;
  private Symbol lastAdded;
  
  public SymbolList(List symbols){
    for(int i = 0; i < symbols.size(); i++){
      this.symbols.add(new Symbol(symbols.get(i), this));
    }
  }
  
  public SymbolList(Object[] symbols){
    for(int i = 0; i < symbols.length; i++){
      this.symbols.add(new Symbol(symbols[i], this));
    }
  }
  
  public SymbolList(Object symbol){
	  if(symbol!=null)
	  symbols.add(new Symbol(symbol, this));
  }
  
  void applySymbol(Object symbol){
	  if(symbol!=null)
	  this.applySymbols(new Object[]{symbol});
	  else
	  this.applySymbols("");
}
  
  void addSymbol(Object symbol, boolean dragable,boolean transparent){
	  if(symbol!=null){
	  this.addSymbols(new Object[]{symbol});
	  Symbol sym=(Symbol)symbols.get(symbols.size()-1);
	  sym.setDragable(dragable);
	  // A transparent symbol is drawn without a background fill.
	  sym.fillBGR=!transparent;
  }
}
  
  void applySymbols(Object[] symbol){
	int i=0;
	// Existing Symbol objects are kept and given new models. With 3 symbols and 1 new value, the
	// first is reused and the while loop removes indices 1 and 2.
	for(i=0; i<symbol.length && i<symbols.size();i++){
      Symbol current = (Symbol) symbols.get(i);
      current.setModel(symbol[i]);
    }
    for(; i<symbol.length;i++){
      symbols.add(new Symbol(symbol[i], this));
    }
    while(symbols.size()>i){
      symbols.remove(i);
    }
}
  
  void applySymbols(String symbole){
		int i=0;
		for(i=0; i<symbole.length() && i<symbols.size();i++){
	      Symbol current = (Symbol) symbols.get(i);
	      // Each character becomes a one-character string model.
	      current.setModel(symbole.substring(i, i+1));
	    }
	    for(; i<symbole.length();i++){
	      symbols.add(new Symbol(symbole.substring(i, i+1), this));
	    }
	    while(symbols.size()>i){
	      symbols.remove(i);
	    }
	}
  
  public void addSymbols(Object[] symbole){
	    for(int i = 0; i < symbole.length; i++){
	      symbols.add(new Symbol(symbole[i], this));
	    }
  }
    
  public Character[] getSymbols(){
    Character[] array = new Character[symbols.size()];
    for(int i = 0; i < array.length; i++){
      // Each symbol contributes the first character of its string, so longer strings are cut to
      // one character.
      array[i] = new Character(symbols.get(i).toString().charAt(0));
    }
    return array;
  }
  
  public void addSymbol(Symbol s){
      this.addSymbol(symbols.size(), s);
  }
  
  public void addSymbol(int i, Symbol s){
	  // Repeats of the last add are skipped until another add, a remove or clearLastAdded resets
	  // the guard.
	  if(s==lastAdded) return;
	  s.setParentSymbolList(this);
	  symbols.add(i, s);
	  lastAdded = s;
	  lastRemoved = null;
  }
  
  public void removeSymbol(Symbol s){
	  if(s==lastRemoved) return;
	  // Only a removal that actually happened sets the guard.
	  if(symbols.remove(s)){
	  lastRemoved = s;
	  lastAdded = null;
	  }
  }
  
 public void removeObject(Object o){
   for(int i = 0; i < symbols.size(); i++){
    Symbol current = (Symbol) symbols.get(i);
    if(current.getModel().equals(o)){
     symbols.remove(current);
     // Stepping back keeps the element that slid into slot i from being skipped.
     i--;
    }
   }
  }
  
  public Character getFirstChar(){
	  if(!symbols.isEmpty())
	    return new Character(symbols.get(0).toString().charAt(0));
	  return null;
  }
  
  public boolean isEmpty(){
    if(symbols.size()==0)return true;
    return false;
  }
  
  public void backupContentAndInsert(Symbol s){
	  // Saves the current symbols and then shows only s. The flag stops calcSpread from shrinking
	  // the list to s's size, so the cell keeps its old footprint.
	  if(s==lastAdded) return;
      backup.clear();
      backup.addAll(symbols);
      symbols.clear();
      this.addSymbol(s);
      USE_OLD_SPREAD = true;
  }
  
  public void removeAndRestoreContent(Symbol s){
	  if(s==lastRemoved) return;
	   // Restores the content only if s is still in the list; otherwise the backup stays, but the
	   // flag is cleared either way.
	   if(symbols.contains(s)){
      this.removeSymbol(s);
      symbols.clear();
      symbols.addAll(backup);
      backup.clear();
	   }
      USE_OLD_SPREAD = false;
  }
  
  public void clearBackup(){
	  backup.clear();
      USE_OLD_SPREAD = false;
  }
  
  public void clearLastAdded(){
	  lastAdded=null;
  }
  
 public void renameObject(Object oldO, Object newO){
   for(int i = 0; i < symbols.size(); i++){
    Symbol current = (Symbol) symbols.get(i);
    if(current.getModel().equals(oldO)){
     current.setModel(newO);
    }
   }
  }
  
  public int indexAt(int x){
    Symbol current = null;
    for(int i = 0; i < symbols.size(); i++){
      current = (Symbol) symbols.get(i);
      // Returns the first symbol whose right edge lies past x, and past the last symbol it returns
      // size(), the append position. With symbols spanning 10–20 and 23–33, x=25 gives 1 and x=40
      // gives 2.
      if(x<current.getX()+current.getWidth()){
        return i;
      }
    }
    return symbols.size();
  }

  void calcSpread(){
	  // Preview mode applies only to a single symbol; once more symbols are present, normal layout
	  // resumes.
	  if(symbols.size()>1 && USE_OLD_SPREAD){
		  USE_OLD_SPREAD = false;
	  }
	  if(USE_OLD_SPREAD && !symbols.isEmpty()){
       Symbol sym = (Symbol) symbols.get(0);
       sym.updateSpread();
      }else{
	  // The width is the left inset plus each symbol and a 3-pixel gap, minus the last gap, plus
	  // the right inset. Symbols 10 and 12 wide give left+25+right, and an empty list gives
	  // left+15+right. The height is at least one font line.
	  int width=insets.left;
	  int height = TableView.fm.getHeight();	  
	  for(int i = 0; i < symbols.size(); i++){
	      Symbol current = (Symbol) symbols.get(i);
	      current.updateSpread();
	      width+=current.getWidth()+symbols_hgap;
	      height = Math.max(height, current.getHeight());
	    }
	  if(symbols.size()==0){
		  width+=empty_hgap;
	  }
	  bounds.width = width+insets.right-symbols_hgap;
	  bounds.height = height+insets.top+insets.bottom;
      }
    }

 void updateBounds(int x, int y, int w, int h){
	  if(symbols.size()>1 && USE_OLD_SPREAD){
		  USE_OLD_SPREAD = false;
	  }
      bounds.x = x;
      bounds.y = y;
      // The list is centered in the w by h cell it is given, so a 40-wide list in a 60-wide cell
      // starts at x+10.
      this.bounds.x = x+(w - bounds.width)/2;
      this.bounds.y = y+(h - bounds.height)/2;
      
      int width=insets.left;
      Symbol current = null;
      for(int i = 0; i < symbols.size(); i++){
        current = (Symbol) symbols.get(i);
        current.updateOrigin(bounds.x+width, bounds.y+insets.top);
        if(USE_OLD_SPREAD){
          // In preview mode the single symbol is centered horizontally in the kept width instead
          // of being placed at the left inset.
          current.updateOrigin(bounds.x+bounds.width/2-current.getWidth()/2, bounds.y+insets.top);
        }
        width+=current.getWidth()+symbols_hgap;
      }
      if(current != null){
        // The list's baseline is taken from its last symbol, or derived from the font when the
        // list is empty.
        textLineY = current.getTextLineY();
      }else{
        textLineY = bounds.y+insets.top+Symbol.insets.top+TableView.fm.getAscent();
      }
     rrect.setFrame(bounds);
    }

 public void paint(Renderer r, Graphics g){
	 r.paintSymbolList(this, g);
      for(int i = 0; i < symbols.size(); i++){
    	  Symbol current = (Symbol) symbols.get(i);
    	  current.paint(r, g);
    }
  }

 public Object objectHitBy(int x, int y){
   // Symbols are tested before the list's own box, so a hit on a symbol returns that symbol.
   for(int i = 0; i < symbols.size(); i++){
    Symbol current = (Symbol) symbols.get(i);
    if(current.contains(x,y)){
     return current;
    }
   }
   if(bounds.contains(x, y)){
    return this;
   }else{
    return null;
   }
  }
}
