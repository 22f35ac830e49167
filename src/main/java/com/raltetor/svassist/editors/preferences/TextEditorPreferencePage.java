/*
 * Builds a field-editor page over the editors plugin's preference store, with boolean toggles,
 * integer fields and a font picker whose keys and labels come from a static table filled once at
 * class load. One integer editor's enablement follows a boolean: createFieldEditors reads the
 * stored value, propertyChange follows edits in booleanEditor, and performDefaults reapplies the
 * default. A static state value, settable from outside, feeds getAdjustGridLayout, which
 * createFieldEditors reads. Table entries are produced by decode, with toChars preparing each
 * chunk.
 */
package com.raltetor.svassist.editors.preferences;

import com.raltetor.prefs.ui.EcPreferencesPage;
import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

/**
 * General text editor preferences page. 
 *
 */
public class TextEditorPreferencePage extends EcPreferencesPage  {

	/**
	 * booleanEditor and integerEditor are kept so propertyChange and performDefaults can reach
	 * them; both stay null until createFieldEditors runs, hence the null checks there.
	 */
	private BooleanFieldEditor booleanEditor = null;
	private IntegerFieldEditor integerEditor = null;
	private FontFieldEditor fontEditor = null;
	private Label label = null;
	/**
	 * Set in createFieldEditors only when the store has no default string for the font key.
	 */
	private Font textFont = null;

	// Entries of the decoded string table, named by their index in it.
	private static final String TEXT_0;
	/**
	 * Each TEXT_ constant must be assigned on every exit path of the static initializer, as the
	 * language requires of static finals.
	 */
	private static final String TEXT_7;
	private static final String TEXT_10;
	private static final String TEXT_8;
	private static final String TEXT_26;
	private static final String TEXT_19;
	private static final String TEXT_3;
	private static final String TEXT_13;
	private static final String TEXT_21;

	/**
	 * Starts at 2, so getAdjustGridLayout returns 0 until setState(0) is called.
	 */
	private static int state = 2;

