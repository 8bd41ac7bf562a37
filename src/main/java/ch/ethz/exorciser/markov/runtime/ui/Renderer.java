/*
 * Fixes the fonts, colours and pixel layout shared by the history panel and its renderers, and the
 * drawing calls that a Line and the panel make on a renderer.
 */
package ch.ethz.exorciser.markov.runtime.ui;

import ch.ethz.exorciser.markov.runtime.Symbol;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * A Renderer handles a singel line of the history-panel and paints it.
 * The Line also draws the symbols using this class.
 * 
 * @see Line
 */
public interface Renderer
{
	/**
	 * Point size of all four fonts; the button font is 2 points smaller.
	 */
	public static final int FONTSIZE = 14;
	public static final Font BOLD_FONT = new Font( "Dialog", Font.BOLD, FONTSIZE); //$NON-NLS-1$
	public static final Font ITALIC_FONT = new Font( "Dialog", Font.ITALIC, FONTSIZE); //$NON-NLS-1$
	public static final Font PLAIN_FONT = new Font( "Dialog", Font.PLAIN, FONTSIZE); //$NON-NLS-1$
	public static final Font BUTTON_FONT = new Font( "Dialog", Font.BOLD, FONTSIZE - 2); //$NON-NLS-1$
	public static final Color TEXTCOLOR = new Color( 0, 0, 0);
	public static final Color HIGHLIGHT = new Color( 250, 0, 0);
	public static final Color BACKGROUND = new Color( 240, 240, 240);
	public static final Color MARK = new Color( 100, 100, 100);
	/**
	 * Layout in pixels: each character column is X_WIDTH wide starting SPACE px from the left, and
	 * each line is Y_WIDTH high; the IN and OUT values are offsets from a line's base y where the
	 * inserted and replaced brackets start and end.
	 */
	public static final int BORDER = 20;
	public static final int X_WIDTH = 20;
	public static final int Y_WIDTH = 40;
	public static final int SPACE = 50;
	public static final int IN_UP = 15;
	public static final int IN_DOWN = 5;
	public static final int OUT_UP = 15;
	public static final int OUT_DOWN = 25;

	public void paintPanel( JComponent panel, Graphics2D g);

	/**
	 * ContrastRenderer treats the third argument as the row where the text starts, not as a pixel
	 * position.
	 */
	public void writeText( String string, Graphics2D g, int x);

	public void paintSymbol( Symbol sym, Graphics2D g);

	public void paintConnection( Line line, Graphics2D g);

	public void paintLineNr( int nr, Graphics2D g);
}
