package com.raltetor.svassist.ui.cdt.browsers;

/**
 * A browser whose tree shows its elements in columns that can be reordered,
 * shown and hidden.
 */
public interface IColumnAwareBrowser {

	public String getId();

	public String getPrefrenceId();

	public void refresh();

	public void reOrderColumns();

	public void changeColumnIndex(int index, String columnName);

	public void showHideColumn(boolean show, String columnName);

	public void hideAllColumns();
}
