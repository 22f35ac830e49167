package com.raltetor.svassist.editor.views.columns.providers;

import com.raltetor.svassist.core.model.EcGroupingContainer;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.ui.preferences.EcUiPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.cdt.internal.ui.viewsupport.CUILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider of a browser tree with columns: the element's name and its line.
 * Columns can be reordered, shown and hidden; the header menu has an item per column,
 * and the shown columns are kept in the UI preferences.
 */
public class EcColumnAwareLabelProvider extends CUILabelProvider implements ITableLabelProvider {

	/** Name of the column of the element names. */
	public static final String NAME_COLUMN = "Name";
	/** Name of the column of the element lines. */
	public static final String LINE_COLUMN = "Line";

	private String browserId;
	private Tree tree;
	/** The columns in the order of their tree columns. */
	private List<Column> columns = new ArrayList<Column>();

	/**
	 * @param browserId id of the browser
	 * @param viewer the tree viewer of the browser
	 * @param headerMenu menu of the tree header
	 * @param shownColumns names of the columns shown, null for those the UI preferences name
	 */
	public EcColumnAwareLabelProvider(String browserId, TreeViewer viewer, Menu headerMenu, String[] shownColumns) {
		this.browserId = browserId;
		this.tree = viewer.getTree();
		tree.setHeaderVisible(true);
		columns.add(new Column(NAME_COLUMN, 200, headerMenu));
		columns.add(new Column(LINE_COLUMN, 60, headerMenu));
		if (shownColumns == null) {
			shownColumns = EcUiPreferences.getShownColumns(browserId);
		}
		for (Column column : columns) {
			column.setShown(shownColumns == null || Arrays.asList(shownColumns).contains(column.name));
		}
	}

	/**
	 * @return the column of the given name, or null
	 */
	public Column getColumn(String columnName) {
		for (Column column : columns) {
			if (column.name.equals(columnName)) {
				return column;
			}
		}
		return null;
	}

	/**
	 * Orders the tree columns by the indexes of the columns.
	 */
	public void reorderColumns() {
		List<Column> ordered = new ArrayList<Column>(columns);
		Collections.sort(ordered, new Comparator<Column>() {
			public int compare(Column column1, Column column2) {
				return column1.index - column2.index;
			}
		});
		int[] order = new int[ordered.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = columns.indexOf(ordered.get(i));
		}
		tree.setColumnOrder(order);
	}

	public void hideAllColumns() {
		for (Column column : columns) {
			column.setShown(false);
		}
	}

	@Override
	public String getText(Object element) {
		if (element instanceof EcGroupingContainer) {
			return ((EcGroupingContainer) element).getName();
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		if (element instanceof IEcElement) {
			return images.getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
		if (element instanceof EcGroupingContainer) {
			return images.getImage(ISharedImages.IMG_OBJ_FOLDER);
		}
		return super.getImage(element);
	}

	public String getColumnText(Object element, int columnIndex) {
		if (LINE_COLUMN.equals(columns.get(columnIndex).name)) {
			return element instanceof IEcElement ? String.valueOf(((IEcElement) element).getLine()) : "";
		}
		return getText(element);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		if (NAME_COLUMN.equals(columns.get(columnIndex).name)) {
			return getImage(element);
		}
		return null;
	}

	/**
	 * A column of the tree, with its item in the header menu.
	 */
	public class Column {
		private String name;
		private int width;
		private int index;
		private TreeColumn treeColumn;
		private MenuItem menuItem;

		Column(String name, int width, Menu headerMenu) {
			this.name = name;
			this.width = width;
			this.index = columns.size();
			treeColumn = new TreeColumn(tree, SWT.LEFT);
			treeColumn.setText(name);
			menuItem = new MenuItem(headerMenu, SWT.CHECK);
			menuItem.setText(name);
			menuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					setShown(menuItem.getSelection());
					List<String> shownColumns = new ArrayList<String>();
					for (Column column : columns) {
						if (column.menuItem.getSelection()) {
							shownColumns.add(column.name);
						}
					}
					EcUiPreferences.setShownColumns(browserId, shownColumns.toArray(new String[shownColumns.size()]));
				}
			});
		}

		/**
		 * Sets the place of the column; reorderColumns() applies it.
		 */
		public void setIndex(int index) {
			this.index = index;
		}

		public void setShown(boolean shown) {
			treeColumn.setWidth(shown ? width : 0);
			treeColumn.setResizable(shown);
			menuItem.setSelection(shown);
		}
	}
}
