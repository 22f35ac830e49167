/*
 * Provides one shared ColorRuleScanner that gets its colors from the SyntaxColorPreferences
 * singleton, with the block-space flag turned off.
 */
package com.raltetor.svassist.editor.highlight.assist;

import com.raltetor.svassist.editor.highlight.ColorRuleScanner;
import com.raltetor.svassist.editor.highlight.SyntaxColorScheme;

public class SyntaxColorStore extends ColorRuleScanner {

	private static ColorRuleScanner instance;
	
	public static ColorRuleScanner getInstance() {
		if (instance == null) {
			// Built on the first call; later calls return the same scanner and scheme.
			instance = new SyntaxColorStore(SyntaxColorPreferences.getInstance(), false);
		}
		return instance;
	}
	
	/**
	 * Creates the scanner for the provided color scheme.
	 */
	private SyntaxColorStore(SyntaxColorScheme scheme, boolean blockSpace) {
		super(scheme, blockSpace);
	}

}
