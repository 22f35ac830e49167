package com.raltetor.svassist.core.utils;

import com.raltetor.svassist.core.project.EcProjectManager;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Core helpers: the translation unit of a project file, the installation location.
 */
public class EcCoreUtilities {

	/**
	 * Returns the translation unit of a file of a project.
	 * 
	 * @param projectName name of the project
	 * @param filePath absolute path of the file
	 * @return the translation unit, or null if the project does not have the file
	 */
	public static ITranslationUnit getTranslationUnit(String projectName, String filePath) {
		IResource file = EcProjectManager.getProject(EcProjectManager.getProjectHandle(projectName)).getFileResource(filePath);
		if (file == null) {
			return null;
		}
		return CoreModel.getDefault().create((IFile) file);
	}

	/**
	 * @return the directory the tool is installed in
	 */
	public static String getInstallationLocation() {
		return new Path(Platform.getInstallLocation().getURL().getFile()).toOSString();
	}
}
