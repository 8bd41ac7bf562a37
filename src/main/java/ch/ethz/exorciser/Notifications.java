package ch.ethz.exorciser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A column of notes, each a title and an HTML text, of one kind: error, warning, correct, hint or plain.
 */
public class Notifications extends JPanel implements Scrollable {

	private static final Color ERROR = new Color(200, 0, 0);
	private static final Color WARNING = new Color(230, 140, 0);
	private static final Color CORRECT = new Color(0, 150, 0);
	private static final Color HINT = new Color(0, 80, 200);
	private static final Color PLAIN = Color.gray;

	public Notifications() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(Color.white);
	}

	/**
	 * @return a complete HTML document with the title in bold, followed by the text if there is one
	 */
	public static String createFeedback(String title, String htmlText) {
		return "<html><body><b>" + title + "</b>" //$NON-NLS-1$ //$NON-NLS-2$
				+ (htmlText == null || htmlText.length() == 0 ? "" : "<br>" + htmlText) //$NON-NLS-1$ //$NON-NLS-2$
				+ "</body></html>"; //$NON-NLS-1$
	}

	public JEditorPane addErrorNotification(String title, String htmlText) {
		return add(title, htmlText, ERROR);
	}

	public JEditorPane addWarningNotification(String title, String htmlText) {
		return add(title, htmlText, WARNING);
	}

	public JEditorPane addCorrectNotification(String title, String htmlText) {
		return add(title, htmlText, CORRECT);
	}

	public JEditorPane addHintNotification(String title, String htmlText) {
		return add(title, htmlText, HINT);
	}

	/** adds a plain note; the caller may later set a new text into the returned pane */
	public JEditorPane addNotification(String title, String htmlText) {
		return add(title, htmlText, PLAIN);
	}

	private JEditorPane add(String title, String htmlText, Color kind) {
		JEditorPane pane = new JEditorPane("text/html", createFeedback(title, htmlText)); //$NON-NLS-1$
		pane.setEditable(false);
		pane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2),
				BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 6, 0, 0, kind),
						BorderFactory.createEmptyBorder(2, 4, 2, 2))));
		add(pane);
		revalidate();
		repaint();
		return pane;
	}

	public void removeAll() {
		super.removeAll();
		revalidate();
		repaint();
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 16;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return visibleRect.height;
	}

	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
