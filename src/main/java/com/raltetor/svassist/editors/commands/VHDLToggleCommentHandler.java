/*
 * Runs the toggle-comment action by passing a fixed command id to CommandExecutor.run with both
 * flags false; the id is computed once at class load through toXorChars and xorToString.
 */
package com.raltetor.svassist.editors.commands;

import com.raltetor.svassist.internal.editor.CommandExecutor;
import com.raltetor.svassist.common.commands.EcBaseCmdHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Command handler for toggling comment on selected lines in the source code editor.
 */
public class VHDLToggleCommentHandler extends EcBaseCmdHandler {
	private static final String commandId = xorToString(toXorChars(""));

	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		CommandExecutor.run(commandId, false, false);
		return null;
	}

	// Decoding of the scrambled string constant.
	private static char[] toXorChars(String s) {
		// Only a one-character string has its character flipped with a mask; other lengths are
		// returned unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2a;
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		// Each character is XORed in place with a key picked by its index modulo 5, and the result
		// is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 57;
					break;
				case 1:
					key = 85;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 15;
					break;
				default:
					key = 42;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
