package ch.ethz.exorciser;

/**
 * Reads a value out of a query of the form k1=v1&k2=v2.
 */
public class Query {

	/**
	 * @return the value of key in query, or null if the key is absent
	 */
	public static String getValue(String query, String key) {
		if (query == null)
			return null;
		for (String pair : query.split("&")) { //$NON-NLS-1$
			int i = pair.indexOf('=');
			if (i >= 0 && pair.substring(0, i).equals(key))
				return pair.substring(i + 1);
		}
		return null;
	}
}
