package utils;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * File dialogs of the model editor.
 */
public class FileChooser {

	// null when the user cancels
	public static File getSaveFile() {
		// Opens in the working directory.
		JFileChooser chooser = new JFileChooser(new File("."));
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile();
	}
}
