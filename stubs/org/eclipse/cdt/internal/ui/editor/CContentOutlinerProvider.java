/*
 * Stand-in for CDT's CContentOutlinerProvider: the base of the outline's tree content providers.
 */
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Base of the outline content providers: the input's elements are its children, and a model
 * element's parent is the one it names.
 */
public abstract class CContentOutlinerProvider implements ITreeContentProvider {

	/**
	 * @param viewer the outline tree this provider fills
	 */
	public CContentOutlinerProvider(TreeViewer viewer) {
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object getParent(Object element) {
		if (element instanceof ICElement) {
			return ((ICElement) element).getParent();
		}
		return null;
	}
}
