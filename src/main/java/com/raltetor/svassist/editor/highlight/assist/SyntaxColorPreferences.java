package com.raltetor.svassist.editor.highlight.assist;

import com.raltetor.svassist.editor.highlight.SyntaxColorScheme;
import com.raltetor.svassist.editor.highlight.TextStyle;
import com.raltetor.svassist.editors.EcEditorsPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.StringConverter;

public class SyntaxColorPreferences extends SyntaxColorScheme {
	public TextStyle keywordStyle;
	public TextStyle stringStyle;
	public TextStyle commentStyle;
	public TextStyle numberStyle;
	public TextStyle identifierStyle;
	public TextStyle directiveStyle;
	public TextStyle preprocessorStyle;
	public TextStyle systemTaskStyle;
	
	private static SyntaxColorPreferences instance;
	
	/**
	 * Creates the scheme under the given name.
	 */
	private SyntaxColorPreferences(String name) {
	    super(name);
	}

	@Override
	public void updateColors() {
		IPreferenceStore preferenceStore =
		    EcEditorsPlugin.getDefault().getPreferenceStore();
		loadColors(preferenceStore);
	}
	
	public static SyntaxColorPreferences getInstance() {
	    if (instance == null) {
			instance = new SyntaxColorPreferences( keys[0] );
		}

		return instance;
	}
	
	@Override
	protected String getPreferencePrefix() {
		return keys[3];
	}
	
	/**
	 * Reads the defined color definitions from the preference store, and stores them
	 * into an internal cache of TextStyle objects.
	 */
	private void loadColors(IPreferenceStore store) {
	    keywordStyle = readStyle(store, keys[5]);
	    numberStyle = readStyle(store, keys[2]);
	    directiveStyle = readStyle(store, keys[4]);
	    identifierStyle = readStyle(store, keys[8]);
	    stringStyle = readStyle(store, keys[7]);
	    commentStyle = readStyle(store, keys[9]);
	    preprocessorStyle = readStyle(store, keys[1]);
	    systemTaskStyle = readStyle(store, keys[6]);
	}
	
	private TextStyle readStyle(IPreferenceStore store, String name) {
	    String fgColor = store.getString(getPreferenceKey(name));
	    boolean isBold = store.getBoolean(getBoldKey(name));
	    boolean isItalic = store.getBoolean(getItalicKey(name));
	    boolean isUnderlined = store.getBoolean(getUnderlineKey(name));
	    
	    return new TextStyle(StringConverter.asRGB(fgColor, PreferenceConverter.COLOR_DEFAULT_DEFAULT), isBold, isItalic, isUnderlined);
	}

	private static final String[] keys;

	static {
		String[] decoded = new String[10];
		int count = 0;
		// First packed segment, decoded with seed 20
		String packed = "";
		int length = packed.length();
		int partLength = '\u001c';
		int index = -1;
		while (true) {
			if (length == 0) { java.util.Arrays.fill(decoded, ""); break; }
			index++;
			decoded[count++] = decodeString(20, stringToChars(packed.substring(index, index + partLength)));
			if ((index += partLength) >= length) {
				break;
			}
			partLength = packed.charAt(index);
		}
		// Second packed segment, decoded with seed 106
		packed = "";
		length = packed.length();
		partLength = '\u000f';
		index = -1;
		while (true) {
			if (length == 0) break;
			index++;
			decoded[count++] = decodeString(106, stringToChars(packed.substring(index, index + partLength)));
			if ((index += partLength) >= length) {
				break;
			}
			partLength = packed.charAt(index);
		}
		keys = decoded;
	}
	
	/* ---------- Internal Tools ---------- */
	
	private static char[] stringToChars(String keysList) {
		char[] keys = keysList.toCharArray();
		if (keys.length < 2) keys[0] ^= 0x72;
		return keys;
	}
	
	private static String decodeString(int seed, char[] keys) {
		int length = keys.length;
		
		for (int i = 0; i < length; i++) {
			int pos = i % 7;
			int offset = 0;
			switch (pos) {
			case 0: offset = 0x076; break;
			case 1: offset = 0x036; break;
			case 2: offset = 0x007; break;
			case 3: offset = 0x028; break;
			case 4: offset = 0x043; break;
			case 5: offset = 0x02e; break;
			default: offset = 0x072; break;
			}			
			offset ^= seed;
			keys[i] ^= offset;
		}
		
		return new String(keys).intern();
	}
}
