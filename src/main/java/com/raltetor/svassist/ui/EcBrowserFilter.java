package com.raltetor.svassist.ui;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Filter of a browser's filtered tree: an element matches when the text the
 * browser's viewer shows for it, in its first column, matches the pattern.
 */
public class EcBrowserFilter extends PatternFilter {
	private TreeViewer viewer;

	public EcBrowserFilter(TreeViewer viewer) {
		this.viewer = viewer;
	}

	public void setViewer(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	protected boolean isLeafMatch(Viewer filteredViewer, Object element) {
		IBaseLabelProvider labelProvider = viewer.getLabelProvider();
		String text;
		if (labelProvider instanceof ITableLabelProvider) {
			text = ((ITableLabelProvider) labelProvider).getColumnText(element, 0);
		} else {
			text = ((ILabelProvider) labelProvider).getText(element);
		}
		return text != null && wordMatches(text);
	}
}
