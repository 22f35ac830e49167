package com.raltetor.svassist.internal.editor.source;

import com.raltetor.svassist.editor.highlight.ColorRuleScanner;
import com.raltetor.svassist.editor.highlight.SyntaxColorScheme;
import com.raltetor.svassist.editors.EcEditorsPlugin;
import com.raltetor.svassist.internal.editor.source.ColorSchemeFactory.VHDLColorScheme;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Keyword scanner of the VHDL syntax coloring. Creating it gives the VHDL
 * comment and string styles their default colors.
 */
public class SyntaxColoringDefaults extends ColorRuleScanner {

	public static SyntaxColoringDefaults create() {
		VHDLColorScheme scheme = ColorSchemeFactory.create();
		IPreferenceStore store = EcEditorsPlugin.getDefault().getPreferenceStore();
		PreferenceConverter.setDefault(store, scheme.getPreferenceKey(VHDLColorScheme.COMMENT), new RGB(63, 127, 95));
		PreferenceConverter.setDefault(store, scheme.getPreferenceKey(VHDLColorScheme.STRING), new RGB(42, 0, 255));
		// VHDL words match regardless of case: the flag reaches the WordRule as its ignoreCase
		return new SyntaxColoringDefaults(scheme, true);
	}

	private SyntaxColoringDefaults(SyntaxColorScheme scheme, boolean ignoreCase) {
		super(scheme, ignoreCase);
	}
}
