/*
 * Stand-in for the native engine's project database (JNI in the tool): the tree node references
 * of files, their read-only flag and project membership, read from the file system and the
 * workspace, and the rescan of a file after it is saved.
 */
package com.raltetor.svassist.core.jni;

import com.raltetor.svassist.core.dll.EcSourceScanner;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public class EcProjectNative {

	private static EcProjectNative instance;

	private String lastSavedFilePath;

	public static synchronized EcProjectNative getInstance() {
		if (instance == null) {
			instance = new EcProjectNative();
		}
		return instance;
	}

	/**
	 * @return the tree node reference of an existing file, registered on first ask; 0 for none
	 */
	public long getFileTreeNodeRef(String absolutePath) {
		if (absolutePath == null || absolutePath.isEmpty() || !new File(absolutePath).isFile()) {
			return 0;
		}
		return EcSourceScanner.nodeRef(EcSourceScanner.normalize(absolutePath));
	}

	/**
	 * @return the path of the file of a tree node reference (a file's or one of its elements'), or null
	 */
	public String getFilePath(long ref) {
		return EcSourceScanner.filePath(ref);
	}

	/**
	 * @return whether the file of the reference exists and cannot be written
	 */
	public boolean getFileElementReadOnlyFlag(long ref) {
		String path = getFilePath(ref);
		if (path == null) {
			return false;
		}
		// the file's own permissions, as the workspace reads them (canWrite() is true for root)
		return EFS.getLocalFileSystem().getStore(new Path(path)).fetchInfo().getAttribute(EFS.ATTRIBUTE_READ_ONLY);
	}

	/**
	 * @return whether the workspace project holds an existing file at the location
	 */
	public boolean isProjectContainsFileLocation(String projectName, String filePath) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(new File(filePath).toURI());
		for (IFile file : files) {
			if (file.getProject().equals(project) && file.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans a saved file again when next asked for, and remembers it.
	 */
	public void updateAfterSave(String filePath) {
		lastSavedFilePath = filePath;
		if (filePath != null) {
			EcSourceScanner.forget(filePath);
		}
	}

	/**
	 * @return the file last given to updateAfterSave
	 */
	public String getLastSavedFilePath() {
		return lastSavedFilePath;
	}
}
