/*
 * Builds the context menus of the Markov grammar editor and the Swing actions behind their
 * entries, and each action turns a click into a GrammarChange executed on the editor's grammar.
 * One JPopupMenu is cleared and refilled by every get...Menu call, so only one menu is live at a
 * time. Most actions are created once and retargeted through setters just before a menu is shown.
 * The add and rename symbol actions live in two hashtables keyed by one-character strings, which
 * the constructor fills from the marker and symbol alphabets. Symbol menus split those alphabets
 * into submenus and leave out characters the grammar already uses.
 */
package ch.ethz.exorciser.markov.grammar.view;

import ch.ethz.exorciser.Messages;
import ch.ethz.exorciser.markov.grammar.Grammar;
import ch.ethz.exorciser.markov.grammar.GrammarChange;
import ch.ethz.exorciser.markov.grammar.GrammarIO;
import ch.ethz.exorciser.markov.grammar.Production;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Handles all the popup menus of the grammar. 
 */
public class Popups {

	/**
	 * Static, so every Popups instance shares one chooser, and it keeps its last directory between
	 * exports.
	 */
	public static JFileChooser fileChooser = new JFileChooser();
	/**
	 * Declared with its initializer before the static block, so the block's += starts from an
	 * empty string. After class loading it holds 24 characters, code points 945 to 969 with 949
	 * left out.
	 */
	private static String Variables = "";
	/**
	 * Loaded once from the message bundle; each character of it becomes one symbol that can be
	 * offered.
	 */
	public static final String Terminals;
	
	// the popup menus

	protected ProductionEditor prodEd;
	/**
	 * The single popup reused by every getter, so a returned menu is emptied and refilled by the
	 * next getter call.
	 */
	protected JPopupMenu popup = new JPopupMenu();
	protected JMenu addVarMenu = new JMenu(Messages.getString("Markov.popup.add_marker"));
	protected JMenu addTermMenu = new JMenu(Messages.getString("Markov.popup.add_symbol"));
	/**
	 * getSingleVarMenu sets this label per call to name the marker being renamed. getVarMenu
	 * compares its argument with this field by identity to choose rename entries over add entries.
	 */
	protected JMenu renameVarMenu = new JMenu();
	protected JMenu renameTermMenu = new JMenu();
	
	// the symbol actions
	protected Hashtable addActions;
	/**
	 * Kept apart from addActions because the single-symbol menus show an add menu and a rename
	 * menu together. With one shared action per character, the later setID would overwrite the
	 * earlier one and turn add entries into renames.
	 */
	protected Hashtable renameActions;
	
	// ids for talking to the symbol actions
	protected static final int RENAME = 200;
	/**
	 * A SymbolAction keeps id 0 until a menu builder sets one of these IDs, and actionPerformed
	 * ignores any other value.
	 */
	protected static final int ADD_VAR = 201;
	protected static final int ADD_TERM = 202;

	// actions that need references to objects
	protected VarRemoveAction varRemoveAction = new VarRemoveAction (this);
	/**
	 * Single instances, created with this before the constructor body runs. The getters retarget
	 * them by setter before each show, so an entry acts on the object chosen last.
	 */
	protected TermRemoveAction termRemoveAction = new TermRemoveAction (this);
	protected CopyProdAction copyProdAction = new CopyProdAction (this);
	protected ProdRemoveAction removeProdAction = new ProdRemoveAction (this);
	protected StopProdAction stopAction = new StopProdAction (this);
	protected NonStopProdAction nonstopAction = new NonStopProdAction (this);
	
	static {
		for (int i=0;i<25;i++) {
			if (i!=4) // skipping epsilon
				Variables += (char) (945+i);
		}
	
		Terminals = Messages.getString("Markov.symbols"); 
	}


	/**
	 * Constructor
	 */	
	public Popups (ProductionEditor prodEd) {
		this.prodEd = prodEd;
		// Must run before any marker or symbol menu is built, because getVarMenu and getTermMenu
		// cast entries from these tables with no null check.
		initSymbolActions ();
	}	
	
