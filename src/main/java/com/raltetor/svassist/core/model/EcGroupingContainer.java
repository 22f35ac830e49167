package com.raltetor.svassist.core.model;

import org.eclipse.cdt.core.model.CModelException;

/**
 * A named group of design elements, shown as one node of a browser.
 */
public class EcGroupingContainer {
	private final String name;
	private final Object[] children;

	public EcGroupingContainer(String name, Object[] children) {
		this.name = name;
		this.children = children;
	}

	/**
	 * @return the name of the group
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the grouped elements
	 */
	public Object[] getChildren() throws CModelException {
		return children;
	}
}
