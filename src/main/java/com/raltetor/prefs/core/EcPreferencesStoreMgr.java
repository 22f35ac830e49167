package com.raltetor.prefs.core;

import com.raltetor.svassist.editors.EcEditorsPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Manages the tool's preference store: the plug-in's preference store, which
 * keeps the values set on the tool's preference pages.
 */
public class EcPreferencesStoreMgr {

	private static EcPreferencesStoreMgr instance = null;

	/**
	 * Gets the preference store manager.
	 * @return
	 * 		The single manager instance.
	 */
	public static EcPreferencesStoreMgr getInstance() {
		if (instance == null) {
			instance = new EcPreferencesStoreMgr();
		}
		return instance;
	}

	/**
	 * Gets the store that keeps the tool's preferences.
	 * @return
	 * 		The plug-in's preference store.
	 */
	public IPreferenceStore getPreferenceStore() {
		return EcEditorsPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Gets the value of a preference.
	 * @param name
	 * 		The name of the preference.
	 * @param defaultValue
	 * 		The value to return when the preference has neither a value nor a default.
	 * @return
	 * 		The preference's value as a string.
	 */
	public String getPreferenceValue(String name, String defaultValue) {
		IPreferenceStore store = getPreferenceStore();
		return store.contains(name) ? store.getString(name) : defaultValue;
	}
}