	/**
	 * sets the editor
	 */
	public void setProductionEditor (ProductionEditor prodEd) {
		// Only the editor is swapped; the action tables stay, since they are built only from the
		// static alphabets.
		this.prodEd = prodEd;
	}
	
	/**
	 * menu for varlist  
	 */
	public JPopupMenu getVarListMenu () {
		popup.removeAll ();
		popup.add (getVarMenu (addVarMenu, null));
		return popup;
	}

	/**
	 * menu for single variable
	 */
	public JPopupMenu getSingleVarMenu (Object variable) {
		popup.removeAll ();

		// The add submenu appears only while the editor holds fewer markers than MAX_NOF_VARS;
		// remove and rename are always added.
		if (prodEd.varList.size() < prodEd.MAX_NOF_VARS)
			popup.add (getVarMenu (addVarMenu, null));
			
		// setVariable returns the same action, so it is retargeted and added in one step.
		popup.add (varRemoveAction.setVariable(variable));
		popup.add (getVarMenu (renameVarMenu, variable));
		// The label is set after getVarMenu has filled the menu. The pattern escapes $ so only the
		// literal $X is replaced, and quoteReplacement keeps a $ or backslash in the symbol from
		// being read as a group reference.
		renameVarMenu.setText (Messages.getString("Markov.popup.rename").replaceAll("\\$X", Matcher.quoteReplacement(variable.toString()))); 

		return popup;
	}
	
	/**
	 * menu for termlist
	 */
	public JPopupMenu getTermListMenu () {
		popup.removeAll ();				
		popup.add (getTermMenu (addTermMenu, null));		
		return popup;
	}

	/**
	 * menu for single terminal
	 */
	public JPopupMenu getSingleTermMenu (Object terminal) {
		popup.removeAll ();

		// Same cap rule as for markers, using termList and MAX_NOF_TERMS.
		if (prodEd.termList.size() < prodEd.MAX_NOF_TERMS)
			popup.add (getTermMenu (addTermMenu, null));
			
		popup.add (termRemoveAction.setTerminal (terminal));
		popup.add (getTermMenu (renameTermMenu, terminal));
		renameTermMenu.setText (Messages.getString("Markov.popup.rename").replaceAll("\\$X", Matcher.quoteReplacement(terminal.toString()))); 
		
		return popup;
	}

	/**
	 * menu for a production
	 */
	public JPopupMenu getProductionMenu (Production production) {
		popup.removeAll ();
		
		// add "Make Stop" or "Make non-Stop"
		if (production.hasAttribute ("STOP")){
			nonstopAction.setProduction (production);
			popup.add (nonstopAction);
		} else {
			stopAction.setProduction (production);
			popup.add (stopAction);
		}
				
		// add "Copy Production"
		copyProdAction.setProduction (production);
		popup.add (copyProdAction); 
		
		// add "Delete Production"
		removeProdAction.setProduction (production);
		popup.add (removeProdAction); 
		
		return popup;
	}
	
	/**
	 * default menu
	 */
	public JPopupMenu getDefaultMenu () {
		// New actions are made on every call, and each captures the grammar the editor holds at
		// that moment.
		popup.removeAll ();		
		
		// "Clear Schema"
		popup.add (new ClearAllAction(this, Messages.getString("Markov.popup.clear_schema"), prodEd.getGrammar ())); 
		
		// "Export to Latex"
		popup.add (new SaveToLaTexAction(this, Messages.getString("Markov.popup.export_to_latex"), prodEd.getGrammar ())); 
		
		return popup;
	}

