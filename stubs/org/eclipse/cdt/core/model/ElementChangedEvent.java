/*
 * Stand-in for CDT's ElementChangedEvent: tells that an element of the model changed.
 */
package org.eclipse.cdt.core.model;

import java.util.EventObject;

/**
 * Event sent by the CoreModel when an element changes; its source is the changed element.
 */
public class ElementChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ElementChangedEvent(ICElement element) {
		super(element);
	}
}
