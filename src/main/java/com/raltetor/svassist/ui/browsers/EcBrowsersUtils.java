package com.raltetor.svassist.ui.browsers;

import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.editor.highlight.OutlineBrowser;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Utilities of the browser trees: header menu, tool tips and tool bar commands.
 */
public class EcBrowsersUtils {

	/**
	 * Shows the header menu when the tree header is right-clicked, the tree's
	 * own menu elsewhere.
	 */
	public static void addHeaderMenu(final Tree tree, final Menu headerMenu) {
		tree.addListener(SWT.MenuDetect, new Listener() {
			private Menu treeMenu;

			public void handleEvent(Event event) {
				Point point = tree.getDisplay().map(null, tree, new Point(event.x, event.y));
				Rectangle area = tree.getClientArea();
				boolean header = area.y <= point.y && point.y < area.y + tree.getHeaderHeight();
				if (tree.getMenu() != headerMenu) {
					treeMenu = tree.getMenu();
				}
				tree.setMenu(header ? headerMenu : treeMenu);
			}
		});
	}

	/**
	 * Shows the file and line of the element under the mouse as the tree's tool tip.
	 */
	public static void addToolTip(final Tree tree) {
		tree.addListener(SWT.MouseHover, new Listener() {
			public void handleEvent(Event event) {
				TreeItem item = tree.getItem(new Point(event.x, event.y));
				String toolTip = null;
				if (item != null && item.getData() instanceof IEcElement) {
					IEcElement element = (IEcElement) item.getData();
					toolTip = element.getFilePath() + ":" + element.getLine();
				}
				tree.setToolTipText(toolTip);
			}
		});
	}

	/**
	 * Adds the expand all and collapse all commands of the outline to its tool bar.
	 */
	public static void addToolBarCommandsforOutlineBrowser(IToolBarManager toolBarManager, String browserId) {
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		Action expandAll = new Action("Expand All") {
			@Override
			public void run() {
				IColumnAwareBrowser browser = EcEclipseUiUtils.getActiveContentPage();
				if (browser instanceof OutlineBrowser) {
					((OutlineBrowser) browser).expandAll();
				}
			}
		};
		expandAll.setId(browserId + ".expandAll");
		expandAll.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_ELCL_EXPANDALL));
		Action collapseAll = new Action("Collapse All") {
			@Override
			public void run() {
				IColumnAwareBrowser browser = EcEclipseUiUtils.getActiveContentPage();
				if (browser instanceof OutlineBrowser) {
					((OutlineBrowser) browser).collapseAll();
				}
			}
		};
		collapseAll.setId(browserId + ".collapseAll");
		collapseAll.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_ELCL_COLLAPSEALL));
		toolBarManager.add(expandAll);
		toolBarManager.add(collapseAll);
	}
}
