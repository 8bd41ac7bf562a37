/*
 * Runs on its own thread a comparison of the user's grammar with the exercise's reference solution
 * over many input words, reporting progress and the result through the shared Notifications. run
 * first rejects a grammar with no productions, or one whose terminal alphabet differs from the
 * solution's in either direction. It then takes words from nextWord, either all words in order of
 * length up to MAX or random ones, until the two grammars give different outputs on one. Words on
 * which the exercise's checker grammar gives non-empty output are skipped. interrupt sets flags
 * that nextWord and the loop poll, so a run ends after its current word.
 */
package ch.ethz.exorciser.markov;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.Notifications;
import ch.ethz.exorciser.Shared;
import ch.ethz.exorciser.markov.grammar.Grammar;
import ch.ethz.exorciser.markov.runtime.CheckerExecution;

import java.util.regex.Matcher;

import javax.swing.JEditorPane;

/**
 * This class executes the check, if the grammar defined by the user behaves
 * equal to the reference solution.
 */
public class Checker extends Thread {
	
	/**
	 * The alphabeth
	 */
	private Object[] alphabeth;

	
	/**
	 * The actual word under construction
	 */
	private int[] word;
	
	/**
	 * maximal length of the words
	 */
	private final int MAX = 20;
	/**
	 * Length of the words currently generated
	 */		
	private int l;
	
	/**
	 * Number of words that are tested until a feedback is sent.
	 */
	private int feedbackStep;

	/**
	 * true if random words are tested instead of all words in order
	 */
	private boolean random = false;
	
	/**
	 * number of random words tested so far
	 */
	private long test = 0;
	
	/**
	 * true if a difference to the solution was found
	 */
	private volatile boolean error = false;
	
	private Grammar answer;
	
    private Exercise ex;

    private Notifications notifications;
    
    private Markov markov;
    
    static String TITLE = Messages.getString("Markov.checker.checking.title"); 
    
    static String NO_DIFF = Messages.getString("Markov.checker.no_diff.title"); 

	/**
	 * the notification showing the checking progress
	 */
    private JEditorPane ep;
    
    /**
     * stop ends ordered enumeration after the last word of length MAX; interupt is set only by
     * interrupt, also ends the loop in run, and suppresses the final report there.
     */
    private volatile boolean stop;
    
    private volatile boolean interupt;
    
	public Checker(Markov m, boolean random) {
        this.answer = m.editor.getGrammar();
        this.ex = m.exercise;
        this.notifications = m.notifications;
        this.markov = m;
        // Both branches set 1000, so progress text updates every 1000 random words whatever the
        // grammar size; ordered mode ignores feedbackStep and reports on each new length.
        if (m.editor.getGrammar().getProductions().size() > 15) {
			feedbackStep = 1000;
		} else {
			feedbackStep = 1000;
		}
        this.random = random;
	}