	/**
	 * menu for insert symbols
	 */
	public JPopupMenu getInsertSymbolMenu (Symbol sym) {
		popup.removeAll ();

		// The symbol's position in its list is used as a character offset into the list's string
		// form, so the split below needs one character per symbol.
		int symIndex = sym.getParentSymbolList ().indexOf (sym);
		
		// for the first symbol, also offer inserting in front
		if (symIndex == 0) {
			// Only the first symbol gets an extra group with an empty prefix, which gives
			// insert-before entries. For side "ab" and the symbol at 0, the first group yields
			// X+"ab", and the second group, after the separator, yields "a"+X+"b".
			createNewSides (sym, "", sym.getParentSymbolList ().toString ());
			
			// add separator
			popup.addSeparator ();
		}
		
		// add after symbol
		symIndex++;
		String oldSide = sym.getParentSymbolList ().toString ();
		// For side "abc" and the symbol at index 1, symIndex becomes 2, the prefix is "ab" and the
		// suffix is "c", so each entry reads "abXc" with X the offered symbol.
		String prefix = oldSide.substring (0, symIndex);
		String suffix = oldSide.substring (symIndex, oldSide.length());
		createNewSides (sym, prefix, suffix);
						
		return popup;
	}
	
	/**
	 * creates a new menu for symbols
 	 */
	protected void createNewSides (Symbol sym, String prefix, String suffix) {
		// Each entry carries the complete new side text, not just the inserted symbol, and left
		// picks which side of the production the change rewrites.
		boolean left = sym.getParentSymbolList ().isLeft();
		Grammar grammar = prodEd.getGrammar ();
		Production prod = sym.getParentProduction ();
		
		// add terminals
		List vtTerm = prodEd.getGrammar ().getAlphabet();
		// Alphabet entries come first, then a separator, then markers. Every entry gets a fresh
		// InsertSymbolAction, unlike the shared symbol actions.
		for (int i=0;i<vtTerm.size ();i++) {
			String sTerm = vtTerm.get(i).toString ();
			popup.add (new InsertSymbolAction (this, left, grammar, prod, 
				prefix + sTerm + suffix));
		}
		
		popup.addSeparator ();
		
		// add variables
		List vtVar = prodEd.getGrammar ().getMarkers();
		for (int i=0;i<vtVar.size();i++) {
			String sVar = vtVar.get(i).toString ();
			popup.add (new InsertSymbolAction (this, left, grammar, prod, 
				prefix + sVar + suffix));
		}
	}

	/**
	 * Builds a menu for the variables. In the rename menu each entry
	 * renames old to the chosen variable, otherwise it adds the variable.  
	 */
	protected JMenu getVarMenu (JMenu menu, Object old) {
		menu.removeAll ();

		// Chunks of the 24 marker characters come out as 11, 10 and 3 characters, and each chunk
		// becomes one submenu.
		List v = chopString (10, Variables);
		
		for (Iterator enVars = v.iterator();enVars.hasNext();) {
			JMenu jm = new JMenu ();
			String s = (String) enVars.next();
			
			for (int i=0;i<s.length();i++) { 
				String sTmp = s.substring (i, i+1);

				// Characters already among the grammar's markers are skipped, so only unused ones
				// can be added or picked as a rename target.
				if (!prodEd.getGrammar ().isInMarkers (sTmp)) { 
					if (menu == renameVarMenu) {
						SymbolAction a = (SymbolAction) renameActions.get (sTmp);
						// The shared action's id and old symbol are overwritten here, so they
						// reflect the most recently built menu that contains the action.
						a.setID (RENAME);
						a.setOldSym (old);
						jm.add (a);
					} else {
						SymbolAction a = (SymbolAction) addActions.get (sTmp);
						a.setID (ADD_VAR);
						jm.add (a);
					}
				}
			
			}
			// The label comes from the chunk's first and last characters even when some were
			// skipped. A chunk whose characters are all in use still yields an empty submenu.
			jm.setText (s.substring(0,1) + " .. " + s.substring (s.length()-1, s.length()));
			menu.add (jm);
		}			
		return menu;
	}
	
