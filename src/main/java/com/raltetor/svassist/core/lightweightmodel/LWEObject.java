package com.raltetor.svassist.core.lightweightmodel;

import java.net.URI;

/**
 * A light-weight model object of a VHDL design unit or of one of its parts.
 */
public class LWEObject {
	private final URI uri;
	private final LWEObject parentEntity;

	public LWEObject(URI uri, LWEObject parentEntity) {
		this.uri = uri;
		this.parentEntity = parentEntity;
	}

	/**
	 * @return the URI of the object in its file
	 */
	public URI getURI() {
		return uri;
	}

	/**
	 * @return the entity the object belongs to, or null
	 */
	public LWEObject getParentEntity() {
		return parentEntity;
	}
}
