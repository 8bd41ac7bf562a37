/*
 * Draws the history panel with anti-aliasing: line numbers, characters on a grid of X_WIDTH by
 * Y_WIDTH pixels and, in the highlight colour, a bracket under each replaced range, a bracket
 * above each inserted range, a connecting line and the production number.
 */
package ch.ethz.exorciser.markov.runtime.ui;

import ch.ethz.exorciser.markov.runtime.Symbol;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * ContrastRenderer is an implementation of an grafic-renderer which paints the
 * history and the transformations from one line to the other.
 * 
 * @see Renderer, Visualisation
 */
public class ContrastRenderer implements Renderer
{
	public void paintPanel( JComponent panel, Graphics2D g)
	{
		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}

	/**
	 * Splits the text at each "/nl" and draws the pieces on rows 18 px apart starting at row i:
	 * "ab/nlcd" with i = 0 puts "ab" at y 18 and "cd" at y 36.
	 */
	public void writeText( String string, Graphics2D g, int i)
	{
		int idx;
		int val = 0;
		g.setColor( TEXTCOLOR);
		while ( (idx = string.indexOf( "/nl", val)) != -1)
		{
			g.drawString( string.substring( val, idx), 5, 18 * i + 18);
			val = idx + 3;
			i++;
		}
		g.drawString( string.substring( val, string.length()), 5, 18 * i + 18);
	}

	public void paintLineNr( int nr, Graphics2D g)
	{
		g.drawString( nr + ":", BORDER, nr * Y_WIDTH + BORDER); //$NON-NLS-1$
	}

	/**
	 * Columns start SPACE px in plus a quarter column, so column 2 is drawn at x 40 + 50 + 5 = 95.
	 */
	public void paintSymbol( Symbol sym, Graphics2D g)
	{
		g.drawString( sym.toString(), sym.x * X_WIDTH + SPACE + X_WIDTH / 4, sym.y * Y_WIDTH + BORDER);
	}

	/**
	 * The out bracket spans 15 to 25 px below the line's base and the in bracket 5 to 15 px. The
	 * connector runs between their middles; out range 1..3 gives x 20 + 50 + 20 = 90. getPrev must
	 * be non-null whenever in_begin is set.
	 */
	public void paintConnection( Line line, Graphics2D g)
	{
		g.setColor( HIGHLIGHT);
		if ( line.out_begin > -1)
		{
			g.drawLine( line.out_begin * X_WIDTH + SPACE, line.nr * Y_WIDTH + OUT_UP, line.out_begin * X_WIDTH + SPACE, line.nr * Y_WIDTH + OUT_DOWN);
			g.drawLine( line.out_end * X_WIDTH + SPACE, line.nr * Y_WIDTH + OUT_UP, line.out_end * X_WIDTH + SPACE, line.nr * Y_WIDTH + OUT_DOWN);
			g.drawLine( line.out_begin * X_WIDTH + SPACE, line.nr * Y_WIDTH + OUT_DOWN, line.out_end * X_WIDTH + SPACE, line.nr * Y_WIDTH + OUT_DOWN);
		}
		if ( line.in_begin > -1)
		{
			g.drawLine( line.in_begin * X_WIDTH + SPACE, line.nr * Y_WIDTH + IN_UP, line.in_begin * X_WIDTH + SPACE, line.nr * Y_WIDTH + IN_DOWN);
			g.drawLine( line.in_end * X_WIDTH + SPACE, line.nr * Y_WIDTH + IN_UP, line.in_end * X_WIDTH + SPACE, line.nr * Y_WIDTH + IN_DOWN);
			g.drawLine( line.in_begin * X_WIDTH + SPACE, line.nr * Y_WIDTH + IN_DOWN, line.in_end * X_WIDTH + SPACE, line.nr * Y_WIDTH + IN_DOWN);
		}
		if ( line.in_begin > -1)
		{
			g.drawLine( ( line.getPrev().out_end - line.getPrev().out_begin) * X_WIDTH / 2 + SPACE + line.getPrev().out_begin * X_WIDTH, ( line.nr - 1) * Y_WIDTH + OUT_DOWN, ( line.in_end - line.in_begin) * X_WIDTH / 2 + SPACE + line.in_begin * X_WIDTH, line.nr * Y_WIDTH + IN_DOWN);
			g.drawString( Integer.toString( line.prodNr), ( ( ( line.in_end - line.in_begin) * X_WIDTH / 2 + SPACE + 2 + line.in_begin * X_WIDTH + ( line.getPrev().out_end - line.getPrev().out_begin) * X_WIDTH / 2 + SPACE + line.getPrev().out_begin * X_WIDTH) / 2) + 5, line.nr * Y_WIDTH);
		}
		// Restores the text colour for the drawing that follows.
		g.setColor( TEXTCOLOR);
	}
}
