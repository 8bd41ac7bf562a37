/*
 * Holds one word of the history as one Symbol per character at column i and row nr, plus the
 * replaced (out) and inserted (in) ranges and the production number the renderer draws; -1 in a
 * range means none. Each line keeps its predecessor so the renderer can connect them.
 */
package ch.ethz.exorciser.markov.runtime.ui;

import ch.ethz.exorciser.markov.runtime.Symbol;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * This represents a line in the history-panel with all the additions.
 */
public class Line
{
	private List vSymbol = new ArrayList();
	public int in_begin = -1;
	public int in_end = -1;
	public int out_begin = -1;
	public int out_end = -1;
	public int nr;
	public int prodNr;
	private Line prev = null;

	public Line( String text, int y, Line previous)
	{
		prev = previous;
		nr = y;
		for ( int i = 0; i < text.length(); i++)
			vSymbol.add( new Symbol( text.substring( i, i + 1), i, nr));
	}

	public void setIn( int begin, int end)
	{
		in_begin = begin;
		in_end = end;
	}

	public void setOut( int begin, int end)
	{
		out_begin = begin;
		out_end = end;
	}

	public void setProdNr( int num)
	{
		prodNr = num;
	}

	/**
	 * Rebuilds the word by joining the Symbols' text.
	 */
	public String toString()
	{
		String tmp = ""; //$NON-NLS-1$
		for ( int i = 0; i < vSymbol.size(); i++)
			tmp = tmp.concat( ((Symbol)vSymbol.get( i)).toString());
		return tmp;
	}

	/**
	 * Symbols are painted before the connection, so the brackets are drawn over them.
	 */
	public void paint( Renderer r, Graphics2D g)
	{
		r.paintLineNr( nr, g);
		for ( int i = 0; i < vSymbol.size(); i++)
			((Symbol)vSymbol.get( i)).paint( r, g);
		r.paintConnection( this, g);
	}

	public Line getPrev()
	{
		return prev;
	}

	/**
	 * Makes this line row 0 without ranges and tells every Symbol the same; the predecessor is
	 * kept.
	 */
	public void setFirst()
	{
		for ( int i = 0; i < vSymbol.size(); i++)
			((Symbol)vSymbol.get( i)).setFirst();
		in_begin = -1;
		in_end = -1;
		out_begin = -1;
		out_end = -1;
		nr = 0;
	}
}
