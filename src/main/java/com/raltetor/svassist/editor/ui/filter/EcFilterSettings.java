package com.raltetor.svassist.editor.ui.filter;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.core.model.EcElementType;

import java.util.HashSet;
import java.util.Set;

/**
 * Filter settings of a browser: the types of the elements it hides.
 */
public class EcFilterSettings {

	/** Suffix of the preference that lists, comma-separated, the types a browser hides. */
	public static final String HIDDEN_TYPES = ".hiddenTypes";

	private Set<EcElementType> hiddenTypes = new HashSet<EcElementType>();

	/**
	 * @return the filter settings of the browser of the given source, from the preferences
	 */
	public static EcFilterSettings forSource(String sourceName) {
		EcFilterSettings settings = new EcFilterSettings();
		String hiddenTypes = EcPreferencesStoreMgr.getInstance().getPreferenceValue(sourceName + HIDDEN_TYPES, "");
		for (String type : hiddenTypes.split(",")) {
			if (!type.isEmpty()) {
				settings.hiddenTypes.add(EcElementType.valueOf(type));
			}
		}
		return settings;
	}

	/**
	 * @return whether the browser hides the elements of the given type
	 */
	public boolean isHidden(EcElementType type) {
		return hiddenTypes.contains(type);
	}
}
