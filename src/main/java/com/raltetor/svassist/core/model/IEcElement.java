package com.raltetor.svassist.core.model;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;

/**
 * A design element of the engine's model (module, port, instance, class ...)
 * as the browsers and the outline show it.
 */
public interface IEcElement extends ICElement {

	/**
	 * @return the name of the element
	 */
	public String getName();

	/**
	 * @return the kind of the element
	 */
	public EcElementType getType();

	/**
	 * @return the absolute path of the file that declares the element
	 */
	public String getFilePath();

	/**
	 * @return the 1-based line of the declaration
	 */
	public int getLine();

	/**
	 * @return the engine's tree node reference of the element, 0 if it has none
	 */
	public long getRefTreeNode();

	/**
	 * @return the element that contains this one, or null
	 */
	public ICElement getParent();

	/**
	 * @return the elements declared in this one
	 */
	public Object[] getChildren() throws CModelException;
}
