/*
 * Stand-in for CDT's CModelException: the failure of an operation on the model.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * Thrown when an operation on a model element fails.
 */
public class CModelException extends CoreException {

	private static final long serialVersionUID = 1L;

	public CModelException(CoreException exception) {
		super(exception.getStatus());
	}
}
