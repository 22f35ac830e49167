/*
 * Builds the VHDL color scheme. Keyword sections come from a keyword file handled by
 * SyntaxColorScheme, and comment and string styles come from the editors plugin's preference
 * store. Each create() returns a new scheme whose styles stay null until updateColors runs.
 */
package com.raltetor.svassist.internal.editor.source;

import com.raltetor.svassist.editor.highlight.SyntaxColorScheme;
import com.raltetor.svassist.editor.highlight.TextStyle;
import com.raltetor.svassist.editors.EcEditorsPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;

/**
 * Creates the color scheme of the VHDL syntax coloring.
 */
public class ColorSchemeFactory {

	/**
	 * Name of the keyword list handed to the base scheme.
	 */
	private static final String KEYWORD_FILE = "vhdl_keywords.txt";

	public static VHDLColorScheme create() {
		return new VHDLColorScheme(KEYWORD_FILE);
	}

	/**
	 * Color scheme of VHDL: the keyword sections of its keyword file,
	 * comments and strings.
	 */
	public static class VHDLColorScheme extends SyntaxColorScheme {

		public static final String COMMENT = "comment";
		public static final String STRING = "string";

		public TextStyle commentStyle;
		public TextStyle stringStyle;

		private VHDLColorScheme(String filename) {
			super(filename);
		}

		@Override
		public void updateColors() {
			IPreferenceStore store = EcEditorsPlugin.getDefault().getPreferenceStore();
			commentStyle = readStyle(store, COMMENT);
			// Each style combines a color with bold, italic and underline flags, each read under a
			// key the base scheme derives from the name.
			stringStyle = readStyle(store, STRING);
		}

		@Override
		protected String getPreferencePrefix() {
			// The base scheme puts this prefix on the preference keys it derives.
			return "vhdl";
		}

		private TextStyle readStyle(IPreferenceStore store, String name) {
			return new TextStyle(PreferenceConverter.getColor(store, getPreferenceKey(name)),
					store.getBoolean(getBoldKey(name)),
					store.getBoolean(getItalicKey(name)),
					store.getBoolean(getUnderlineKey(name)));
		}
	}
}
