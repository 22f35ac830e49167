package com.raltetor.svassist.internal.editor;

import com.raltetor.svassist.editor.highlight.CommentToggler;

/**
 * Runs the editor commands of the VHDL editor on the active editor.
 */
public class CommandExecutor {
	/**
	 * Toggles line comments for the current selection in the active editor.
	 * @param prefix The comment prefix of the active editor.
	 */
	public static void run(String prefix, boolean moveToNext, boolean includeEmptyLines) {
		CommentToggler.toggleComment(prefix, moveToNext, includeEmptyLines);
	}
}
