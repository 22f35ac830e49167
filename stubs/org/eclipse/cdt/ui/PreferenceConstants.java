/*
 * Stand-in for CDT's PreferenceConstants: the preference store of the C/C++ UI.
 */
package org.eclipse.cdt.ui;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preferences of the C/C++ UI.
 */
public class PreferenceConstants {

	private static IPreferenceStore preferenceStore;

	/**
	 * @return the preference store of the C/C++ UI
	 */
	public static synchronized IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null) {
			preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, "org.eclipse.cdt.ui");
		}
		return preferenceStore;
	}
}
