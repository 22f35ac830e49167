/*
 * Stand-in for CDT's ITranslationUnit: a source file of the workspace as a model element.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A source file of the workspace as a model element.
 */
public interface ITranslationUnit extends ICElement {

	/**
	 * @return the absolute location of the file in the file system
	 */
	IPath getLocation();

	/**
	 * @return the working copy of this unit
	 */
	IWorkingCopy getWorkingCopy() throws CModelException;

	/**
	 * @return whether the file of this unit can be read
	 */
	boolean isOpen();

	/**
	 * Brings this unit in line with its file, if they differ.
	 */
	void makeConsistent(IProgressMonitor monitor) throws CModelException;

	/**
	 * Brings this unit in line with its file, if they differ; the check is exact, so forcing it
	 * changes nothing.
	 */
	void makeConsistent(IProgressMonitor monitor, boolean forced) throws CModelException;
}
