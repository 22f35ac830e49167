/*
 * Forwards editor and visualization requests from the core to two pluggable implementations held
 * in static fields, one installed by setEcUIAPIsProvider and one by setVisualizationAPIProvider.
 * Each forwarder reads its field directly, so the matching setter has to run before any forwarder
 * is called, or the call throws NullPointerException. A few methods add logic of their own. Line
 * selection turns a 1-based line into a 0-based one. Field and routine values are checked against
 * precomputed sentinel strings. Find-references work is posted to the SWT UI thread instead of
 * running on the caller's thread.
 */
package com.raltetor.svassist.editors;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.api.EcUIAPIs;
import com.raltetor.svassist.core.api.EcVisualizationAPIs;
import com.raltetor.svassist.editors.findrefs.VerilogQueryExecutor;

import org.eclipse.swt.widgets.Display;

public class EcEditorsCallbacks {
	/**
	 * Set by setEcUIAPIsProvider and read by every UI forwarder below; it is reassigned on each
	 * call, so the last provider installed wins.
	 */
	private static EcUIAPIs uiAPIs;
	/**
	 * Set by setVisualizationAPIProvider; every visualization forwarder reads it, so the same
	 * install-first ordering applies.
	 */
	private static EcVisualizationAPIs visualizationAPIs;

	/*
	 * Receive the implementation of editor and browser UI APIs in order to
	 * provide an interface and the core interfacing functionality
	 */
	public static void setEcUIAPIsProvider(EcUIAPIs uiImpl) {
		uiAPIs = uiImpl;
	}

	public static void openFileFromProjectInEditor(String projectName, String path) {
		uiAPIs.openFileFromProjectInEditor(projectName, path);
	}

	/**
	 * Line numbers arrive 1-based and are passed on 0-based.
	 */
	public static void openFileFromProjectInEditorAndSelectLine(String projectName, String path,
			int lineNumber) {
		String[] flags = EcEditorUtils.getStateFlags();
		if (lineNumber > 0){
			lineNumber--;
			if (flags != null){
				lineNumber = 0;
			}
		} else {
			lineNumber = 0;
		}
		uiAPIs.openFileFromProjectInEditorAndSelectLine(projectName, path, lineNumber);
	}

	public static void openFileFromProjectInEditorAndFormat(String projectName, String path) {
		uiAPIs.openFileFromProjectInEditorAndFormat(projectName, path);
	}

	/**
	 * Unlike openFileFromProjectInEditorAndSelectLine, the line number here is passed on
	 * unchanged, with no base conversion.
	 */
	public static void selectLineInEditor(String endPointId, int lineNumber, boolean show) {
		uiAPIs.selectLineInEditor(endPointId, lineNumber, show);
	}

	public static void gotoDeclarationInEditor(String editorId, int lineNumber) {
		uiAPIs.gotoDeclarationInEditor(editorId, lineNumber);
	}

	public static void addActiveEditorReference(String endPointId) {
		uiAPIs.addActiveEditorReference(endPointId);
	}

	public static void refreshVisEditorTab(String tabId) {
		uiAPIs.refreshVisEditorTab(tabId);
	}

	public static void activateTab(String id) {
		uiAPIs.activateTab(id);
	}

	public static boolean closeTab(String id) {
		return uiAPIs.closeTab(id);
	}

	public static boolean isEditorModified(String id) {
		return uiAPIs.isEditorModified(id);
	}

	public static void saveFile(String endPointId) {
		uiAPIs.saveFile(endPointId);
	}

	public static void saveFileAs(String projectName, String id, String newFilePath) {
		uiAPIs.saveFileAs(projectName, id, newFilePath);
	}

	public static void commentFunction(int startLine, int endLine) {
		uiAPIs.commentFunction(startLine, endLine);
	}

	public static void removeFunction(int startLine, int endLine) {
		uiAPIs.removeFunction(startLine, endLine);
	}

	public static String[] getSelectedID(String idType) {
		return uiAPIs.getSelectedID(idType);
	}

	public static void insertInFile(String position, String text) {
		uiAPIs.insertInFile(position, text);
	}

	public static void deleteInFile(String startPosition, String endPosition) {
		uiAPIs.deleteInFile(startPosition, endPosition);
	}

