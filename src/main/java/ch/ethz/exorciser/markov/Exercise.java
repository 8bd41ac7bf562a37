/*
 * Holds one exercise and builds it from class path resources named after its id. The reference
 * solution grammar comes from id.markov and an optional checker grammar from id.checker. Texts and
 * limit coefficients come from an XML file: id_<language>.exercise for the default locale's
 * language, with id.exercise as fallback. The SAX handler writes into static fields, which
 * createExercise then copies into the new instance, so two loads must not run at the same time.
 * Parse and IO failures are shown through Debug, and the partly filled exercise is still returned.
 */
package ch.ethz.exorciser.markov;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.markov.grammar.Grammar;
import ch.ethz.exorciser.markov.grammar.GrammarChange;
import ch.ethz.exorciser.markov.grammar.GrammarIO;
import ch.ethz.exorciser.markov.runtime.Constraints;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class represents an exercise.
 */

public class Exercise {
	
	/**
	 * This field keeps the titel of the exercise.
	 */
	public String title;
	
	/**
	 * This field keeps the describing text of the exercise.
	 */
	public String text;                            
	
	/**
	 * This field keeps an example word of the language to be constructed.
	 */
	public String example;                            
	
	/**
	 * This field keeps a grammar which checkes the user-submited input-word.
	 */
	public Grammar checker;        
	
	/**
	 * This field keeps an empty template to be given to the user.
	 */
	public Grammar template;
	
	/**
	 * This field keeps the reference solution grammarthat will 
	 * be used to check the users grammar against.
	 */
	public Grammar solution;
	
	/**
	 * This field keeps the constraints of the grammar solution, that the user has to obey.
	 * These constraints will also apply on the reference solution
	 * to avoid infinite loops, stackoverflows and similar. 
	 */
	public Constraints constraints;

	/**
	 * This field temporaly keeps the value of a xml-tag.
	 */
	static String textvalue;
	
	/**
	 * This field temporaly keeps the value of a xml-tag.
	 */
	static String examplevalue;
	
	/**
	 * This field temporaly keeps the value of a xml-tag.
	 */
	static String titlevalue;
	
	/**
	 * This field keeps a list of coeficients for step-limits that will be
	 * applied to to solution-grammar and that have been found in a xml-file
	 */
	static List stepcoef;
	
	/**
	 * This temporary field is true, if the last limit tag found was a step-limit,
	 * otherwise the coefficients count as string-limits.
	 */
	static boolean step;
	
	/**
	 * This field keeps a list of coeficients for string-limits that will be
	 * applied to to solution-grammar and that have been found in a xml-file.
	 */
	static List stringcoef;
	
	
	/**
	 * Creates an exercise by taking the given grammar as the 
	 * reference solution. 
	 * 
	 * @param solution the reference solution grammar.
	 */
	private Exercise(Grammar solution) {
		// The template and the default checker start without productions and with only the
		// solution's terminals, so they share the solution's alphabet; with such a checker,
		// Checker compares every word.
		constraints = new Constraints();
		this.solution = solution;
		template = new Grammar();
		checker = new Grammar();
		
		/*
		 * Fill up the alphabeth
		 */
		Object[] alpha = solution.getAlphabet().toArray();
		for(int i=0; i<alpha.length; i++) {
			template.executeGrammarChange(GrammarChange.createAddTerminal(template, alpha[i]));
			checker.executeGrammarChange(GrammarChange.createAddTerminal(checker, alpha[i]));
		}
	}
	
