/*
 * Runs a Markov algorithm on a word, one production application per step, and reports each change
 * to registered listeners. A forward step tries productions in list order from prodNr, applies the
 * first whose left side occurs in the word at its leftmost occurrence, records a Mutation in the
 * shared history and starts again at production 0; a backward step undoes the newest Mutation. The
 * run loop repeats steps in the current direction until stop is set by single-step mode, pause,
 * interrupt, reset, a limit, a STOP production or no production applying.
 */
package ch.ethz.exorciser.markov.runtime;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Notifications;
import ch.ethz.exorciser.markov.grammar.Grammar;
import ch.ethz.exorciser.markov.grammar.Production;
import ch.ethz.exorciser.markov.runtime.ui.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the generation-process for words using a given grammar.
 * Each step calls listeners to update their interface. Step by step forwards or backwards
 * can be processed also like play, pause and stop.
 * 
 * @see Listener
 */
public class Visualisation extends Thread
{
	/**
	 * Receives the changes of a run; each notify method below calls one of these on every
	 * registered listener in registration order.
	 */
	public static interface Listener
	{
		public void handleReset();

		public void handleNewLine( String line);

		public void handleRemoveLastLine();

		public void handleSetViewDown();

		public void handleOut( int begin, int end);

		public void handleIn( int begin, int end);

		public void handleProductionNumber( int num);

		/**
		 * Does nothing for every event, so a listener can extend it and override only the events
		 * it needs.
		 */
		public static class Adapter implements Listener
		{
			public void handleReset() {}

			public void handleNewLine( String line) {}

			public void handleRemoveLastLine() {}

			public void handleSetViewDown() {}

			public void handleOut( int begin, int end) {}

			public void handleIn( int begin, int end) {}

			public void handleProductionNumber( int num) {}			
		}
	}

	/**
	 * Value of direction that makes run step forward; false makes it step backward.
	 */
	private static boolean FORWARD = true;

	/**
	 * Production objects of the grammar; a production's index here is the number stored in each
	 * Mutation and sent to listeners.
	 */
	private List productions;
	/**
	 * One Mutation per applied production, newest last; the caller supplies this list and
	 * getHistory returns the same object, so it is shared.
	 */
	private List history;
	/**
	 * Current word; starts as the given input and is replaced by each forward or backward step.
	 */
	private String actString;
	private String givenInput;
	private Notifications notifications;
	private Constraints constraints;
	private int stepLimit;
	private int stringLimit;
	/**
	 * Index of the next production to try going forward; set to 0 after each application and at
	 * the start of run.
	 */
	private int prodNr;
	/**
	 * The pause between steps is DELAY * (100 - speed) ms: speed 50 waits 1000 ms, speed 90 only
	 * 200 ms.
	 */
	private int speed;
	private boolean direction = FORWARD;
	private boolean finished = false;
	/**
	 * Written by pause, interrupt, reset and setStep from other threads and read by the run loop,
	 * hence volatile.
	 */
	private volatile boolean stop;
	/**
	 * In single-step mode each applied or undone production sets stop, so run ends after one
	 * change and the production used is marked.
	 */
	private boolean step;
	private final int DELAY = 20;

	public Visualisation( Grammar grammar, String string, String input, Constraints constr, Notifications notifications, List history)
	{
		this.history = history;
		changeSetting( grammar, string, input, constr, notifications);
	}

	public Visualisation( Grammar grammar, String string, String input, Notifications notifications, List history)
	{
		this.history = history;
		changeSetting( grammar, string, input, new Constraints(), notifications);
	}

	public List getHistory() { return history; }

	/**
	 * A null input leaves the given input and current word unchanged; with an input, a null string
	 * starts at the input, otherwise at string. Constraints are set after the input so the limits
	 * use the new input's length.
	 */
	public void changeSetting( Grammar grammar, String string, String input, Constraints constr, Notifications notifications)
	{
		setGrammar( grammar);
		setFeedback( notifications);
		if ( input != null)
		{
			setGivenInput( input);
			if ( string == null)
				actString = input;
			else
				actString = string;
		}
		if ( constr != null)
			setConstraints( constr);
	}

	public void changeGrammar( Grammar grammar)
	{
		setGrammar( grammar);
	}

	/**
	 * givenInput must already be set, because both limits are derived from its length; a null
	 * argument falls back to default Constraints.
	 */
	public void setConstraints( Constraints c)
	{
		if ( c != null)
			constraints = c;
		else
			constraints = new Constraints();
		stringLimit = constraints.getRelativeStringLimit( givenInput.length());
		stepLimit = constraints.getRelativeStepLimit( givenInput.length());
	}

	private void setGrammar( Grammar grammar)
	{
		productions = grammar.getProductions();
	}

	private void setFeedback( Notifications n)
	{
		notifications = n;
	}

	public void setGivenInput( String input)
	{
		givenInput = input;
	}

	public String getActString() { return actString; }

