package com.raltetor.svassist.core.model;

/**
 * Wraps an object of a browser, such as one of its tree nodes.
 */
public class EcElementWrraper {
	private final Object object;

	public EcElementWrraper(Object object) {
		this.object = object;
	}

	/**
	 * @return the wrapped object
	 */
	public Object getObject() {
		return object;
	}
}
