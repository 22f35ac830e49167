/*
 * Declares the user-interface operations the engine invokes: opening and saving project files,
 * selecting lines and columns, managing tabs, editing text by offset, completion lists, editor
 * refresh and progress reporting. Editors and tabs are addressed by string ids, and several
 * offsets and line numbers arrive as strings rather than ints.
 */
package com.raltetor.svassist.core.api;

/**
 * The editor and browser services of the user interface that the engine calls
 * back through EcEditorsCallbacks.
 */
public interface EcUIAPIs {

	public void openFileFromProjectInEditorAndSelectLine(String sProjName, String sPath, int iLineNum);

	public void openFileFromProjectInEditor(String sProjName, String sPath);

	public void openFileFromProjectInEditorAndFormat(String sProjName, String sPath);

	public void selectLineInEditor(String tabId, int lineNumber, boolean activate);

	public void selectLineAndColumnInEditor(String tabId, int lineNumber, int columnNumber, boolean activate);

	public void gotoDeclarationInEditor(String tabId, int lineNumber);

	public void addActiveEditorReference(String sRefID);

	public void refreshVisEditorTab(String sVISTabId);

	public void activateTab(String sEditorRefID);

	public boolean closeTab(String sEditorRefID);

	public void saveFile(String sFileId);

	public void saveFileAs(String sProjName, String sEditorRefID, String sNewFilePath);

	public String[] getSelectedID(String IDType);

	public void commentFunction(int startOffset, int endOffset);

	public void removeFunction(int startOffset, int endOffset);

	/**
	 * Unlike commentFunction and removeFunction, the delete, insert, replace and cursor calls take
	 * their offsets as strings, so implementations turn them into numbers themselves.
	 */
	public void deleteInFile(String startOffset, String endOffset);

	public void insertInFile(String offset, String textToBeInserted);

	public void replaceInFile(String startOffset, String endOffset, String sTextToInsert);

	public String[][] getAutoCompleteList();

	public void setCursor(String offset);

	public void revertDocument();

	public String getTextInLine(String sLineNum);

	/**
	 * These progress calls follow IProgressMonitor's beginTask, worked and done, in that order for
	 * one task.
	 */
	public void progressBeginTask(String taskName, int work);

	public void progressDone();

	public void progressWorked(int work);

	public boolean isEditorModified(String sFileID);

	public void activateBrowser(String sName);

	public void openFileInEditor(String sFileName);

	public String getActiveEditorFileName();

	public void updateScalabilitySettingsOfActiveEditor();

	public void reconcileFoldingOfActiveEditor();

	public void invalidateEditorBackgroundColor();

	public void updateEditorsFoldingDirty();
}