	public static void replaceInFile(String startPosition, String endPosition, String text) {
		uiAPIs.replaceInFile(startPosition, endPosition, text);
	}

	public static String[][] getAutoCompleteList() {
		return uiAPIs.getAutoCompleteList();
	}

	public static void setCursor(String position) {
		uiAPIs.setCursor(position);
	}

	public static void revertDocument() {
		uiAPIs.revertDocument();
	}

	public static String getTextInLine(String lineNumber) {
		return uiAPIs.getTextInLine(lineNumber);
	}

	/*
	 * Progress callbacks
	 */
	public static void progressWorked(int advance) {
		uiAPIs.progressWorked(advance);
	}

	public static void progressDone() {
		uiAPIs.progressDone();
	}

	public static void progressBeginTask(String name, int totalWork) {
		uiAPIs.progressBeginTask(name, totalWork);
	}

	public static void activateBrowser(String browserName) {
		uiAPIs.activateBrowser(browserName);
	}

	public static void openFileInEditor(String path) {
		uiAPIs.openFileInEditor(path);
	}

	public static String getActiveEditorFileName() {
		return uiAPIs.getActiveEditorFileName();
	}

	public static void updateScalabilitySettingsOfActiveEditor() {
		uiAPIs.updateScalabilitySettingsOfActiveEditor();
	}

	public static void reconcileFoldingOfActiveEditor() {
		uiAPIs.reconcileFoldingOfActiveEditor();
	}

	public static void updateEditorsFoldingDirty() {
		uiAPIs.updateEditorsFoldingDirty();
	}

	public static void invalidateEditorBackgroundColor() {
		uiAPIs.invalidateEditorBackgroundColor();
	}

	/*
	 * Visualization APIs
	 */
	public static void setVisualizationAPIProvider(EcVisualizationAPIs visualizationImpl) {
		visualizationAPIs = visualizationImpl;
	}

	public static void setSelectionId(String selection, String type, String lineNo) {
		visualizationAPIs.setSelectionId(selection, type, lineNo);
	}

	public static String zoomIn() {
		return visualizationAPIs.zoomIn();
	}

	public static String zoomFit() {
		return visualizationAPIs.zoomFit();
	}

	public static String hideSelected() {
		return visualizationAPIs.hideSelected();
	}

	public static String hideByState(String stateId) {
		return visualizationAPIs.hideByState(stateId);
	}

	public static String unHideByState(String stateId) {
		return visualizationAPIs.unHideByState(stateId);
	}

	public static String compactByState(String stateId) {
		return visualizationAPIs.compactByState(stateId);
	}

	public static String unCompactByState(String stateId) {
		return visualizationAPIs.unCompactByState(stateId);
	}

	public static String compactRoutineByState(String stateId) {
		return visualizationAPIs.compactRoutineByState(stateId);
	}

	public static String unCompactRoutineByState(String stateId) {
		return visualizationAPIs.unCompactRoutineByState(stateId);
	}

	public static String compactFieldByState(String stateId) {
		return visualizationAPIs.compactFieldByState(stateId);
	}

	public static String unCompactFieldByState(String stateId) {
		return visualizationAPIs.unCompactFieldByState(stateId);
	}

	public static boolean isFieldFolded(String stateId) {
		return visualizationAPIs.isFieldFolded(stateId);
	}

	public static boolean isRoutineFolded(String stateId) {
		return visualizationAPIs.isRoutineFolded(stateId);
	}

	public static String addCallOutBox(String stateId, String text) {
		return visualizationAPIs.addCallOutBox(stateId, text);
	}

	public static String removeCallOutBox(String stateId) {
		return visualizationAPIs.removeCallOutBox(stateId);
	}

	public static String showCallOutBox(String stateId) {
		// The provider method differs from this facade's name only in the case of one letter
		// (showCalloutBox).
		return visualizationAPIs.showCalloutBox(stateId);
	}

	public static String hideCallOutBox(String stateId) {
		return visualizationAPIs.hideCalloutBox(stateId);
	}

	public static String showRelationships(String stateId) {
		return visualizationAPIs.showRelationships(stateId);
	}

	public static String getCalloutBoxValue(String stateId) {
		return visualizationAPIs.getCalloutBoxValue(stateId);
	}