	/**
	 * overwrites the run method of thread
	 */
    public void run() {
    	/*
    	 * remove the error notifications
    	 */
    	notifications.removeAll();
    	
    	/*
    	 * add a feedback notification for a checking progress notification
    	 */
    	ep = notifications.addNotification(TITLE, ""); //$NON-NLS-1$

    	/*
    	 * If there are no productions in the given grammar, a correction is impossible, so abort.
    	 */
    	if(answer.getProductions().size() == 0) {
    		notifications.addErrorNotification(
    				Messages.getString("Markov.checker.noting_to_check"),  //$NON-NLS-1$
    				Messages.getString("Markov.checker.no_productions")); //$NON-NLS-1$
    		return;
    	}
    	
    	/*
    	 * If the given grammar has a terminalsymbol that is not defined in the 
    	 * solution grammar, a correction of the user grammar is impossible, so abort.
    	 */
    	
    	for(int i=0; i<answer.getAlphabet().size(); i++) {
    		if(!ex.solution.getAlphabet().contains(answer.getAlphabet().get(i))) {
    			notifications.addErrorNotification(
    					Messages.getString("Markov.checker.illegal_symbol.title"),  //$NON-NLS-1$
    					Messages.getString("Markov.checker.illegal_symbol").replaceAll("\\$X",  //$NON-NLS-1$ //$NON-NLS-2$
    							Matcher.quoteReplacement(answer.getAlphabet().get(i).toString())));
    			return;
    		}
    	}
    	
    	/*
    	 * If the given grammar lacks a terminalsymbol defined in the 
    	 * solution grammar, a correction of the user grammar is impossible, so abort.
    	 */    	
    	for(int i=0; i<ex.solution.getAlphabet().size(); i++) {
    		if(!answer.getAlphabet().contains(ex.solution.getAlphabet().get(i))) {
    			notifications.addErrorNotification(
    					Messages.getString("Markov.checker.incomplete.aphabeth.title"),  //$NON-NLS-1$
    					Messages.getString("Markov.checker.incomplete.aphabeth").  //$NON-NLS-1$
    					replaceAll("\\$X", Matcher.quoteReplacement(ex.solution.getAlphabet().get(i).toString())));  //$NON-NLS-1$
    			return;
    		}
    	}
    	    	
        /*
         * Create an alphabeth, and start the generator. The generator creates 
         * sequential words over the alphabeth.
         */
        this.alphabeth = answer.getAlphabet().toArray();   
    	initGenerator();
           
        /*
         * create the first word from the generator.
         */
    	String input = nextWord();
    	CheckerExecution ce;

    	while(input != null && !interupt) {
	    	String outputInputChecker = "", outputUser = "", outputSolution = "";    		    	
	    	// With no checker productions outputInputChecker stays empty, and every generated word
	    	// is compared.
	    	if(ex.checker.getProductions().size() > 0) {
	    		/*
	    		 * execute the checker grammar, if it has productions
	    		 */
	    		outputInputChecker = checkInput(input);
	    	}
	    	// A non-empty checker output skips the word; only words the checker maps to the empty
	    	// string are compared.
	    	if(outputInputChecker.equals("") && !interupt) {	    		 //$NON-NLS-1$
	    		/*
				 * execute the user grammar and compare with the solution grammar
				 */
	    		ce = new CheckerExecution(answer, input, ex.constraints);
		    	outputUser = ce.run();
		    	ce = new CheckerExecution(ex.solution, input, ex.constraints);
		    	outputSolution = ce.run();
		    	
		    	if(!outputUser.equals(outputSolution)) {
		    		// The first mismatch clears the progress notification and sets error so a
		    		// later interrupt posts no summary. It then reports the word and ends the
		    		// thread.
		    		notifications.removeAll();
		    		error = true;

		    		if(input.equals("")) { //$NON-NLS-1$
		    			notifications.addErrorNotification(
		    					Shared.ERROR, 
		    					Messages.getString("Markov.checker.check_empty_string")); //$NON-NLS-1$
		    		} else {
		    			notifications.addErrorNotification(
		    					Shared.ERROR, 
		    					Messages.getString("Markov.checker.check_input").replaceAll("\\$INPUT", Matcher.quoteReplacement(input))); //$NON-NLS-1$ //$NON-NLS-2$
		    		}

		    		return;
		    	}
	    	}
	    	
	    	/*
	    	 * get the next word
	    	 */
	    	input = nextWord();
    	}
    	
    	// Reached when ordered enumeration runs out without a mismatch; in random mode the loop
    	// ends only through interrupt, which has already posted its own summary.
    	if(!interupt) {
	    	notifications.removeAll();
	    	notifications.addCorrectNotification(
	    			NO_DIFF,
	    			Messages.getString("Markov.checker.no_diff_l").replaceAll("\\$L", String.valueOf(l))); //$NON-NLS-1$ //$NON-NLS-2$
	    	markov.t = null;
    	}
	}  
    