	/**
	 * Builds a menu for the terminals. In the rename menu each entry
	 * renames old to the chosen terminal, otherwise it adds the terminal.  
	 */
	protected JMenu getTermMenu (JMenu menu, Object old) {
		menu.removeAll ();
		
		List v = chopString (10, Terminals);
		
		for (Iterator enTerms = v.iterator();enTerms.hasNext();) {
			JMenu jm = new JMenu ();
			String s = (String) enTerms.next();
			
			for (int i=0;i<s.length();i++) { 
				String sTmp = s.substring (i, i+1);

				// isInAlphabeth tells which symbols the grammar already uses, and the filtering
				// works the same way as in getVarMenu.
				if (!prodEd.getGrammar ().isInAlphabeth (sTmp)) {
					if (menu == renameTermMenu) {
						SymbolAction a = (SymbolAction) renameActions.get (sTmp);
						a.setID (RENAME);
						a.setOldSym (old);
						jm.add (a);
					} else {
						SymbolAction a = (SymbolAction) addActions.get (sTmp);
						a.setID (ADD_TERM);
						jm.add (a);
					}
				}
			
			}
			jm.setText (s.substring(0,1) + " .. " + s.substring (s.length()-1, s.length()));
			menu.add (jm);
		}
		return menu;
	}
	
	/**
	 * Splits a string into substrings (avoiding too long menues)	 
	 */
	private List chopString (int len, String s) {

		List vt = new ArrayList();

		String sTmp = "";
		for (int j=0;j<s.length();j++) {
			sTmp += s.substring(j,j+1);
			// The first chunk closes at j=10, so it has 11 characters, and each later full chunk
			// has 10. An empty input gives an empty list.
			if (j%len == 0 && j!=0) {
				vt.add (sTmp);
				sTmp = "";
			}
		}
		// Keeps the leftover tail as a last, shorter chunk.
		if (sTmp.length()>0) vt.add (sTmp);
		
		return vt;
	}

	/**
	 * prepares the actions for the variables
	 */
	protected void initSymbolActions () {
		renameActions = new Hashtable ();
		addActions = new Hashtable ();
		
		fillEmUp (Variables);
		fillEmUp (Terminals);
	}

	/**
	 * fill up the hashtable
	 */
	private void fillEmUp (String s) {
		
		for (int i=0;i<s.length();i++) {
			String sTmp = s.substring (i, i+1);
			// Two separate actions are made per character, one for each table. A character in both
			// strings keeps the actions from the later fillEmUp call.
			addActions.put (sTmp, new SymbolAction (this, sTmp));
			renameActions.put (sTmp, new SymbolAction (this, sTmp));
		}
	}
	
	
	/**
	 * an action for adding or renaming variables/terminals
	 */
	public static class SymbolAction extends AbstractAction {
		int id;
		Object symbol;
		Object oldSymbol;
		final Popups owner;
		
		/**
		 * Constructor
		 */
		public SymbolAction (Popups popups, Object symbol) {
			// The action's menu text is the symbol itself.
			super (symbol.toString());
			owner = popups;
			this.id = 0;
			this.oldSymbol = null;
			this.symbol = symbol;
		}
		
		/**
		 * sets the id of this action
		 */
		public void setID (int id) {
			this.id = id;
		}
		
		/**
		 * sets the other symbol
		 */
		public void setOldSym (Object old) {
			oldSymbol = old;
		}
		
		/**
		 * actionPerformed
		 */
		public void actionPerformed (ActionEvent e) {
			// Does nothing while id is still 0, or for any value other than the three IDs.
			switch (id) {
				case RENAME:
					// Each case builds a GrammarChange against the editor's current grammar and
					// passes it to executeGrammarChange instead of editing the grammar directly.
					owner.prodEd.getGrammar ().executeGrammarChange (
						GrammarChange.createRenameSymbol (owner.prodEd.getGrammar(), 
							oldSymbol, symbol));
					break;
				
				case ADD_VAR:
					owner.prodEd.getGrammar ().executeGrammarChange (
						GrammarChange.createAddVariable (owner.prodEd.getGrammar(), symbol));
					break;
					
				case ADD_TERM:
					owner.prodEd.getGrammar ().executeGrammarChange (
						GrammarChange.createAddTerminal (owner.prodEd.getGrammar(), symbol));
					break;
			}
		}
	}
	