	/**
	 * Clears the shared history and restores the input, then sets stop so a running loop ends
	 * after its current step.
	 */
	public void reset()
	{
		history.clear();
		actString = givenInput;
		notifyReset();
		finished = false;
		stop = true;
	}

	public void speedChanged( int newSpeed)
	{
		speed = newSpeed;
	}

	public void setDirection( boolean dir)
	{
		direction = dir;
	}

	/**
	 * direction is read before every step, so setDirection can turn a running loop around; after
	 * the loop the view is scrolled to the newest line.
	 */
	public void run()
	{
		prodNr = 0;
		stop = false;
		while ( !stop)
		{
			if ( direction)
				stepForward();
			else
				stepBackward();
		}
		notifySetViewDown();
	}

	/**
	 * Each call applies at most one production; if the tried one does not match, only prodNr
	 * advances, so even in step mode run keeps trying until something is applied or the list is
	 * exhausted.
	 */
	public void stepForward()
	{
		if ( finished)
		{
			notifications.addWarningNotification( Messages.getString( "Markov.feedback.already_done.title"), Messages.getString( "Markov.feedback.already_done"));	//$NON-NLS-1$ //$NON-NLS-2$
			notifications.getRootPane().repaint();
			stop = true;
		}
		else if ( productions.size() == 0)
		{
			stop = true;
			notifications.addWarningNotification( Messages.getString( "Markov.feedback.empty.algorithm.title"), Messages.getString( "Markov.feedback.empty.algorithm"));	//$NON-NLS-1$ //$NON-NLS-2$
		}
		else if ( history.size() > stepLimit)
		{
			// Checked before applying, so up to stepLimit + 1 productions run: with stepLimit 10
			// the call after the 11th entry stops.
			stop = true;
			notifications.addErrorNotification( Messages.getString( "Markov.feedback.step_limit_exceeded.title"), Messages.getString( "Markov.feedback.step_limit_exceeded").replaceAll( "\\$STEPLIMIT", constraints.getRelativeStepLimitAsHTML()));	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else if ( actString.length() > stringLimit)
		{
			stop = true;
			notifications.addErrorNotification( Messages.getString( "Markov.feedback.string_limit_exceeded.title"), Messages.getString( "Markov.feedback.string_limit_exceeded").replaceAll( "\\$STRINGLIMIT", constraints.getRelativeStringLimitAsHTML()));	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else
		{
			// -1 means the production's left side does not occur in the word.
			int pos = applicable( prodNr);
			if ( pos > -1)
			{
				applicateProduction( prodNr, pos);
				// Above speed 85 the view scrolls only when the history size is a multiple of 5,
				// e.g. after steps 5, 10 and 15.
				if ( speed > 85 ? history.size() % 5 == 0 : true)
					notifySetViewDown();
				// In step mode the mark moves from the production of the previous entry to the
				// current one; otherwise the thread sleeps, and an interrupt ends the sleep early
				// without error.
				if ( step)
				{
					if ( history.size() > 1)
						((Production)productions.get( ((Mutation)history.get( history.size() - 2)).getProdNr())).removeAttribute( "MARK"); //$NON-NLS-1$
					stop = true;
					((Production)productions.get( prodNr)).setAttribute( "MARK", Renderer.HIGHLIGHT); //$NON-NLS-1$
				}
				else
					try{ sleep( DELAY * ( 100 - speed));} catch( Exception e){}
				// A production with STOP ends the algorithm right after it is applied; the limits
				// are checked again so exceeding them is reported as an error instead of normal
				// completion.
				if ( ((Production)productions.get( prodNr)).hasAttribute( "STOP")) //$NON-NLS-1$
				{
					if ( history.size() > stepLimit)
					{
						stop = true;
						notifications.addErrorNotification( Messages.getString( "Markov.feedback.step_limit_exceeded.title"), Messages.getString( "Markov.feedback.step_limit_exceeded").replaceAll( "\\$STEPLIMIT", constraints.getRelativeStepLimitAsHTML()));	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					else if ( actString.length() > stringLimit)
					{
						stop = true;
						notifications.addErrorNotification( Messages.getString( "Markov.feedback.string_limit_exceeded.title"), Messages.getString( "Markov.feedback.string_limit_exceeded").replaceAll( "\\$STRINGLIMIT", constraints.getRelativeStringLimitAsHTML()));	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					else
						notifications.addNotification( Messages.getString( "Markov.feedback.algorithm_done"), ""); //$NON-NLS-1$ //$NON-NLS-2$
					finished = true;
					stop = true;
				}
				// After any application the search starts over at the first production.
				prodNr = 0;
			}
			else
			{
				notifications.getRootPane().repaint();
				prodNr++;
			}
			// Reached when the last production did not match either, so no production applies and
			// the word is final.
			if ( prodNr >= productions.size())
			{
				finished = true;
				stop = true;
				notifications.addNotification( Messages.getString( "Markov.feedback.algorithm_done"), ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * indexOf gives the leftmost occurrence; an empty left side matches at 0.
	 */
	private int applicable( int productionNumber)
	{
		return actString.indexOf( ((Production)productions.get( productionNumber)).leftAsString());
	}

	/**
	 * Example: word "abba", production "bb" to "c" at pos 1 gives "a" + "c" + "a" = "aca". The out
	 * range 1..3 is sent before the new line, so listeners put it on the old line; the in range
	 * 1..2 and the production number go to the new line.
	 */
	private void applicateProduction( int productionNumber, int pos)
	{
		String oldMiddlePart = ((Production)productions.get( productionNumber)).leftAsString();
		String newMiddlePart = ((Production)productions.get( productionNumber)).rightAsString();
		String leftPart = actString.substring( 0, pos);
		String rightPart = actString.substring( pos + oldMiddlePart.length(), actString.length());
		actString = leftPart.concat( newMiddlePart.concat( rightPart));
		history.add( new Mutation( productionNumber, pos));
		notifyOut( pos, pos + oldMiddlePart.length());
		notifyNewLine( actString);
		notifyIn( pos, pos + newMiddlePart.length());
		notifyProductionNumber( productionNumber);
	}

	/**
	 * Puts the production's left side back where its right side was inserted: "aca" with "bb" to
	 * "c" at pos 1 gives "abba". The productions must be those the history was built with, or the
	 * positions no longer fit.
	 */
	public void stepBackward()
	{
		if ( history.size() > 0)
		{
			int pos = ((Mutation)history.get( history.size() - 1)).getPosition();
			int productionNumber = ((Mutation)history.get( history.size() - 1)).getProdNr();
			String newMiddlePart = ((Production)productions.get( productionNumber)).leftAsString();
			String oldMiddlePart = ((Production)productions.get( productionNumber)).rightAsString();
			String leftPart = actString.substring( 0, pos);
			String rightPart = actString.substring( pos + oldMiddlePart.length(), actString.length());
			actString = leftPart.concat( newMiddlePart.concat( rightPart));
			notifyRemoveLastLine();
			// Clears the out bracket on the line that is now last, since no line follows it any
			// more.
			notifyOut( -1, -1);
			history.remove( history.size() - 1);
			if ( speed > 85 ? history.size() % 5 == 0 : true)
				notifySetViewDown();
			if ( step)
			{
				((Production)productions.get( productionNumber)).removeAttribute( "MARK"); //$NON-NLS-1$
				if ( history.size() > 0)
					((Production)productions.get( ((Mutation)history.get( history.size() - 1)).getProdNr())).setAttribute( "MARK", Renderer.HIGHLIGHT); //$NON-NLS-1$
				stop = true;
			}
			else
				try{ sleep( DELAY * ( 100 - speed));} catch( Exception e){}
			// Any undone step means the word is no longer final.
			finished = false;
		}
		else
		{
			// Nothing left to undo: stop and let listeners redraw from the start.
			stop = true;
			notifyReset();
		}
	}

	/**
	 * Removes the step-mode MARK from every production.
	 */
	public void clearHighlight()
	{
		for ( int i = 0; i < productions.size(); i++)
			((Production)productions.get( i)).removeAttribute( "MARK"); //$NON-NLS-1$
	}

	public boolean isFinished() { return finished; }

	public void setFinished( boolean finished) { this.finished = finished; }

	/**
	 * Also clears stop, so the next run or step call proceeds.
	 */
	public void setStep( boolean b)
	{
		stop = false;
		step = b;
	}

	public void pause()
	{
		stop = true;
	}

	/**
	 * Ends the run after its current step, also when it sleeps between steps.
	 */
	public void interrupt()
	{
		stop = true;
		super.interrupt();
	}

	/**
	 * Receivers of the notify methods below; added by addSequenceListener and never removed here.
	 */
	private List listeners = new ArrayList();

	public void addSequenceListener( Listener listener)
	{
		listeners.add( listener);
	}

	protected void notifyReset()
	{
		for ( int i = 0; i < listeners.size(); i++)
			((Listener) listeners.get( i)).handleReset();
	}

	protected void notifyNewLine( String line)
	{
		for ( int i = 0; i < listeners.size(); i++)
			((Listener) listeners.get( i)).handleNewLine( line);
	}

	protected void notifyRemoveLastLine()
	{
		for ( int i = 0; i < listeners.size(); i++)
			((Listener) listeners.get( i)).handleRemoveLastLine();
	}

	protected void notifyOut( int begin, int end)
	{
		for ( int i = 0; i < listeners.size(); i++)
			((Listener) listeners.get( i)).handleOut( begin, end);
	}

	protected void notifySetViewDown()
	{
		for ( int i = 0; i < listeners.size(); i++)
			((Listener) listeners.get( i)).handleSetViewDown();
	}

	protected void notifyIn( int begin, int end)
	{
		for ( int i = 0; i < listeners.size(); i++)
			((Listener) listeners.get( i)).handleIn( begin, end);
	}

	protected void notifyProductionNumber( int number)
	{
		for ( int i = 0; i < listeners.size(); i++)
			((Listener) listeners.get( i)).handleProductionNumber( number);
	}
}
