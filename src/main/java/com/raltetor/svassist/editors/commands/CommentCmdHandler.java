/*
 * Toggles line comments in the active editor, choosing the marker from the kind of editor and from
 * the strategy id shared through EcAddVariableToDoMethodsCmd. In an EcTemplateEditor the marker is
 * used only while a strategy id is set; otherwise an empty marker is passed, and other editors
 * always get the marker. After toggling, the strategy id is reset whenever SVTool has a current
 * value.
 */
package com.raltetor.svassist.editors.commands;

import com.raltetor.svassist.common.commands.EcBaseCmdHandler;
import com.raltetor.svassist.editor.highlight.CommentToggler;
import com.raltetor.svassist.editor.highlight.SVTool;
import com.raltetor.svassist.editors.templates.EcTemplateEditor;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorPart;

public class CommentCmdHandler extends EcBaseCmdHandler {
	/**
	 * Built once when the class loads, so every execution passes the same interned string.
	 */
	private static final String	commentMarker	= decodeString(13, prepareKey(""));
	@Override
	protected Object baseExecute(ExecutionEvent event,
			IProgressMonitor monitor) throws ExecutionException
	{
		IEditorPart activeEditor = EcEclipseUiUtils.getActiveEditor();
		String strategyId = EcAddVariableToDoMethodsCmd.getStrategyId();
		String commentWith = activeEditor instanceof EcTemplateEditor ? strategyId!=null?commentMarker:""  : commentMarker;
	     CommentToggler.toggleComment(commentWith, true,false);
	     // Resetting to an empty string rather than null keeps the id set, so the next toggle in a
	     // template editor again uses commentMarker.
	     if(SVTool.getCurrent()!=null){EcAddVariableToDoMethodsCmd.setStrategyId("");}
		return null;
	}

	// decodes the packed string constants
	private static char[] prepareKey(String keyString) {
		char[] key = keyString.toCharArray();
		if (key.length == 1) {
			key[0] ^= 0x2f;
		}
		return key;
	}

	/**
	 * XORs each character with delta combined with a mask that repeats every seven positions, so
	 * position 7 reuses the mask of position 0; the array is changed in place and the result is
	 * interned.
	 */
	private static String decodeString(int delta, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 94;
				break;
			case 1:
				mask = 67;
				break;
			case 2:
				mask = 40;
				break;
			case 3:
				mask = 117;
				break;
			case 4:
				mask = 111;
				break;
			case 5:
				mask = 12;
				break;
			default:
				mask = 47;
				break;
			}
			chars[i] = (char) (chars[i] ^ (delta ^ mask));
		}
		return new String(chars).intern();
	}

}