	/**
	 * Holds 29 entries indexed directly by the page methods; assigned once by the static
	 * initializer.
	 */
	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] decoded = new String[29];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// Length of the first chunk, which has no prefix; after it, the char at the new position
		// gives the next chunk's length, e.g. with 17 the first chunk is chars 0 to 16, char 17 is
		// the next length L, and the next chunk starts at 18.
		char chunkLength = '\u0011';
		int pos = -1;
		outer: while (true) {
			// A zero packedLength at the loop top means no chunks exist, so the table is filled
			// and published without decoding.
			if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; TEXT_10 = STRINGS[10]; TEXT_26 = STRINGS[26]; TEXT_8 = STRINGS[8]; TEXT_13 = STRINGS[13]; TEXT_0 = STRINGS[0]; TEXT_19 = STRINGS[19]; TEXT_7 = STRINGS[7]; TEXT_21 = STRINGS[21]; TEXT_3 = STRINGS[3]; break; }
			int key = 30;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			// Pass -1 handles the first source with key 30 through the default branch; pass 0
			// handles the second source with key 91, its break leaving only the switch so the
			// inner loop takes the next chunk.
			int pass = -1;
			while (true) {
				String value = decode(key, toChars(chunk));
				switch (pass) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							break;
						}
						// Publishing here is required because break outer leaves the initializer.
						STRINGS = decoded;
						TEXT_10 = STRINGS[10];
						TEXT_26 = STRINGS[26];
						TEXT_8 = STRINGS[8];
						TEXT_13 = STRINGS[13];
						TEXT_0 = STRINGS[0];
						TEXT_19 = STRINGS[19];
						TEXT_7 = STRINGS[7];
						TEXT_21 = STRINGS[21];
						TEXT_3 = STRINGS[3];
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						// Switches to the second source; pos is reset to -1 so the pos++ below
						// lands on its first char, and '\r' gives that chunk's length of 13.
						packed = "";
						packedLength = "".length();
						chunkLength = '\r';
						pos = -1;
						break;
				}
				key = 91;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				pass = 0;
			}
		}
	}
		
	@Override
	protected void createFieldEditors() {	
		String[] strings = STRINGS;
		// The order of addField calls sets the order of the fields on the page.
		addField(new BooleanFieldEditor(strings[17], strings[24], getFieldEditorParent()));
		addField(new BooleanFieldEditor(strings[9], strings[1], getFieldEditorParent()));
		addField(new BooleanFieldEditor(strings[11], strings[15], getFieldEditorParent()));
		addField(new BooleanFieldEditor(strings[27], strings[4], getFieldEditorParent()));
		booleanEditor = new BooleanFieldEditor(strings[25], strings[18], getFieldEditorParent());
		addField(booleanEditor);
		// Created with 3 columns; its label is begin-aligned and indented 20 pixels before the
		// field is added.
		integerEditor = new IntegerFieldEditor(strings[22], strings[2], getFieldEditorParent(), 3);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalIndent = 20;
		integerEditor.getLabelControl(getFieldEditorParent()).setLayoutData(data);
		addField(integerEditor);
		// Initial enablement has to come from the store, as propertyChange reacts only to later
		// edits.
		boolean enabled = getPreferenceStore().getBoolean(strings[6]);
		integerEditor.setEnabled(enabled, getFieldEditorParent());
	
		addField(new ParentedIntegerFieldEditor(this, strings[28], 		
		strings[5], getFieldEditorParent(), 5));
		addField(new ParentedIntegerFieldEditor(this, strings[14], 
		strings[20], getFieldEditorParent(), 2));
		// Read before the font editor is added; only a nonzero result calls
		// BaseSourceEditor.process at the end.
		int adjustGridLayout = getAdjustGridLayout();
		
		fontEditor = new FontFieldEditor(strings[16], strings[23], getFieldEditorParent());
		addField(fontEditor);
		fontEditor.setPreferenceStore(getPreferenceStore());
		String defaultFont = getPreferenceStore().getDefaultString(strings[12]);
		
		// The JFace text font's first FontData becomes the default; a null font or empty data
		// array leaves it unset.
		if (defaultFont.isEmpty()) { // setting the values in the Preference Store for the font settings field if nothing is existing!
			textFont = JFaceResources.getTextFont();
			if (textFont != null) {
				FontData[] fDatas = textFont.getFontData();
				if (fDatas != null && fDatas.length > 0) {
					PreferenceConverter.setDefault(getPreferenceStore(), strings[12], fDatas[0]);
				}
			}
		}
		
		if (adjustGridLayout != 0) {
			BaseSourceEditor.process("");
		}
	}
	
	/**
	 * Registers the help context on the parent before super builds the page contents.
	 */
	@Override
	protected Control createContents(Composite parent) {
        
	    // Context help.
        EcEclipseUiUtils.setContextHelp(parent, EcHelpContexts.PREFS_EDIT_DLG);
        
        return super.createContents(parent);        
	}

	/**
	 * getPreferenceStore is read throughout createFieldEditors, so the store must be bound here
	 * first.
	 */
	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(EditorsPlugin.getDefault().getPreferenceStore());
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only events from booleanEditor with a non-null new value toggle integerEditor;
		// parseBoolean yields true only for "true" in any case, so every other value disables it,
		// and every event still reaches super.
		if ((event.getSource() == booleanEditor) && (event.getNewValue() != null)) {
			boolean enabled = Boolean.parseBoolean(event.getNewValue().toString());
			if (integerEditor != null) {
				integerEditor.setEnabled(enabled, getFieldEditorParent());
			}
		}
		super.propertyChange(event);
	}
	
	@Override
	protected void performDefaults() {
		// After super restores field defaults, the font registry entry for strings[12] is
		// refreshed from the stored default string, and integerEditor's enablement follows the
		// default of strings[6].
		super.performDefaults();
		String[] strings = STRINGS;
		FontData[] fontData = PreferenceConverter.basicGetFontData(getPreferenceStore().getDefaultString(strings[12]));
		JFaceResources.getFontRegistry().put(strings[12], fontData);
		boolean setEnabled = getPreferenceStore().getDefaultBoolean(strings[6]);
		if (integerEditor != null) {
			integerEditor.setEnabled(setEnabled, getFieldEditorParent());
		}
	}
	
	/**
	 * Sets the stored state value.
	 * @param state
	 * 		The new state value. 
	 */
	public static void setState(int state) {
		TextEditorPreferencePage.state = state;
	}
	
	/**
	 * Gets the stored state value.
	 * @return
	 * 		The current state value.
	 */
	public static int getState() {
		return TextEditorPreferencePage.state;
	}
	
	/**
	 * Gets a value derived from the stored state.
	 * @return
	 * 		118 when the state is zero, otherwise zero.
	 */
	public static int getAdjustGridLayout() {
		// State 2, the initial value, gives 0; state 0 gives 118; any other value, negative
		// included, gives 0.
		return (getState() != 0) ? 0 : 118;
	}

	/**
	 * A one-char chunk is XORed with 0x13 before decode; longer chunks pass through unchanged.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x13;
		}
		return chars;
	}

	/**
	 * Each char is XORed with key ^ mask, the mask cycling through seven values by index mod 7;
	 * index 8 uses the mask for 1, which is 124, so with key 30 the char is XORed with 98.
	 */
	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 116;
					break;
				case 4:
					mask = 115;
					break;
				case 5:
					mask = 27;
					break;
				default:
					mask = 19;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		// Interning makes equal entries share one instance.
		return new String(chars).intern();
	}
}
