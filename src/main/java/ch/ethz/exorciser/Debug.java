package ch.ethz.exorciser;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Reports an exception: prints it, and with -Ddebug=true on a screen also shows its message in a dialog.
 * Never throws or blocks.
 */
public class Debug {

	public static void showException(final Exception e) {
		e.printStackTrace();
		if (Boolean.getBoolean("debug") && !GraphicsEnvironment.isHeadless())
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(null, String.valueOf(e), e.getClass().getName(), JOptionPane.ERROR_MESSAGE);
				}
			});
	}
}
