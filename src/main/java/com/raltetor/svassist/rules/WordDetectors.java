/*
 * Detects words that start with a backtick and continue with letters or underscores, for use by
 * word rules. The nested detector also holds a static BaseSourceEditor array that callers can
 * replace through its static accessors.
 */
package com.raltetor.svassist.rules;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;

import org.eclipse.jface.text.rules.IWordDetector;

public class WordDetectors {
	public static class IdentifierWordDetector implements IWordDetector {
		private static BaseSourceEditor[] rules;
		static {
			if (getRules() != null) {
				setRules(new BaseSourceEditor[1]);
			}
		}
		
		@Override
		public boolean isWordPart(char ch) {
			// Digits are not word parts, so a word ends at its first digit.
			if (Character.isLetter( ch ) || (ch == '_')) {				
				return true;
			}
			return false;
		}

		@Override
		public boolean isWordStart(char ch) {
			if (ch == '`') {
				return true;
			}
			return false;
		}

		public static void setRules(BaseSourceEditor[] rules) {
			IdentifierWordDetector.rules = rules;
		}

		public static BaseSourceEditor[] getRules() {
			return IdentifierWordDetector.rules;
		}
	}
}