	/**
	 * an action for removing a variable
	 */
	public static class VarRemoveAction extends AbstractAction {
		Object variable;
		final Popups owner;
		
		/**
		 * Constructor
		 */
		public VarRemoveAction (Popups popups) {
			super ("");
			owner = popups;
			this.variable = null;
		}
		
		/**
		 * sets the variable
		 */
		public Action setVariable (Object variable) {
			putValue (NAME, Messages.getString("Markov.popup.remove").replaceAll("\\$X", Matcher.quoteReplacement(variable.toString()))); 
			this.variable = variable;
			return this;
		}
				
		/**
		 * actionPerformed
		 */
		public void actionPerformed (ActionEvent e) {
			owner.prodEd.getGrammar ().executeGrammarChange (
				GrammarChange.createRemoveVariable (owner.prodEd.getGrammar(), variable));
		}
	}	
	
	/**
	 * an action for removing a terminal
	 */
	public static class TermRemoveAction extends AbstractAction {
		Object terminal;
		final Popups owner;
		
		/**
		 * Constructor
		 */
		public TermRemoveAction (Popups popups) {
			super ("");
			owner = popups;
			this.terminal = null;
		}
		
		/**
		 * sets the Terminal
		 */
		public Action setTerminal (Object terminal) {
			putValue (NAME, Messages.getString("Markov.popup.remove").replaceAll("\\$X", Matcher.quoteReplacement(terminal.toString()))); 
			this.terminal = terminal;
			return this;
		}
				
		/**
		 * actionPerformed
		 */
		public void actionPerformed (ActionEvent e) {
			owner.prodEd.getGrammar ().executeGrammarChange (
				GrammarChange.createRemoveTerminal (owner.prodEd.getGrammar(), terminal));
		}
	}	
	
	/**
	 * an action for removing a production
	 */
	public static class ProdRemoveAction extends AbstractAction {
		Production production;
		final Popups owner;
		
		/**
		 * Constructor
		 */
		public ProdRemoveAction (Popups popups) {
			super (Messages.getString("Markov.popup.delete_production")); 
			owner = popups;
			this.production = null;
		}
		
		/**
		 * sets the production
		 */
		public Action setProduction (Production p) {
			this.production = p;
			return this;
		}
				
		/**
		 * actionPerformed
		 */
		public void actionPerformed (ActionEvent e) {
			owner.prodEd.getGrammar ().executeGrammarChange (
				GrammarChange.createRemoveProduction (owner.prodEd.getGrammar (), production));
		}
	}	
	
	/**
	 * action for make a production to stop
	 */
	public static class StopProdAction extends AbstractAction {
		Production production;
		final Popups owner;
		
		/**
		 * Constructor
		 */
		public StopProdAction (Popups popups) {
			super (Messages.getString("Markov.popup.make_stop")); 
			owner = popups;
			this.production = null;
		}
		
		/**
		 * sets the production
		 */
		public Action setProduction (Production p) {
			this.production = p;
			return this;
		}
				
		/**
		 * actionPerformed
		 */
		public void actionPerformed (ActionEvent e) {
			owner.prodEd.getGrammar ().executeGrammarChange (
				GrammarChange.createSetStopProduction (owner.prodEd.getGrammar (), production));
		}
	}
	
	/**
	 * action for make a production to non-stop
	 */
	public static class NonStopProdAction extends AbstractAction {
		Production production;
		final Popups owner;
		
		/**
		 * Constructor
		 */
		public NonStopProdAction (Popups popups) {
			super (Messages.getString("Markov.popup.make_non_stop")); 
			owner = popups;
			this.production = null;
		}
		
		/**
		 * sets the production
		 */
		public Action setProduction (Production p) {
			this.production = p;
			return this;
		}
				
		/**
		 * actionPerformed
		 */
		public void actionPerformed (ActionEvent e) {
			owner.prodEd.getGrammar ().executeGrammarChange (
				GrammarChange.createSetNonStopProduction (owner.prodEd.getGrammar (), production));
		}
	}
	
