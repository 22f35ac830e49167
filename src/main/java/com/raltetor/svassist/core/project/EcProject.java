package com.raltetor.svassist.core.project;

import com.raltetor.svassist.common.util.EcLog;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * A project of the tool over a workspace project. Its files are the files of the workspace
 * project, each in one of the project's folders; a file that lies outside the project's own
 * directory is a link.
 */
public class EcProject {

	private final IProject project;

	EcProject(IProject project) {
		this.project = project;
	}

	/**
	 * Returns the file of this project that is at the given location.
	 * 
	 * @param path absolute path of the file
	 * @return the workspace file, or null if the project has none there
	 */
	public IResource getFileResource(String path) {
		IFile[] files = project.getWorkspace().getRoot().findFilesForLocationURI(new File(path).toURI());
		for (IFile file : files) {
			if (file.getProject().equals(project) && file.exists()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Adds files to this project, each to the folder its location names. A file that the project
	 * does not have yet is linked there; a link the project has elsewhere is moved there.
	 * 
	 * @param files the files to add
	 * @param locations for each file, a Tcl list of the project name and the folder names below it
	 * @param monitor progress monitor
	 */
	public void addFiles(List<File> files, String[] locations, IProgressMonitor monitor) {
		EcProjectManager.beginUpdate();
		try {
			for (int i = 0; i < files.size(); i++) {
				File file = files.get(i);
				IContainer folder = EcVirtualFoldersManager.getFolder(locations[i]);
				IFile target = folder.getFile(new Path(file.getName()));
				IResource existing = getFileResource(file.getAbsolutePath());
				try {
					if (existing == null) {
						target.createLink(new Path(file.getAbsolutePath()), IResource.NONE, monitor);
					} else if (existing.isLinked() && !existing.getParent().equals(folder)) {
						existing.move(target.getFullPath(), IResource.SHALLOW, monitor);
					}
				} catch (CoreException e) {
					EcLog.exception(e);
				}
			}
		} finally {
			EcProjectManager.endUpdate(project.getName());
		}
	}
}
