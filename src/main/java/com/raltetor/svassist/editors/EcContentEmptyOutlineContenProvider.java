package com.raltetor.svassist.editors;

import org.eclipse.cdt.internal.ui.editor.CContentOutlinerProvider;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Content provider of the disabled outline: it shows no elements, the outline
 * shows its help links instead.
 */
public class EcContentEmptyOutlineContenProvider extends CContentOutlinerProvider {

	public EcContentEmptyOutlineContenProvider(TreeViewer treeViewer) {
		super(treeViewer);
	}

	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	public boolean hasChildren(Object element) {
		return false;
	}
}
