/*
 * Defines the drawing strategy that views hand their rows, labels, symbol lists and symbols to. It
 * also supplies the colors for the cursor and for painted, dragged, head and tail symbols.
 * Subclasses do the painting and marking, while the base keeps a first-pass flag that epilog
 * clears after the first pass and reset sets again.
 */
package ch.ethz.exorciser.rl.minfa;

import java.awt.Color;
import java.awt.Graphics;

public abstract class Renderer{

  public abstract Color getCursorColor();
  public abstract Color getPaintSymColor();
  public abstract Color getDragSymColor();
  public abstract Color getHeadSymColor();
  public abstract Color getTailSymColor();
  
  public abstract void configureView(TableView tv);
  
  public abstract void paintSymbol(Symbol s, Graphics g);
  public abstract void markSymbol(Symbol s, Color c);
  
  public abstract void paintSymbolList(SymbolList sl, Graphics g);
  public abstract void markSymbolList(SymbolList sl, Color c);
  
  public abstract void paintRowLabel(RowLabel rl, Graphics g);
  public abstract void markRowLabel(RowLabel rl, Color c);
  
  public abstract void paintTableView(TableView tv, Graphics g);
  
  public void prolog(){
  }
  
  public void epilog(){
    if(FIRST_TIME){
      FIRST_TIME = false;
    }
  }
  
  boolean FIRST_TIME = true;
  public void reset(){
    FIRST_TIME = true;
  }
  
  /**mixes two colors together taking in account the relation*/
  public static Color mixColor(Color c1, Color c2, double rel){
		// rel weights c1 and 1-rel weights c2, so mixing red (1,0,0) with blue (0,0,1) at 0.25
		// gives (0.25,0,0.75); values outside 0..1 yield null.
		if(rel>1 || rel<0)
		  return null;
		float cc1[]=new float[3];
		float cc2[]=new float[3];
		c1.getColorComponents(cc1);
		c2.getColorComponents(cc2);
		return new Color((float)(cc1[0]*rel+cc2[0]*(1-rel)),(float)(cc1[1]*rel+cc2[1]*(1-rel)),(float)(cc1[2]*rel+cc2[2]*(1-rel)));
	}
}
