package com.raltetor.svassist.common;

import com.raltetor.svassist.core.project.EcProjectManager;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Joins the template services of the editors and the reload of the projects
 * that editor settings ask for.
 */
public class TemplateEditorUtility {
	private static final String RELOAD_JOB_NAME = "Reload projects"; //$NON-NLS-1$

	private static interfaceSVTemplateUtils svTemplateUtils;

	/**
	 * Registers the template services of the SystemVerilog editor.
	 * 
	 * @param instance
	 */
	public static void registerSVTemplateUtilsInstance(interfaceSVTemplateUtils instance) {
		svTemplateUtils = instance;
	}

	/**
	 * Marks the preferences dialog as needing the given build: a full reload
	 * reloads the open projects once the dialog closes.
	 * 
	 * @param container
	 *            the preferences dialog
	 * @param buildType
	 */
	public static void updatePreferencesDialogStatus(IPreferencePageContainer container, EcCommonConstants.BuildType buildType) {
		if (buildType != EcCommonConstants.BuildType.FULL_RELOAD) {
			return;
		}
		if (container instanceof PreferenceDialog) {
			((PreferenceDialog) container).getShell().addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					reloadProjects(EcProjectManager.getAllOpenProjects());
				}
			});
		} else {
			reloadProjects(EcProjectManager.getAllOpenProjects());
		}
	}

	/**
	 * Reloads the given projects from the file system.
	 * 
	 * @param projectNames
	 */
	public static void reloadProjects(final String[] projectNames) {
		WorkspaceJob reloadJob = new WorkspaceJob(RELOAD_JOB_NAME) {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				for (String projectName : projectNames) {
					ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).refreshLocal(IResource.DEPTH_INFINITE, monitor);
				}
				return Status.OK_STATUS;
			}
		};
		reloadJob.schedule();
	}
}
