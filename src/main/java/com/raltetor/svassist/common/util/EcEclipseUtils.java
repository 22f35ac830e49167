package com.raltetor.svassist.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Helpers to read the files of the plug-ins and to pass lists to the engine.
 */
public class EcEclipseUtils {

	/** The keyword sections read from each keyword file, by file name. */
	public static final Map<String, Map<String, List<String>>> _keyWordsMap = new HashMap<String, Map<String, List<String>>>();

	/**
	 * Receives the lines of a file that readFile reads.
	 */
	public interface EcLineReader {

		/**
		 * @param line
		 * @return false to stop reading
		 */
		public boolean readLine(String line);
	}

	/**
	 * Reads a file of a plug-in line by line.
	 * 
	 * @param bundleId
	 *            symbolic name of the plug-in holding the file
	 * @param fileName
	 *            path of the file in the plug-in
	 * @param reader
	 *            receives the lines
	 */
	public static void readFile(String bundleId, String fileName, EcLineReader reader) {
		Bundle bundle = Platform.getBundle(bundleId);
		URL entry = (bundle == null) ? null : bundle.getEntry(fileName);
		if (entry == null) {
			EcLog.error("Missing file " + fileName + " in " + bundleId); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(entry.openStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null && reader.readLine(line)) {
				// the reader takes the line
			}
		} catch (IOException e) {
			EcLog.exception(e);
		}
	}

	/**
	 * Reads the text of a file of a plug-in.
	 * 
	 * @param bundleId
	 *            symbolic name of the plug-in holding the file
	 * @param fileName
	 *            path of the file in the plug-in
	 * @return the text, with a line feed after each line
	 */
	public static String readFile(String bundleId, String fileName) {
		final StringBuilder text = new StringBuilder();
		readFile(bundleId, fileName, new EcLineReader() {
			@Override
			public boolean readLine(String line) {
				text.append(line).append('\n');
				return true;
			}
		});
		return text.toString();
	}

	/**
	 * Makes a Tcl list of the given items: items that are empty or hold white
	 * space or Tcl special characters are put in braces.
	 * 
	 * @param items
	 * @return the Tcl list
	 */
	public static String arrayToTclListString(String[] items) {
		StringBuilder list = new StringBuilder();
		for (String item : items) {
			if (list.length() > 0) {
				list.append(' ');
			}
			if (item.isEmpty() || item.matches("(?s).*[\\s{}\"\\\\$\\[\\];].*")) { //$NON-NLS-1$
				list.append('{').append(item).append('}');
			} else {
				list.append(item);
			}
		}
		return list.toString();
	}
}
