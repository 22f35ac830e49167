package com.raltetor.svassist.core.project;

import com.raltetor.svassist.common.util.EcLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;

/**
 * Manager of the tool's projects: every open project of the workspace is one. Tells its listeners
 * when a project opens or closes and when files were added to a project's folders.
 */
public class EcProjectManager {

	/**
	 * Listener to changes of the tool's projects.
	 */
	public interface IEcProjectChangeListener {

		void projectOpened(String projectName);

		void projectClosed(String projectName, String projectRealitivePath, boolean deleteContent);

		void refreshVirtualFolders(String projectName);
	}

	private static final ListenerList<IEcProjectChangeListener> listeners = new ListenerList<IEcProjectChangeListener>();

	private static int updatesInProgress = 0;

	private static final IResourceChangeListener openCloseListener = new IResourceChangeListener() {
		public void resourceChanged(IResourceChangeEvent event) {
			for (IResourceDelta delta : event.getDelta().getAffectedChildren(IResourceDelta.CHANGED)) {
				if ((delta.getFlags() & IResourceDelta.OPEN) == 0) {
					continue;
				}
				IProject project = (IProject) delta.getResource();
				for (IEcProjectChangeListener listener : listeners) {
					if (project.isOpen()) {
						listener.projectOpened(project.getName());
					} else {
						listener.projectClosed(project.getName(), project.getFullPath().toPortableString(), false);
					}
				}
			}
		}
	};

	/**
	 * Adds a listener to be told of project changes; adding it again has no effect.
	 */
	public static void addProjectListener(IEcProjectChangeListener listener) {
		if (listeners.isEmpty()) {
			ResourcesPlugin.getWorkspace().addResourceChangeListener(openCloseListener, IResourceChangeEvent.POST_CHANGE);
		}
		listeners.add(listener);
	}

	/**
	 * Removes a listener, so that it is told of no more project changes.
	 */
	public static void removeProjectListener(IEcProjectChangeListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(openCloseListener);
		}
	}

	/**
	 * @return whether views may refresh from the projects now, that is no files are being added
	 */
	public static synchronized boolean allowRefresh() {
		return updatesInProgress == 0;
	}

	static synchronized void beginUpdate() {
		updatesInProgress++;
	}

	/**
	 * Ends an update of a project's files and tells the listeners its folders changed.
	 */
	static void endUpdate(String projectName) {
		synchronized (EcProjectManager.class) {
			updatesInProgress--;
		}
		for (IEcProjectChangeListener listener : listeners) {
			listener.refreshVirtualFolders(projectName);
		}
	}

	/**
	 * @return the workspace project of that name (it may not exist)
	 */
	public static IProject getProjectHandle(String projectName) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}

	/**
	 * @return the tool's project over a workspace project, or null if that one is not open
	 */
	public static EcProject getProject(IProject project) {
		if (!project.isOpen()) {
			return null;
		}
		return new EcProject(project);
	}

	/**
	 * @return the model element of the project of that name
	 */
	public static ICProject getCProject(String projectName) {
		return CoreModel.getDefault().create(getProjectHandle(projectName));
	}

	/**
	 * @return the names of the open projects
	 */
	public static String[] getAllOpenProjects() {
		List<String> names = new ArrayList<String>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isOpen()) {
				names.add(project.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * @return the directory of a project in the file system
	 */
	public static String getCerteProjectFolderPath(IProject project) {
		return project.getLocation().toOSString();
	}

	/**
	 * Makes a file a file of the workspace project: one below the project's directory is read
	 * into it, any other one is linked at the project's top.
	 * 
	 * @param projectName name of the project
	 * @param filePath absolute path of the file
	 */
	public static void addNewFileInEclipseProject(String projectName, String filePath) {
		IProject project = getProjectHandle(projectName);
		if (new EcProject(project).getFileResource(filePath) != null) {
			return;
		}
		IPath location = new Path(filePath);
		try {
			if (project.getLocation().isPrefixOf(location)) {
				project.getFile(location.makeRelativeTo(project.getLocation())).refreshLocal(IResource.DEPTH_ZERO, null);
			} else {
				project.getFile(location.lastSegment()).createLink(location, IResource.NONE, null);
			}
		} catch (CoreException e) {
			EcLog.exception(e);
		}
	}
}
