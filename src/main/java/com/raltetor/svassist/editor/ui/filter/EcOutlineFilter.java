package com.raltetor.svassist.editor.ui.filter;

import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.editor.model.tree.EcTreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the children that the outline shows: the design elements come as tree
 * nodes, without those whose type the browser hides.
 */
public class EcOutlineFilter {

	/**
	 * @param parent the element whose children are filtered
	 * @param children the children, may be null
	 * @param settings the filter settings of the browser
	 * @param sourceKind the kind of the browser
	 * @param sourceName the name of the browser
	 * @return the children shown
	 */
	public static Object[] filter(Object parent, Object[] children, EcFilterSettings settings, String sourceKind,
			String sourceName) {
		if (children == null) {
			return new Object[0];
		}
		List<Object> shown = new ArrayList<Object>();
		for (Object child : EcTreeNode.toTreeNodes(children)) {
			if (!(child instanceof IEcElement) || !settings.isHidden(((IEcElement) child).getType())) {
				shown.add(child);
			}
		}
		return shown.toArray();
	}
}
