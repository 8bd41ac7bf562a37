/*
 * Shows the words of a run as Line objects, one per word, each linked to the line before so the
 * renderer can draw how one word became the next. Events that mark ranges or the production number
 * act on the newest line, so the order in which Visualisation sends them decides which line gets
 * them. Every added or removed line recomputes the preferred size, and handleSetViewDown grows the
 * panel and scrolls to the bottom.
 */
package ch.ethz.exorciser.markov.runtime.ui;

import ch.ethz.exorciser.markov.runtime.Visualisation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Represents the (word-) history and can scroll through it.
 * 
 * @see Visualisation.Listener
 */
public class ApplicationPanel extends JPanel implements Visualisation.Listener, Printable
{
	/**
	 * Line objects, oldest first; each Line's nr equals its index here.
	 */
	private List vLine = new ArrayList();
	/**
	 * Longest word length seen, used for the width; removing lines does not lower it, only a reset
	 * does.
	 */
	int maxlength = 0;
	private Renderer renderer;
	private Visualisation visualisation;
	private Dimension dimPref, dimReal;

	/**
	 * @param visualisation Visualisation to be listened to (i.e. where the changes will come from)
	 */
	public ApplicationPanel( Visualisation visualisation)
	{
		this.visualisation = visualisation;
		visualisation.addSequenceListener( this);
		renderer = new ContrastRenderer();
		setBackground( Color.white);
		setFont( Renderer.PLAIN_FONT);
	}

	/**
	 * @see ApplicationPanel( Visualisation)
	 */
	public void setVisualisation( Visualisation visualisation)
	{
		this.visualisation = visualisation;
	}

	private ApplicationPanel()
	{

	}

	public ApplicationPanel( List lines)
	{
		vLine = lines;
		renderer = new ContrastRenderer();
		setBackground( Color.white);
		setFont( Renderer.PLAIN_FONT);
	}

	/**
	 * Clone the important parts without input
	 */
	public Object clone()
	{
		// Copies the list element by element, so the clone has its own list but shares the Line
		// objects; it has no Visualisation and is not registered as a listener.
		ApplicationPanel clone = new ApplicationPanel();
		clone.vLine = new ArrayList();
		for ( int i = 0; i < vLine.size(); i++)
			clone.vLine.add( vLine.get( i));
		clone.setBackground( Color.white);
		clone.renderer = new ContrastRenderer();
		clone.setFont( Renderer.PLAIN_FONT);
		clone.maxlength = maxlength;
		return clone;
	}

	public List getLines()
	{
		return vLine;
	}

	public void handleReset()
	{
		vLine.clear();
		maxlength = 0;
		handleNewLine( visualisation.getActString());
	}

	/**
	 * The new Line gets the list size as its number and the previous last line as predecessor.
	 */
	public void handleNewLine( String line)
	{
		maxlength = Math.max( maxlength, line.length());
		if ( vLine.size() > 0)
			vLine.add( new Line( line, vLine.size(), (Line)vLine.get( vLine.size() - 1)));
		else
			vLine.add( new Line( line, 0, null));
		resized();
	}

	/**
	 * Width is 20 px per character plus 60, height 40 px per line: 10 characters on 3 lines give
	 * 260 by 120. Once there is a root pane, the parent and grandparent are cast to JComponent, so
	 * the panel must sit in a viewport inside a scroll pane.
	 */
	public void resized()
	{
		setPreferredSize( new Dimension( maxlength * Renderer.X_WIDTH + 60, vLine.size() * Renderer.Y_WIDTH));
		setMinimumSize( getPreferredSize());
		if ( getRootPane() != null)
		{
			((JComponent)getParent()).revalidate(); //viewport
			((JComponent)getParent().getParent()).revalidate(); //JSCrollPane
			getRootPane().repaint();
		}
	}

	public Dimension getSizeForPrint()
	{
		return new Dimension( maxlength * Renderer.X_WIDTH + 60, vLine.size() * Renderer.Y_WIDTH);
	}

	public void paintComponent( Graphics graphics)
	{
		super.paintComponent( graphics);
		Graphics2D g = (Graphics2D)graphics;
		renderer.paintPanel( this, g);
		for ( int i = 0; i < vLine.size(); i++)
			((Line)vLine.get( i)).paint( renderer, g);
	}

	public String getLineToString( int line)
	{
		return ((Line)vLine.get( line)).toString();
	}

	/**
	 * Everything goes on page 0, shifted into the imageable area; later pages do not exist.
	 */
	public int print( Graphics g, PageFormat p, int pageIndex)
	{
		if ( pageIndex > 0)
			return Printable.NO_SUCH_PAGE;
		Graphics2D g2D = (Graphics2D)g;
		g2D.translate( p.getImageableX(), p.getImageableY());
		paint( g2D);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Called after the new line is added, so the inserted range belongs to the newest word;
	 * handleOut, sent before the new line, marks the word it came from.
	 */
	public void handleIn( int begin, int end)
	{
		((Line)vLine.get( vLine.size() - 1)).setIn( begin, end);
	}

	public void handleOut( int begin, int end)
	{
		((Line)vLine.get( vLine.size() - 1)).setOut( begin, end);
	}

	public void handleProductionNumber( int nr)
	{
		((Line)vLine.get( vLine.size() - 1)).setProdNr( nr);
	}

	public void handleRemoveLastLine()
	{
		vLine.remove( vLine.size() - 1);
		resized();
	}

	/**
	 * The height is raised to the preferred height first, so the bottom rectangle lies inside the
	 * panel when it is scrolled to.
	 */
	public void handleSetViewDown()
	{
		resized();
		dimPref = getPreferredSize();
		dimReal = getSize();
		if ( dimPref.height > dimReal.height)
			setSize( dimReal.width, dimPref.height);
		scrollRectToVisible( new Rectangle( new Point( 1, dimPref.height)));
		resized();
	}

	public int lineNr()
	{
		return vLine.size();
	}
}
