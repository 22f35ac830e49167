package com.raltetor.prefs.ui;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * The workbench preference dialog, opened on one of the tool's pages.
 */
public class EcPreferencesDialog {

	/**
	 * Finds a node of the workbench preference dialog.
	 * @param id
	 * 		The id of the node.
	 * @return
	 * 		The node with the given id, or null when there is none.
	 */
	public static IPreferenceNode getNode(String id) {
		PreferenceManager manager = PlatformUI.getWorkbench().getPreferenceManager();
		for (IPreferenceNode node : manager.getElements(PreferenceManager.PRE_ORDER)) {
			if (node.getId().equals(id)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Opens the preference dialog with the given page selected.
	 * @param pageId
	 * 		The id of the page to show.
	 */
	public void openToPage(String pageId) {
		PreferencesUtil.createPreferenceDialogOn(null, pageId, null, null).open();
	}
}
