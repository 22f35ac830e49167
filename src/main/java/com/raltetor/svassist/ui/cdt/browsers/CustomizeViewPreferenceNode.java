package com.raltetor.svassist.ui.cdt.browsers;

import com.raltetor.svassist.editors.preferences.OutLineGroupsPrefrencePage;

import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

/**
 * Preference node of the customize view page: it opens the outline groups page,
 * which refreshes the outline when its settings are applied.
 */
public class CustomizeViewPreferenceNode extends PreferenceNode {

	public CustomizeViewPreferenceNode(String id, String label, ImageDescriptor image) {
		super(id, label, image, null);
	}

	/**
	 * Creates the outline groups page of this node.
	 */
	@Override
	public void createPage() {
		OutLineGroupsPrefrencePage page = new OutLineGroupsPrefrencePage();
		page.init(PlatformUI.getWorkbench());
		page.setTitle(getLabelText());
		setPage(page);
	}
}
