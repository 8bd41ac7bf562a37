package ch.ethz.exorciser;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Follows the links of a control page: a link "method" calls that public method of the exercise the page lies in,
 * a link "method?query" its method with a String parameter, handing it the query.
 */
public class ExtendedHyperlinkListener implements HyperlinkListener {

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
			return;
		String link = e.getDescription();
		int q = link.indexOf('?');
		Object exercise = SwingUtilities.getAncestorOfClass(Exercise.class, (Component) e.getSource());
		if (exercise == null)
			return;
		try {
			if (q < 0) {
				exercise.getClass().getMethod(link).invoke(exercise);
			} else {
				Method m = exercise.getClass().getMethod(link.substring(0, q), String.class);
				m.invoke(exercise, link.substring(q + 1));
			}
		} catch (InvocationTargetException x) {
			Debug.showException(x.getCause() instanceof Exception ? (Exception) x.getCause() : x);
		} catch (Exception x) {
			Debug.showException(x);
		}
	}
}
