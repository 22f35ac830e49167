package com.raltetor.svassist.common;

import java.util.List;

/**
 * The template services of the SystemVerilog editor that the drag sources of
 * the tool use.
 */
public interface interfaceSVTemplateUtils {

	/**
	 * A drag of design elements starts.
	 */
	public void dragStart();

	/**
	 * The drag of design elements finished.
	 */
	public void dragFinished();

	/**
	 * @param data
	 *            the dropped data
	 * @param location
	 *            offset of the drop in the active editor
	 * @return the statements to insert for the dropped data, or null
	 */
	public List<String> getTemplateDropStatements(Object data, int location);

	/**
	 * Processes the pending events of the user interface.
	 */
	public void updateGUI();
}