	/**
	 * This method loads an exercise with the name 'id' from the class path.
	 * 
	 * @param id the name of the exercise.
	 */
	public static Exercise createExercise(String id) {
		/*
		 * Load the solution grammar:
		 */
		Exercise ex = new Exercise(GrammarIO.loadGrammar(ClassLoader.getSystemResourceAsStream
				(id + ".markov"))); //$NON-NLS-1$
		
		/*
		 * Load the checker grammar:
		 */
		InputStream isc = ClassLoader.getSystemResourceAsStream
		(id + ".checker"); //$NON-NLS-1$
		
		// A found checker file replaces the default checker as a whole, alphabet included.
		if(isc != null)
			ex.checker = GrammarIO.loadGrammar(isc);
		
    	/*
    	 * Load the xml Exercisefile:
    	 */
        try {
            // For a default locale with language de this looks for id_de.exercise first.
            String language = "_" + Locale.getDefault().getLanguage(); //$NON-NLS-1$
        	InputStream stream = ClassLoader.getSystemResourceAsStream(id + language + ".exercise"); //$NON-NLS-1$
        	if (stream == null) {
        	    stream = ClassLoader.getSystemResourceAsStream(id + ".exercise"); //$NON-NLS-1$
        	}
        	
            BufferedInputStream is = new BufferedInputStream(stream);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            /* don't resolve external entities */
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            SAXParser saxParser;
            saxParser = spf.newSAXParser();
            saxParser.parse(is, new DefaultHandler() {
                public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
    		
                	// The default factory is not namespace aware, so localName may arrive empty,
                	// and then qName carries the element name.
                	String name = localName;
                    if ("".equals (name)) { //$NON-NLS-1$
                        name = qName;
                    }
                    // The exercise element creates both coefficient lists and the texts afresh, so
                    // it has to come before any coef element.
                    if (name.equals("exercise")) { //$NON-NLS-1$
                    	stepcoef = new ArrayList();
                    	stringcoef = new ArrayList();
                    	textvalue = titlevalue = examplevalue = null;
                    } else {
                    	if(name.equals("text")) { //$NON-NLS-1$
                    		textvalue = atts.getValue("value"); //$NON-NLS-1$
                    	} else {
                    		if(name.equals("title")) { //$NON-NLS-1$
                    			titlevalue = atts.getValue("value"); //$NON-NLS-1$
                    		} else {
                    			if(name.equals("example")) { //$NON-NLS-1$
                    				examplevalue = atts.getValue("value"); //$NON-NLS-1$
                    			} else {
                    				// step remembers the last limit element seen: in document
                    				// order, each following coef goes to stepcoef after steplimit
                    				// and to stringcoef after stringlimit.
                    				if(name.equals("steplimit")) { //$NON-NLS-1$
                    					step = true;
                    				} else {
                    					if(name.equals("stringlimit")) { //$NON-NLS-1$
                    						step = false;
                    					} else {
                    						// coef values are kept as strings here and turned into
                    						// numbers only after parsing ends.
                    						if(name.equals("coef") && step) { //$NON-NLS-1$
                    							stepcoef.add((atts.getValue("value"))); //$NON-NLS-1$
                    						} else {
                    							if(name.equals("coef") && !step) { //$NON-NLS-1$
                    								stringcoef.add((atts.getValue("value"))); //$NON-NLS-1$
                    							}
                    						}
                    					}
                    				}
                    			}
                    		}
                    	}
                    }
                }
            });
            
            // A value attribute missing from its element gives null, since Attributes.getValue
            // returns null for an absent name.
            ex.title = titlevalue;
            ex.text = textvalue;
            ex.example = examplevalue;
            // Limits are set only when at least one coef was read; otherwise the defaults of the
            // new Constraints remain. A non-numeric coef throws NumberFormatException, which none
            // of the catch blocks below handles, so it leaves createExercise.
            if(stepcoef.size() > 0) {
            	ex.constraints.relativeStepLimit = new int[stepcoef.size()];
            	for(int i=0; i<stepcoef.size(); i++) {
            		ex.constraints.relativeStepLimit[i] = Integer.parseInt(stepcoef.get(i) + ""); //$NON-NLS-1$   
            	}
            }
            if(stringcoef.size() > 0) {
            	ex.constraints.relativeStringLimit = new int[stringcoef.size()];
            	for(int i=0; i<stringcoef.size(); i++) {
            		ex.constraints.relativeStringLimit[i] = Integer.parseInt(stringcoef.get(i) + ""); //$NON-NLS-1$   
            	}
            }
        
        } catch (ParserConfigurationException e) {
	        // Errors are shown but not rethrown, so the caller gets the exercise with its grammars
	        // loaded and possibly without texts or limits.
	        Debug.showException(e);
        } catch (SAXException e) {
        	Debug.showException(e);
        } catch (FactoryConfigurationError e) {
			// FactoryConfigurationError is an Error, not an Exception, and is only printed here.
			e.printStackTrace();
		} catch (IOException e) {
			Debug.showException(e);
        }
        
    	return ex;
	}

}
