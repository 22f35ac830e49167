package com.raltetor.svassist.ui.preferences;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The tool's UI preferences: the columns that the column-aware browsers show.
 */
public class EcUiPreferences {

	/** Suffix of the preference that lists, comma-separated, the columns a browser shows. */
	private static final String SHOWN_COLUMNS = ".shownColumns";

	/**
	 * Registers a column-aware browser with the columns it shows until the
	 * user chooses others.
	 * @param browserId
	 * 		The browser's preference id.
	 * @param shownColumns
	 * 		The names of the columns shown by default, null for all.
	 */
	public static void addColumnAwareBrowser(String browserId, String[] shownColumns) {
		if (shownColumns != null) {
			getStore().setDefault(browserId + SHOWN_COLUMNS, String.join(",", shownColumns));
		}
	}

	/**
	 * Gets the columns a browser shows.
	 * @param browserId
	 * 		The browser's preference id.
	 * @return
	 * 		The names of the shown columns, null for all.
	 */
	public static String[] getShownColumns(String browserId) {
		IPreferenceStore store = getStore();
		String key = browserId + SHOWN_COLUMNS;
		return store.contains(key) ? store.getString(key).split(",") : null;
	}

	/**
	 * Sets the columns a browser shows.
	 * @param browserId
	 * 		The browser's preference id.
	 * @param shownColumns
	 * 		The names of the shown columns.
	 */
	public static void setShownColumns(String browserId, String[] shownColumns) {
		getStore().setValue(browserId + SHOWN_COLUMNS, String.join(",", shownColumns));
	}

	private static IPreferenceStore getStore() {
		return EcPreferencesStoreMgr.getInstance().getPreferenceStore();
	}
}
