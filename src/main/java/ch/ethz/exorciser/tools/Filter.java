package ch.ethz.exorciser.tools;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file-chooser filter that shows folders and the files with one extension.
 */
public class Filter extends FileFilter {

	private String extension;
	private String description;

	/**
	 * @param extension without the dot, e.g. "gif"
	 */
	public Filter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension.toLowerCase()); //$NON-NLS-1$
	}

	public String getDescription() {
		return description + " (*." + extension + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