    /**
     * Runs the checker grammar on the given input.
     * 
     * @param input
     * @return the output of the checker grammar
     */
    private String checkInput(String input) {
		return new CheckerExecution(ex.checker, input, ex.constraints).run();
    }
    
    public void interrupt() {
    	// A stopped check writes no more notes; the HTML parser of a note repeats the interrupt on
    	// this thread when it finds the thread interrupted.
    	if(interupt) {
    		super.interrupt();
    		return;
    	}
    	// Both flags are set before anything else, so the next nextWord call returns null and the
    	// loop in run stops.
    	stop = true;
    	interupt = true;
    	
    	// After a mismatch the error report is kept; otherwise it is replaced by how far the check
    	// got: the number of random words tested, or the current length l.
    	if(!error) {
    		notifications.removeAll();
    		if(random) {
    			notifications.addNotification(
    					NO_DIFF, 
    					Messages.getString("Markov.checker.no_diff_n").replaceAll("\\$N", String.valueOf(test))); //$NON-NLS-1$ //$NON-NLS-2$
    		} else {
    			notifications.addNotification(
    					NO_DIFF,
    					Messages.getString("Markov.checker.no_diff_l").replaceAll("\\$L", String.valueOf(l))); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    		
    	}
    	super.interrupt();
    }
    
    private void initGenerator() {
        l = 0;		
        // word is a counter in base alphabet size, least significant digit at index 0, where -1
        // marks an unused position; all -1 stands for the empty word.
        word = new int[MAX];
        stop = false;
        for(int i=0; i<word.length; i++)
            word[i] = -1;
    }
    
    private String nextWord() {
        if(stop || interupt)
            return null;
        String s = ""; //$NON-NLS-1$
        int i;
        if(random) {
        	// Length is uniform in 0..MAX-1, i.e. 0 to 19, and each symbol is drawn uniformly; a
        	// word may be drawn more than once, and this branch never sets stop.
        	int max = (int)(Math.random() * MAX);
        	for(i=0; i<max; i++) {
        		s += alphabeth[(int)(Math.random() * alphabeth.length)];
        	}
        	test += 1;
        	
        	if(test % feedbackStep == 0) {
        		ep.setText(Notifications.createFeedback(TITLE, Messages.getString("Markov.checker.checking_n").replaceAll("\\$N",  //$NON-NLS-1$ //$NON-NLS-2$
						String.valueOf(test))));		
			}
        	return s;
        } else {
	        // The string is read from the counter before the counter is incremented, so each call
	        // returns the current word and prepares the next.
	        for(i=0; i<word.length; i++)
		        if(word[i] != -1)
	    		    s += alphabeth[word[i]];
		        else
        			break;
	        /* increment the word like a counter with carry */
    	    boolean c = true;
    	    // Trace for alphabet {a, b}: calls return "", a, b, aa, ba, ab, bb, aaa, and so on. A
    	    // -1 digit becomes 0 and lengthens the word, while a digit reaching alphabeth.length
    	    // wraps to 0 and carries into the next position.
    	    for(i=0; i<word.length && c; i++) {	
		        if(word[i] == -1) {
    		        // l is raised when the counter grows, that is while the last word of the
    		        // shorter length is returned, so it holds the length of the next word to be
    		        // tested.
    		        l++;
	       			ep.setText(Notifications.createFeedback(TITLE, Messages.getString("Markov.checker.checking_l").replaceAll("\\$L",  //$NON-NLS-1$ //$NON-NLS-2$
				    		String.valueOf(l))));		
		       	}
	    	    word[i]++;	
		        if(word[i] == alphabeth.length)
		            word[i] = 0;
        		else {
        			c = false;
		        }
	    	}
		    // A carry out of all MAX positions means the last word of length 20 is being returned,
		    // and the following call returns null.
		    if(c) {		// end of words reached, stop
        		stop = true;
		    }
    		return s;
		}
    }		
}
