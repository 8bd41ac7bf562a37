/*
 * Saves a finite-state-machine model as XML and loads such XML back into a new FAModel. saveFSM
 * writes the alphabet symbols, then every state with a numeric id, label, position and initial and
 * final flags, then one transition element per symbol and target that refers to states by id.
 * loadFSM feeds the stream to a SAX handler that rebuilds alphabet, states and transitions in
 * document order. The machine under construction and the id-to-state map live in static fields
 * that loadFSM resets at the start of each call.
 */
package ch.ethz.exorciser.ifa;

import ch.ethz.exorciser.Debug;
import ch.ethz.exorciser.fsmgui.Alphabet;
import ch.ethz.exorciser.fsmgui.FSMModelInterface;
import ch.ethz.exorciser.fsmgui.FSMStateInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FSMIO {

	/**
	 * Windows-style line ends, and a four-space indent for each child element.
	 */
	private final static String NEWLINE = "\r\n";	

	private final static String TAB = "    ";

	private final static String XMLPROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	private final static String FSM = "fsm";
	private final static String ALPHABET = "alphabet";
	private final static String SYMBOL = "symbol";
	private final static String STATESET = "states";
	private final static String STATE = "state";
	private final static String TRANSITIONSET = "transitions";
	private final static String TRANSITION = "transition";


	/**
	 * The writer is flushed but not closed, so the caller keeps the stream and must close it. An
	 * IOException is only shown through Debug; the caller gets no sign of it.
	 */
	public static void saveFSM(FSMModelInterface fa, OutputStream out) {
		try {
			Writer w = new OutputStreamWriter(out, "UTF-8");
			w.write(XMLPROLOG + NEWLINE);
			// open root tag
			w.write("<"+FSM+">" +NEWLINE);
			// open alphabet tag.
			w.write("<"+ALPHABET+">"+ NEWLINE); 
			// write symbols
			Iterator symit = fa.getAlphabet().iterator();
			Object current;
			while (symit.hasNext()) {
				current = symit.next();
				w.write(TAB+"<"+SYMBOL+" value='"+ escapeXml(current) + "'/>"+NEWLINE);
			}
			// compute integer keys for states
			Iterator stateit = fa.getAllStates().iterator();
			FSMStateInterface state;
			// Two maps for one numbering: id string to state for the writing loops, state to id
			// for resolving transition targets. Ids run 0, 1, 2 in getAllStates order, but both
			// later loops follow HashMap key order, so states need not appear in id order.
			Map statesKeys = new HashMap();
			Map keysStates = new HashMap();
			int key = 0;
			while (stateit.hasNext()) {
				Object element = stateit.next();
				statesKeys.put(String.valueOf(key), element);
				keysStates.put(element, String.valueOf(key));
				key++;
			}
			// close alphabet tag
			w.write("</"+ALPHABET+">"+NEWLINE);
			// now write down all xmlfied states
			w.write("<"+STATESET+">"+NEWLINE);

			stateit = statesKeys.keySet().iterator();

			while (stateit.hasNext()) {
				Object element = stateit.next();
				state = (FSMStateInterface)statesKeys.get(element);
				w.write(TAB+"<"+STATE+" id='"+element+"' label='"+escapeXml(state.getLabel())+"' x='"
						+state.getX()+"' y='"+state.getY()+"' initial='"+state.isStartState()+
						"' final='"+state.isAccepting()+"'/>"+NEWLINE);
			}

			stateit = statesKeys.keySet().iterator();

			w.write("</"+STATESET+">"+NEWLINE);

			// now write down all transitions 
			w.write("<"+TRANSITIONSET+">"+NEWLINE);

			

			// One transition element per member of each symbol's target set, so a state with two b
			// targets yields two elements with the same from and symbol.
			while (stateit.hasNext()) {
				Object element = stateit.next();
				Object stateKey = element;
				state = (FSMStateInterface)statesKeys.get(element);
				Iterator alphabetit = fa.getAlphabet().iterator();
				while (alphabetit.hasNext()) {
					current = alphabetit.next();
					Iterator nextit = state.getNextStateSet(current).iterator();
					while (nextit.hasNext()) {
						w.write(TAB+"<"+TRANSITION+" from='"+stateKey+"' to='"+keysStates.get(nextit.next())+"' symbol='"+escapeXml(current)+"'/>"+NEWLINE);
					}
				}	
			}

			w.write("</"+TRANSITIONSET+">"+NEWLINE);

			// now close the fsm tag
			w.write("</"+FSM+">");
			w.flush();
		} catch (IOException ioe) {
			Debug.showException(ioe);
		} 
	}

	// escapes characters that would break a single-quoted attribute value, in labels and symbols
	private static String escapeXml(Object value) {
		if (value == null) return "null";
		return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * Shared by loadFSM and its handler, so two loads running at the same time would build into
	 * the same machine and map.
	 */
	static FA fa;
	static Map ids;
	
	public static FA loadFSM(InputStream in) {

		try {
			
			fa = new FAModel();
			fa.setAlphabet(new Alphabet());
			ids = new HashMap();

			DefaultHandler handler = new DefaultHandler() {
					
					public void startElement(String namespaceURI,
											 String localName, String qName, Attributes atts) {
							
						String name = localName;            // element name
						if ("".equals(name)) name = qName;  // namespaceAware = false
						// Only the first character of the value attribute becomes the symbol.
						if (name.equals(SYMBOL)) {
							fa.getAlphabet().add(new Character(atts.getValue("value").charAt(0)));
						}
						// The id is kept only in the ids map, not on the State, so later
						// transition elements can find the state by it.
						if (name.equals(STATE)) {
							State s = new State();
							s.setLabel(atts.getValue("label"));
							s.setPosition(Double.valueOf(atts.getValue("x")), Double.valueOf(atts.getValue("y")));
							fa.addState(s);
							fa.setAccepting(s, atts.getValue("final").equals("true"));
							if (atts.getValue("initial").equals("true")) {
								fa.setStartState(s);
							}
							ids.put(atts.getValue("id"), s);
						}
						// Both ids must name state elements read earlier in the document; files
						// written by saveFSM meet this because the transitions section follows the
						// states section.
						if (name.equals(TRANSITION)) {
							State from = (State)ids.get(atts.getValue("from"));
							State to = (State)ids.get(atts.getValue("to"));
							Character sym = new Character(atts.getValue("symbol").charAt(0));
							from.addTransition(sym, to);
						}
					}
					
					public void endElement(String namespaceURI,
										   String localName,
										   String qName) {
						String name = localName;            // element name
						if ("".equals(name)) name = qName;  // namespaceAware = false
						if (name.equals(ALPHABET)) {
						}
					}
				};

			// The parser does not load external general or parameter entities, so entity
			// references to outside resources are not fetched.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = spf.newSAXParser();
			
			saxParser.parse(in, handler);

			return fa;
			
		} catch (ParserConfigurationException e) {
			Debug.showException(e);
		} catch (SAXException e) {
			Debug.showException(e);
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (IOException e) {
			Debug.showException(e);
		}
		
		// Reached after any caught error: parser setup, XML and I/O errors have been shown through
		// Debug, and a factory configuration error only printed.
		return null;
	}
		
}
