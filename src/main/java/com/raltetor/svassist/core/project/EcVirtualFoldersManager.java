package com.raltetor.svassist.core.project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Finds the folders of the projects: the folder that holds a file, the names that lead to a folder,
 * and the folder those names lead to.
 */
public class EcVirtualFoldersManager {

	/**
	 * Returns the folder of a project that holds the given file.
	 * 
	 * @param filePath absolute path of the file
	 * @param projectName name of the project
	 * @return the folder, or the project itself if the file is at its top; null if the project does not have the file
	 */
	public static IContainer getContainingFolder(String filePath, String projectName) {
		IResource file = new EcProject(EcProjectManager.getProjectHandle(projectName)).getFileResource(filePath);
		if (file == null) {
			return null;
		}
		return file.getParent();
	}

	/**
	 * Returns the names that lead to a project or folder: the project name first, then the folder
	 * names below it.
	 * 
	 * @param folder the project or folder
	 * @return the names
	 */
	public static String[] getFullPathtoFolder(Object folder) {
		return ((IResource) folder).getFullPath().segments();
	}

	/**
	 * Returns the project or folder that a Tcl list of names leads to (see getFullPathtoFolder).
	 * 
	 * @param location Tcl list of the project name and the folder names below it
	 * @return the project or folder
	 */
	static IContainer getFolder(String location) {
		List<String> names = new ArrayList<String>();
		StringBuilder name = new StringBuilder();
		int depth = 0;
		for (char c : (location + " ").toCharArray()) {
			if (c == '{' && depth++ == 0) {
				continue;
			}
			if (c == '}' && --depth == 0) {
				continue;
			}
			if (depth == 0 && Character.isWhitespace(c)) {
				if (name.length() > 0) {
					names.add(name.toString());
					name.setLength(0);
				}
				continue;
			}
			name.append(c);
		}
		IPath path = Path.ROOT;
		for (String segment : names) {
			path = path.append(segment);
		}
		if (path.segmentCount() == 1) {
			return ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
		}
		return ResourcesPlugin.getWorkspace().getRoot().getFolder(path);
	}
}
