/*
 * Stand-in for CDT's CUILabelProvider: labels of model elements.
 */
package org.eclipse.cdt.internal.ui.viewsupport;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider that shows a model element by its name.
 */
public class CUILabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (element instanceof ICElement) {
			return ((ICElement) element).getElementName();
		}
		return super.getText(element);
	}
}
