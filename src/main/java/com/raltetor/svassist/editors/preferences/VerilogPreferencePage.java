/*
 * Builds the Verilog page, widening the field-editor grid to four columns and, after a successful
 * OK, calling EcEditorUtils.invalidateEditorBackgroundColor when a boolean or color field differs
 * from its value in EcPreferencesStoreMgr. Keys come from a six-entry table built in the static
 * initializer by the same length-prefixed chunk scheme as TextEditorPreferencePage, with its own
 * keys and masks.
 */
package com.raltetor.svassist.editors.preferences;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.prefs.ui.EcPreferencesPage;
import com.raltetor.svassist.editors.EcEditorUtils;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Verilog preference page.
 * 
 */
public class VerilogPreferencePage extends EcPreferencesPage {

	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0011';
		int pos = -1;
		outer: while (true) {
			if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; break; }
			// The first source uses key 96; after it runs out, the second source starts with a
			// 21-char chunk decoded with key 107.
			int key = 96;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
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
						STRINGS = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < packedLength) {
							chunkLength = packed.charAt(pos);
							continue outer;
						}
						packed = "";
						packedLength = ""
								.length();
						chunkLength = '\u0015';
						pos = -1;
						break;
				}
				key = 107;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				pass = 0;
			}
		}
	}
	
	@Override
	protected void adjustGridLayout() {
		// super runs first so its column count is then overridden with 4; nothing changes when
		// there is no parent or the layout is not a GridLayout.
		super.adjustGridLayout();
		
		Composite fieldEditorPageParent = getFieldEditorParent();
		if (fieldEditorPageParent == null) {
			return;
		}
		
		Layout layout = fieldEditorPageParent.getLayout();
		if (layout instanceof GridLayout) {
			((GridLayout) layout).numColumns = 4;
		}
	}
	
	@Override
	public boolean performOk() {
		boolean isOkayPerformed = super.performOk();
		// A rejected OK returns before hasChanges, so no editor is invalidated.
		if (!isOkayPerformed) {
			return isOkayPerformed;
		}
		
		// If any preferences that affect the editor has changed, inform the
		// necessary components.
		if (hasChanges()) {
			EcEditorUtils.invalidateEditorBackgroundColor();
		}
		
		return true;
	}
	
	private boolean hasChanges() {
		
		// Changes to the boolean preference.
		if ((isPreferenceTrue(STRINGS[2]) != ((BooleanFieldEditor) findFieldEditor(STRINGS[1])).getBooleanValue())) {
			return true;
		}
		
		// Changes to the color preference.
		EcPreferencesStoreMgr mgr = EcPreferencesStoreMgr.getInstance();
		// asRGB returns the null fallback for an unparsable value, so a malformed stored color,
		// like a null selector value or equal colors, counts as no change.
		RGB oldRGB = StringConverter.asRGB(mgr.getPreferenceValue(STRINGS[5], STRINGS[3]), null);
		RGB newRGB = ((ColorFieldEditor) findFieldEditor(STRINGS[0])).getColorSelector().getColorValue();
		if ((oldRGB == null) || (newRGB == null) || (newRGB.equals(oldRGB))) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Gets the value of the specified preference item.
	 * 
	 * @param name
	 *            <code>String</code> representing the name of the preference
	 *            item.
	 * @return
	 * 	boolean representing the value of the specific preference item.
	 */
	private boolean isPreferenceTrue(String name) {
		// parseBoolean gives true only for "true" in any case; any other value, null included,
		// gives false.
		return Boolean.parseBoolean(EcPreferencesStoreMgr.getInstance().getPreferenceValue(name, STRINGS[4]));
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			// A one-char chunk is XORed with 0x1d; longer chunks are unchanged.
			chars[0] ^= 0x1d;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 12;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 88;
					break;
				case 5:
					mask = 118;
					break;
				default:
					mask = 29;
					break;
			}
			// The mask is picked by index mod 7, so index 9 uses the mask for 2, which is 23,
			// combined with the current key.
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
}
