package com.raltetor.svassist.common;

import com.raltetor.svassist.editors.EcEditorMgr;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Navigation to the declarations the engine finds in the editors.
 */
public class XtextUtils {
	private static XtextUtils instance;

	public static XtextUtils getInstance() {
		if (instance == null) {
			instance = new XtextUtils();
		}
		return instance;
	}

	/**
	 * Shows the declaration at the given line of the editor tab.
	 * 
	 * @param tabId
	 *            editor tab id
	 * @param lineNumber
	 *            1-based line of the declaration
	 * @return false when the tab has no text editor
	 */
	public boolean gotoXTextNodeDeclaration(String tabId, int lineNumber) {
		IEditorReference editorReference = EcEditorMgr.getEditorReferenceFromId(tabId);
		if (editorReference == null) {
			return false;
		}
		IEditorPart editorPart = editorReference.getEditor(true);
		if (!(editorPart instanceof ITextEditor)) {
			return false;
		}
		editorPart.getSite().getPage().activate(editorPart);
		EcEclipseUiUtils.selectLine((lineNumber > 0) ? (lineNumber - 1) : 0, (ITextEditor) editorPart);
		return true;
	}
}
