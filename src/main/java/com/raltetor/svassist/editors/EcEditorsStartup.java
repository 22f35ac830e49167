package com.raltetor.svassist.editors;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

/**
 * Joins the editors to the workbench once it has started: the part listener that keeps the
 * engine's tabs in step, the listener for changes of the active file on disk, the tabs of the
 * editors restored from the last session and the CDT editor preferences.
 */
public class EcEditorsStartup implements IStartup {

	@Override
	public void earlyStartup() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new EcEditorsFactory.ResourceChangeListener(),
				IResourceChangeEvent.POST_CHANGE);
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				EcEditorsFactory.addEditorListerns();
				EcEditorsFactory.doPostProcessing();
				EcEditorsFactory.disableCDTPreferences();
			}
		});
	}
}