	/**
	 * action for copying a production
	 */
	public static class CopyProdAction extends AbstractAction {
		Production production;
		final Popups owner;
		
		/**
		 * Constructor
		 */
		public CopyProdAction (Popups popups) {
			super (Messages.getString("Markov.popup.copy_production")); 
			owner = popups;
			this.production = null;
		}
		
		/**
		 * sets the production
		 */
		public Action setProduction (Production p) {
			this.production = p;
			return this;
		}
				
		/**
		 * actionPerformed
		 */
		public void actionPerformed (ActionEvent e) {
			// The clone is added at the original's index, as reported by the editor. Bounds are
			// then recomputed and the editor is repainted.
			owner.prodEd.getGrammar ().executeGrammarChange (
				GrammarChange.createAddProduction (
					owner.prodEd.getGrammar (), (Production) production.clone(), 
						owner.prodEd.getIndexOf (production)));
			owner.prodEd.updateBounds ();
			owner.prodEd.repaint ();
		}
	}
	
	/**
	 * action for clearing a whole grammar
	 */
	public static class ClearAllAction extends AbstractAction {
		Grammar grammar;
		final Popups owner;
		
		/**
		 * Constructor
		 */
		public ClearAllAction (Popups popups, String msg, Grammar g) {
			super (msg);
			owner = popups;
			this.grammar = g;
		}
				
		/**
		 * actionPerformed
		 */
		public void actionPerformed (ActionEvent e) {
			// The change is built for the grammar captured at construction but executed through
			// the editor's current grammar.
			owner.prodEd.getGrammar ().executeGrammarChange (
				GrammarChange.createClearAll (grammar));
			owner.prodEd.updateBounds ();
			owner.prodEd.repaint ();
		}
	}

	/**
	 * action for exporting a grammar to LaTeX
	 */
	public static class SaveToLaTexAction extends AbstractAction {
		Grammar grammar;
		final Popups owner;
		
		/**
		 * Constructor
		 */
		public SaveToLaTexAction (Popups popups, String msg, Grammar g) {
			super (msg);
			owner = popups;
			this.grammar = g;
		}
				
		/**
		 * actionPerformed
		 */
		public void actionPerformed (ActionEvent e) {			
			// Nothing is written unless the user approves the dialog; with a null parent the
			// dialog is not tied to any window.
			if (fileChooser.showSaveDialog (null) == JFileChooser.APPROVE_OPTION) {
				OutputStream os = null;
				try {
					os = new FileOutputStream (fileChooser.getSelectedFile ());
					GrammarIO.saveGrammarToLatex (grammar, os);
					os.close (); 
				} catch (Exception ex) {
					// Open and write failures are only printed. The finally block closes the
					// stream whenever it was opened.
					ex.printStackTrace ();
				} finally {
					if (os != null) {
						try {
							os.close ();
						} catch (IOException ioEx) {
							ioEx.printStackTrace ();
						}
					}
				}
			}
		}
	}

	
	/**
	 * An action for inserting a symbol
	 */
	public static class InsertSymbolAction extends AbstractAction {
		boolean left;
		Grammar grammar;
		Production prod;
		String newSide;
		final Popups owner;
		
		/**
		 * constructor
		 */
		public InsertSymbolAction (Popups popups, boolean left, Grammar grammar, Production prod, 
			String newSide) {
			super (newSide);
			owner = popups;
			this.left = left;
			this.grammar = grammar;
			this.prod = prod;
			this.newSide = newSide;	
		}
		
		/**
		 * actionPerformed
		 */
		public void actionPerformed (ActionEvent e) {
			// left, fixed at construction, selects a left-side or right-side change, and newSide
			// replaces that whole side.
			if (left)
				owner.prodEd.getGrammar ().executeGrammarChange (
					GrammarChange.createChangeProductionLeft (grammar, prod, newSide));
			else
				owner.prodEd.getGrammar ().executeGrammarChange (
					GrammarChange.createChangeProductionRight (grammar, prod, newSide));
		}
	}

}
