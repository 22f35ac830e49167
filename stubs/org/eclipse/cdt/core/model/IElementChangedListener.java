/*
 * Stand-in for CDT's IElementChangedListener: listener to changes of the model.
 */
package org.eclipse.cdt.core.model;

/**
 * Notified by the CoreModel when an element changes.
 */
public interface IElementChangedListener {

	void elementChanged(ElementChangedEvent event);
}