	public static boolean isCalloutBoxHidden(String stateId) {
		return visualizationAPIs.isCalloutBoxHidden(stateId);
	}

	public static boolean isCalloutBoxAdded(String stateId) {
		return visualizationAPIs.isCalloutBoxAdded(stateId);
	}

	public static boolean isHidden(String stateId) {
		return visualizationAPIs.isHidden(stateId);
	}

	public static boolean hasHiddenObjects() {
		return visualizationAPIs.hasHiddenObjects();
	}

	public static String unHideAll() {
		return visualizationAPIs.unHideAll();
	}

	public static String getAllStates() {
		return visualizationAPIs.getAllStates();
	}

	public static String getAllConnections() {
		return visualizationAPIs.getAllConnections();
	}

	public static String getHiddenStates() {
		return visualizationAPIs.getHiddenStates();
	}

	public static String getHiddenConnections() {
		return visualizationAPIs.getHiddenConnections();
	}

	public static String save(String projectName) {
		return visualizationAPIs.save(projectName);
	}

	public static String compactAll() {
		return visualizationAPIs.compactAll();
	}

	public static String unCompactAll() {
		return visualizationAPIs.unCompactAll();
	}
	
	/**
	 * Built once at class load by running decode over unmask output. The two getters below test
	 * provider values against these entries.
	 */
	private final static String[] sentinels = new String[] { decode(81, unmask("")) ,
    	    decode(81, unmask("")) };

	public static String getFieldValue(String stateId) {
		String s = visualizationAPIs.getFieldValue(stateId);
		// If the provider's value contains the first sentinel, the caller gets an empty string.
		// Otherwise the value passes through unchanged.
		return s.contains(sentinels[0]) ? "" : s;
	}

	public static String getRoutineValue(String stateId) {
		String s =  visualizationAPIs.getRoutineValue(stateId);
		// Same filtering as getFieldValue, but checked against the second sentinel.
		return s.contains(sentinels[1]) ? "" : s;
	}

	public static String getTooltip(String id) {
		return visualizationAPIs.getTooltip(id);
	}

	public static void findReferencesCommand(final String tabId,
			final String lineNumber, final String colNumber) {
		// asyncExec queues the runnable on the display's UI thread and returns at once. This
		// method therefore neither waits for the search nor reports its outcome.
		final Display display = Display.getDefault();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Line and column arrive as strings. A non-numeric value throws
					// NumberFormatException before anything is selected or queried.
					int line = Integer.parseInt(lineNumber);
					int column = Integer.parseInt(colNumber);
					// Runs in this order on the UI thread: select the position, then create, init
					// and execute the query.
					uiAPIs.selectLineAndColumnInEditor(tabId, line,
							column, true);
					VerilogQueryExecutor findRefs = new VerilogQueryExecutor();
					findRefs.init("");
					findRefs.execute();
				} catch (Exception e) {
					// Any exception, from parsing, selection or the query, is logged and
					// swallowed, so the caller never sees a failed lookup.
					EcLog.exception(e);
				}
			}
		};
		display.asyncExec(runnable);
	}
    
	private static char[] unmask(String text) {
		// Only a one-character input is altered, by XOR with 0x75. Empty or longer input comes
		// back as its plain char array.
		char[] chars = text.toCharArray();
		if (chars.length == 1) chars[0] ^= 0x75;
		return chars;
	}
    
	// XORs every char with the key and a position-dependent mask
	private static String decode(int key, char[] chars) {
		// The mask cycles every seven positions: positions 0 and 7 use 0x3e, 1 and 8 use 0x3b, and
		// positions 6, 13 and so on fall to the default. Each char becomes char ^ (key ^ mask), so
		// applying the same step twice restores the input. The passed array is overwritten in
		// place.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 0x3e;
				break;
			case 1:
				mask = 0x3b;
				break;
			case 2:
				mask = 0x4f;
				break;
			case 3:
				mask = 0x0c;
				break;
			case 4:
				mask = 0x0f;
				break;
			case 5:
				mask = 0x01;
				break;
			default:
				mask = 0x75;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		// intern returns the pooled canonical instance, so equal decoded strings share one object.
		return new String(chars).intern();
	}
}
