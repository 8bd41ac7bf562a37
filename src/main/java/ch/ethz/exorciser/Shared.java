package ch.ethz.exorciser;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Labels used by several exercises, each held once (some menus compare them by reference), and icon loading.
 */
public class Shared {

	public static final String OKAY = Messages.getString("Shared.okay"); //$NON-NLS-1$
	public static final String CANCEL = Messages.getString("Shared.cancel"); //$NON-NLS-1$
	public static final String DELETE = Messages.getString("Shared.delete"); //$NON-NLS-1$
	public static final String UNDO = Messages.getString("Shared.undo"); //$NON-NLS-1$
	public static final String REDO = Messages.getString("Shared.redo"); //$NON-NLS-1$
	public static final String COPY = Messages.getString("Shared.copy"); //$NON-NLS-1$
	public static final String PASTE = Messages.getString("Shared.paste"); //$NON-NLS-1$
	public static final String OPEN = Messages.getString("Shared.open"); //$NON-NLS-1$
	public static final String SAVE = Messages.getString("Shared.save"); //$NON-NLS-1$
	public static final String SAVE_AS = Messages.getString("Shared.save_as"); //$NON-NLS-1$
	public static final String EXPORT = Messages.getString("Shared.export"); //$NON-NLS-1$
	public static final String CORRECT = Messages.getString("Shared.correct"); //$NON-NLS-1$
	public static final String ERROR = Messages.getString("Shared.error"); //$NON-NLS-1$
	public static final String RUN_BACKWARD = Messages.getString("Shared.run_backward"); //$NON-NLS-1$
	public static final String STEP_BACK = Messages.getString("Shared.step_back"); //$NON-NLS-1$
	public static final String PAUSE = Messages.getString("Shared.pause"); //$NON-NLS-1$
	public static final String STEP_FORWARD = Messages.getString("Shared.step_forward"); //$NON-NLS-1$
	public static final String RUN_FORWARD = Messages.getString("Shared.run_forward"); //$NON-NLS-1$
	public static final String STOP_AND_RESET = Messages.getString("Shared.stop_and_reset"); //$NON-NLS-1$

	/**
	 * @param path class-path path of an image
	 * @return the image, or an empty icon if there is none
	 */
	public static ImageIcon loadIcon(String path) {
		URL url = ClassLoader.getSystemResource(path);
		return url == null ? new ImageIcon() : new ImageIcon(url);
	}
}
