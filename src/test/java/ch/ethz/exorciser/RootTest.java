/*
 * Checks small shared helpers: reading one value from a query string, building HTML feedback text,
 * and looking up labels in the message bundle.
 */
package ch.ethz.exorciser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class RootTest {

	@Test
	void queryValues() {
		assertEquals("a.b:1:0::", Query.getValue("type=union&faA=a.b:1:0::", "faA"));
		// The test expects only the first '=' to split the key from the value, so the value keeps
		// its own '='.
		assertEquals("x=y", Query.getValue("id=x=y", "id"));
		// A key that is absent, or a null query, gives null.
		assertNull(Query.getValue("type=union", "faB"));
		assertNull(Query.getValue(null, "type"));
	}

	@Test
	void feedbackLeavesOutAnEmptyText() {
		assertEquals("<html><body><b>T</b></body></html>", Notifications.createFeedback("T", ""));
		assertEquals("<html><body><b>T</b><br>x</body></html>", Notifications.createFeedback("T", "x"));
	}

	@Test
	void sharedLabelsComeFromTheBundle() {
		assertEquals("OK", Shared.OKAY);
		// An unknown key comes back between exclamation marks instead of failing.
		assertEquals("!no.such.key!", Messages.getString("no.such.key"));
	}
}
