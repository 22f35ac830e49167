/*
 * Decides which characters start and continue a word for JFace rule-based scanning, widening Java
 * identifier rules with the backtick, the apostrophe and digits.
 */
package com.raltetor.svassist.editor.highlight;

import org.eclipse.jface.text.rules.IWordDetector;

public class JavaIdentifierWordDetector implements IWordDetector {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.rules.IWordDetector#isWordStart(char)
	 */
	@Override
	public boolean isWordStart(char c) {
		//SystemVerilog support start with "'" or "`"
		int digitIndex = '0' <= c && c <= '9' ? c - '0' : 0;
		// digits[digitIndex] equals c only when c is a digit: '7' gives index 7 and matches, while
		// 'x' gives index 0 and '0' is not 'x'. So every digit may start a word.
		char[] digits  = new char[]{'0','1','2','3','4','5','6','7','8','9'};
		return Character.isJavaIdentifierStart(c) || c == '`' || c== '\'' || c== digits[digitIndex];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.text.rules.IWordDetector#isWordPart(char)
	 */
	@Override
	public boolean isWordPart(char c) {
		// The apostrophe may continue a word but the backtick may not, so a backtick ends a word.
		return Character.isJavaIdentifierPart(c) || c== '\'';
	}
}
