/*
 * Stand-in for CDT's ICElement: an element of the model (a project, a file or a design element).
 */
package org.eclipse.cdt.core.model;

/**
 * An element of the model.
 */
public interface ICElement {

	/**
	 * @return the name of this element
	 */
	String getElementName();

	/**
	 * @return the element that contains this one, or null
	 */
	ICElement getParent();

	/**
	 * @return the project this element belongs to
	 */
	ICProject getCProject();
}
