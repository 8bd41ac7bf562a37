package ch.ethz.exorciser;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Follows the links of a control page: a link "method" or "method?query" calls that public method of the exercise
 * the page lies in, handing the query to its String parameter; any other link is opened in the page.
 */
public class ExtendedHyperlinkListener implements HyperlinkListener {

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
			return;
		String link = e.getDescription();
		int q = link.indexOf('?');
		String name = q < 0 ? link : link.substring(0, q);
		String query = q < 0 ? null : link.substring(q + 1);
		Component source = (Component) e.getSource();
		if (!name.matches("[A-Za-z_]\\w*")) { //$NON-NLS-1$
			try {
				((JEditorPane) source).setPage(e.getURL());
			} catch (IOException x) {
				Debug.showException(x);
			}
			return;
		}
		Object exercise = source instanceof Exercise ? source
				: SwingUtilities.getAncestorOfClass(Exercise.class, source);
		if (exercise == null)
			return;
		try {
			Method m;
			if (query == null) {
				try {
					m = exercise.getClass().getMethod(name);
					m.invoke(exercise);
					return;
				} catch (NoSuchMethodException x) {
					query = ""; //$NON-NLS-1$
				}
			}
			m = exercise.getClass().getMethod(name, String.class);
			m.invoke(exercise, query);
		} catch (InvocationTargetException x) {
			Debug.showException(x.getCause() instanceof Exception ? (Exception) x.getCause() : x);
		} catch (Exception x) {
			Debug.showException(x);
		}
	}
}
