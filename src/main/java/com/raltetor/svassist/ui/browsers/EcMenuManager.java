package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;

import java.util.Iterator;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Fills the context menus of the browsers. Their commands are contributed to the
 * additions group of the registered context menu.
 */
public class EcMenuManager {

	/**
	 * @return whether all selected nodes are design elements of one type
	 */
	public static boolean isSelectedNodesHaveSameType(IStructuredSelection selection) {
		EcElementType type = null;
		for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
			Object node = iterator.next();
			if (!(node instanceof IEcElement)) {
				return false;
			}
			if (type == null) {
				type = ((IEcElement) node).getType();
			} else if (type != ((IEcElement) node).getType()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fills the context menu of the selected elements of a browser part.
	 */
	public static void getElementContextMenu(Object element, IMenuManager menu, IWorkbenchPart part,
			int selectionSize, String menuId) {
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	/**
	 * Fills the context menu that is not bound to one kind of element.
	 */
	public static void getGeneralContextMenu(IMenuManager menu) {
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}
}
