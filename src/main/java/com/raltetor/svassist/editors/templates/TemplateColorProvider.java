/*
 * Holds the text styles used to highlight templates, one per token kind, read from the editors
 * plugin's preference store. A single shared instance is created on first request. Its style
 * fields stay null until updateColors loads them. Each style combines a color with bold, italic
 * and underline flags, all looked up under keys that the superclass builds from a name.
 */
package com.raltetor.svassist.editors.templates;

import com.raltetor.svassist.editor.highlight.SyntaxColorScheme;
import com.raltetor.svassist.editor.highlight.TextStyle;
import com.raltetor.svassist.editors.EcEditorsPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.StringConverter;

/**
 * Color provider for template editors, providing information
 * for syntax highlighting.
 * 
 */
public class TemplateColorProvider extends SyntaxColorScheme {

	/**
	 * All ten are reassigned together on each updateColors call, so code holding an earlier
	 * TextStyle keeps the old values.
	 */
	public TextStyle SINGLE_LINE_COMMENT;
	public TextStyle BRANCH;
	public TextStyle COMPILER;
	public TextStyle VAR;
	public TextStyle SCOPING;
	public TextStyle KEYWORD;
	public TextStyle MACRO;
	public TextStyle TYPE;
	public TextStyle ENUM;
	public TextStyle STRING;

	private static TemplateColorProvider instance = null;
	
	private final static String[] strings; 
	
	private TemplateColorProvider(String preferenceName) {
		super(preferenceName);
	}

	/**
	 * Created on the first call with strings[4] as its preference name; later calls return the
	 * same object.
	 */
	public static TemplateColorProvider getColorProvider() {
		if (instance == null) {
			instance = new TemplateColorProvider(strings[4]);
		}
		
		return instance;
	}

	@Override
	protected String getPreferencePrefix() {
		return strings[8];
	}
	
	@Override
	public void updateColors() {
		IPreferenceStore store =
			EcEditorsPlugin.getDefault().getPreferenceStore();
		
		loadColors(store);
	}
	
	private void loadColors(IPreferenceStore store) {
		// Each style is read under its own name from the strings table; the assignment order does
		// not follow the indices.
		SINGLE_LINE_COMMENT = loadColor(store,strings[5]);
		BRANCH = loadColor(store,strings[1]);
		VAR = loadColor(store,strings[7]);
		SCOPING = loadColor(store,strings[2]);
		KEYWORD = loadColor(store,strings[10]);
		STRING = loadColor(store,strings[11]);
		MACRO = loadColor(store,strings[3]);
		COMPILER = loadColor(store,strings[9]);
		TYPE = loadColor(store,strings[6]);
		ENUM = loadColor(store,strings[0]);
	}
	
	private TextStyle loadColor(IPreferenceStore store, String name) {
		String color = store.getString(getPreferenceKey(name));
		boolean bold = store.getBoolean(getBoldKey(name));
		boolean italic = store.getBoolean(getItalicKey(name));
		boolean underline = store.getBoolean(getUnderlineKey(name));
		// StringConverter.asRGB falls back to PreferenceConverter.COLOR_DEFAULT_DEFAULT when the
		// stored string is not a valid RGB value, and absent flags read as false.
		return new TextStyle(StringConverter.asRGB(color, PreferenceConverter.COLOR_DEFAULT_DEFAULT),bold,italic,underline);
	}
	
	
	/**
	 * A one-character input has its character XORed with a constant; other inputs pass through
	 * unchanged.
	 */
	private static char[] toXorChars(String param) {
		char[] array = param.toCharArray();
		if (array.length < 2)
			array[0] ^= 0xd;
		return array;
	}

	
	/**
	 * Each character is XORed with the key combined with a value picked by its index modulo 7; the
	 * result is interned.
	 */
	private static String decode(int key, char[] array) {
		int mask = key;
		int i = 0;
		
		while (i < array.length) {
			char c = array[i];
			int tmp;
			
			switch(i % 7) {
				case 0: tmp = 18;
					break;
				case 1: tmp = 38;
					break;
				case 2: tmp = 53;
					break;
				case 3: tmp = 83;
					break;
				case 4: tmp = 98;
					break;
				case 5: tmp = 94;
					break;
				default: tmp = 13;
					break;
			}
			
			c = (char) (c ^ (tmp ^ mask));
			array[i] = c;
			i++;
		}
		
		return new String(array).intern();
	}
	
	static {
		// Twelve names are filled by two passes, with first chunk lengths 6 and 9 and keys 32 and
		// 124.
		String[] decoded = new String[12];
		int count = 0;
		// each packed chunk after the first one is preceded by its length
		String packed = "";
		int chunkLength = 6;
		int pos = 0;
		while (true) {
			if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); break; }
			decoded[count++] = decode(32, toXorChars(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packed.length()) {
				break;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
		packed = "";
		chunkLength = 9;
		pos = 0;
		while (true) {
			if (packed.isEmpty()) break;
			decoded[count++] = decode(124, toXorChars(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packed.length()) {
				break;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
		strings = decoded;
		instance = null;
	}
	
}
