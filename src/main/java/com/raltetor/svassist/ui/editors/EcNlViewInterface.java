package com.raltetor.svassist.ui.editors;

/**
 * An editor that shows a view of a file other than its text, such as a netlist view.
 */
public interface EcNlViewInterface {

	/**
	 * Saves the view under the given file path.
	 */
	void saveAs(String filePath);

	/**
	 * Redraws the view from its file.
	 */
	void refresh();
}
