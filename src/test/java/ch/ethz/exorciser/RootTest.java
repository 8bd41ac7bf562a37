package ch.ethz.exorciser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

class RootTest {

	/** an exercise panel that records which of its link targets was called */
	public static class Probe extends JPanel implements Exercise {
		String called;

		public JComponent getPageUI() {
			return this;
		}

		public String getTitle() {
			return "t";
		}

		public String getTask() {
			return "";
		}

		public void check() {
			called = "check()";
		}

		public void random(String query) {
			called = "random(" + Query.getValue(query, "level") + ")";
		}
	}

	private static String follow(String href) {
		Probe probe = new Probe();
		JEditorPane page = new JEditorPane();
		probe.add(page);
		new ExtendedHyperlinkListener().hyperlinkUpdate(
				new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, href));
		return probe.called;
	}

	@Test
	void controlPageLinksCallTheExercisesMethods() {
		assertEquals("check()", follow("check"));
		assertEquals("random(expert)", follow("random?level=expert"));
		assertNull(follow("nosuchmethod"));
	}

	@Test
	void queryValues() {
		assertEquals("a.b:1:0::", Query.getValue("type=union&faA=a.b:1:0::", "faA"));
		assertEquals("x=y", Query.getValue("id=x=y", "id"));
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
		assertEquals("!no.such.key!", Messages.getString("no.such.key"));
	}
}
