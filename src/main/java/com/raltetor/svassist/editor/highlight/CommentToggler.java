package com.raltetor.svassist.editor.highlight;

import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;

public class CommentToggler {
	/**
	 * Toggles line comments for the current selection in the active editor.
	 * @param prefix The comment prefix to use for the active editor.
	 */
	public static void toggleComment(String prefix, boolean moveToNext, boolean includeEmptyLines) {
		IEditorPart activeEditor = EcEclipseUiUtils.getActiveEditor();
		toggleCommentInEditor(prefix, activeEditor, moveToNext, includeEmptyLines);
	}
	
	/**
	 * Toggles line comments for the current selection in the specified editor.
	 * @param prefix The comment prefix to use for the specified editor.
	 * @param editorPart The editor to toggle comments in.
	 */
	private static void toggleCommentInEditor(String prefix, IEditorPart editorPart, boolean moveToNext, boolean includeEmptyLines) {
		if (editorPart != null) {
			ITextSelection selection = EcEditorUtils.getSelection(editorPart);
			int start = selection.getStartLine();
			int end = selection.getEndLine();
			EcEditorUtils.toggleComment(start, end, prefix, moveToNext, includeEmptyLines);
		}
	}
}
