/*
 * Stand-in for CDT's ICProject: a workspace project as a model element.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

/**
 * A project of the workspace as a model element.
 */
public interface ICProject extends ICElement {

	/**
	 * @return the workspace project
	 */
	IProject getProject();
}
