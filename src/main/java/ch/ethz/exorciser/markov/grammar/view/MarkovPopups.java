/*
 * Builds context menus for the Markov production editor on top of Popups, refilling one shared
 * popup on every request.
 */
package ch.ethz.exorciser.markov.grammar.view;

import ch.ethz.exorciser.Messages;

import java.util.regex.Matcher;

import javax.swing.JPopupMenu;

public class MarkovPopups extends Popups {

	public MarkovPopups(ProductionEditor prodEd) {
		super(prodEd);
	}

	/**
	 * Get menu for a single variable.
	 * @param variable
	 * @return the menu
	 */
	public JPopupMenu getSingleVarMenu(Object variable) {
		// The shared popup is cleared so that entries from earlier menus do not pile up.
		popup.removeAll();
		if (prodEd.varList.size() < prodEd.MAX_NOF_VARS)
			popup.add(getVarMenu(addVarMenu, null));
		popup.add(varRemoveAction.setVariable(variable));
		popup.add(getVarMenu(renameVarMenu, variable));
		// Matcher.quoteReplacement makes any $ or \ in the variable name appear literally in place
		// of $X.
		renameVarMenu.setText(Messages.getString("Markov.popup.rename").replaceAll("\\$X", Matcher.quoteReplacement(variable.toString())));
		return popup;
	}
	
}
