package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.editor.ui.browsers.EcBrowserDescription;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the descriptions of the browsers and refreshes them.
 */
public class EcBrowserFactory {

	/** Map of the browser descriptions by browser key. */
	private static Map<String, EcBrowserDescription> descriptions = new HashMap<String, EcBrowserDescription>();

	/**
	 * Returns the description of the browser, created on the first request.
	 */
	public static EcBrowserDescription getBrowsersDescription(String key) {
		EcBrowserDescription description = descriptions.get(key);
		if (description == null) {
			description = new EcBrowserDescription();
			descriptions.put(key, description);
		}
		return description;
	}

	/**
	 * Refreshes the browser of the active file.
	 */
	public static void refreshFileBrowser() {
		IColumnAwareBrowser browser = EcEclipseUiUtils.getActiveContentPage();
		if (browser != null) {
			browser.refresh();
		}
	}
}
