/*
 * Looks up the program's texts in a resource bundle that is loaded once, when the class
 * initialises.
 */
package ch.ethz.exorciser;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the program, read from the bundle ch/ethz/exorciser/messages.properties.
 */
public class Messages {

	private static final String BUNDLE_NAME = "ch.ethz.exorciser.messages"; //$NON-NLS-1$

	private static ResourceBundle RESOURCE_BUNDLE;

	static {
		try {
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
		} catch (MissingResourceException e) {
			e.printStackTrace();
		}
	}

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (RuntimeException e) {
			// This also catches the NullPointerException thrown when the bundle failed to load, so
			// "Main.title" becomes "!Main.title!".
			return '!' + key + '!';
		}
	}
}
