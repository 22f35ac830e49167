/*
 * Stand-in for CDT's ProblemTreeViewer: the tree viewer of the outline.
 */
package org.eclipse.cdt.internal.ui.util;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Tree viewer of model elements.
 */
public class ProblemTreeViewer extends TreeViewer {

	public ProblemTreeViewer(Composite parent, int style) {
		super(parent, style);
	}
}
