package com.raltetor.svassist.editors.preferences;

import com.raltetor.svassist.internal.editor.preferences.SyntaxColoringPreferencePage;
import com.raltetor.svassist.internal.editor.source.SyntaxColoringDefaults;
import com.raltetor.svassist.internal.editor.source.ColorSchemeFactory;
import com.raltetor.svassist.internal.editor.source.EditorSourceConfiguration;
import com.raltetor.svassist.internal.editor.SourceConfiguration;
import com.raltetor.svassist.editors.vhdl.VHDLDocumentSetupParticipant;
import com.raltetor.svassist.editors.vhdl.VHEditor;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Preference page for configuring syntax coloring for VHDL.
 */
public class VHDLSyntaxColoring extends SyntaxColoringPreferencePage {
	private static final String[] scrambledStrings = {

    xorToString(toXorChars("")),

    xorToString(toXorChars("")),

    xorToString(toXorChars("")),

    xorToString(toXorChars("")),

    xorToString(toXorChars("")),

    xorToString(toXorChars("")),

    xorToString(toXorChars("")),

    xorToString(toXorChars("")),

};
	private class SyntaxColoringConfiguration extends EditorSourceConfiguration {

		public SyntaxColoringConfiguration(VHEditor editor) {
			super(editor);
		}

		@Override
		public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
				return null;
		}
		@Override
		public IReconciler getReconciler(ISourceViewer viewer) {
			return null;
		}

		@Override
		public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
				return null;
		}
	}
	/**
	 * Create the VHDL syntax coloring preference page and initialize the Syntax Coloring Preference page.
	 */
	public VHDLSyntaxColoring() {
		defaults = SyntaxColoringDefaults.create();
		editor = new VHEditor();
		participant = new VHDLDocumentSetupParticipant();
		colorScheme = ColorSchemeFactory.create();
		setPageDescription(scrambledStrings[7]);
	}

	/**
	 * Add the contexts help for the preference page and delegate remaining work to super class.
	 * 
	 * @param parent
	 *            containing the preference page
	 */
	@Override
	protected Control createContents(Composite parent) {
		EcEclipseUiUtils.setContextHelp(parent, EcHelpContexts.PREFS_EDIT_DLG);
		return super.createContents(parent);
	}

	/**
	 * Build the tree of color items used in preference page and register the categories.
	 * 
	 * @return Parent item.
	 */
	@Override
	protected ColorItem buildItems() {
		ColorItem item = new ColorItem(null, null, null);// Root node
		addItem(new ColorItem(scrambledStrings[2], null, item));
		new ColorItem(scrambledStrings[4], scrambledStrings[1], item);
		new ColorItem(scrambledStrings[5], scrambledStrings[6], item);
		new ColorItem(scrambledStrings[0], scrambledStrings[3], item);

		addCategory(scrambledStrings[6]);
		addCategory(scrambledStrings[3]);
		addCategory(scrambledStrings[1]);
		return item;
	}

	/**
	 * Create the source configuration used by this page.
	 */
	@Override
	protected SourceConfiguration getNewSourceConfiguration() {
		return new SyntaxColoringConfiguration((VHEditor) editor);
	}

	// Decoding of the scrambled string constants.
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x51;
		}
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 31;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 24;
					break;
				case 3:
					key = 2;
					break;
				default:
					key = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
