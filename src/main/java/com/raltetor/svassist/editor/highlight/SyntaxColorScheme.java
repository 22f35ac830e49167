package com.raltetor.svassist.editor.highlight;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.editors.EcEditorsPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Interface class to visualize different color schemes and thus keep
 * the parsing code color agnostic.
 *
 */
public abstract class SyntaxColorScheme {

	// keep colors here and dispose them from here
	// using radically simple single source in for color schemes
	protected Map<RGB, Color> colorCache = new HashMap<RGB, Color>(10);

	public abstract void updateColors();

	/**
	 * must be initialized somewhere
	 */
	public Map<String, List<String>> keywords = new HashMap<String, List<String>>(5);

	public SyntaxColorScheme(String filename) {
		keywords = readKeywords(filename);
	}

	public Map<String, TextStyle> loadStyles() {
		Map<String, TextStyle> styles = new HashMap<String, TextStyle>(100);
		IPreferenceStore store = EcEditorsPlugin.getDefault().getPreferenceStore();

		for (String section : keywords.keySet()) {
			for (String keyword : keywords.get(section)) {
				Boolean bold = store.getBoolean(getBoldKey(section)), 
					italic = store.getBoolean(getItalicKey(section)), 
					underline = store.getBoolean(getUnderlineKey(section));
				// attributes are default to non-bold, non-italic and non-underline
				String sectionColor = store.getString(getPreferenceKey(section));
				if (!sectionColor.isEmpty()) {
					styles.put(keyword, new TextStyle(StringConverter.asRGB(sectionColor), bold, italic, underline));
				}
			}
		}

		return styles;
	}

	/**
	 * @return the styles of the keywords, as {@link #loadStyles()}
	 */
	public Map<String, TextStyle> getPreferenceMap() {
		return loadStyles();
	}

	public Set<String> getSectionNames() {
		return keywords.keySet();
	}

	public Color getColor(RGB color) {
		Color temp = colorCache.get(color);
		if (temp == null) {
			temp = new Color(Display.getCurrent(), color);
			colorCache.put(color, temp);
		}
		return temp;
	}
	
	public void disposeColors() {
		for (Color color : colorCache.values()) {
			color.dispose();
		}
		colorCache.clear();
	}
	
	public String getPreferenceKey(String colorName) {
		return new StringBuilder(keyNames[1]).append(getPreferencePrefix()).append('.').append(colorName).toString();
	}
	
	public String getBoldKey(String typeName) {
		return new StringBuilder(getPreferenceKey(typeName)).append(keyNames[2]).toString();
	}

	public String getItalicKey(String typeName) {
		return new StringBuilder(getPreferenceKey(typeName)).append(keyNames[3]).toString();
	}

	public String getUnderlineKey(String typeName) {
		return new StringBuilder(getPreferenceKey(typeName)).append(keyNames[0]).toString();
	}
	
	protected abstract String getPreferencePrefix();
	
	private static final String[] keyNames;

	// decodes the packed key name strings
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000b';
		int pos = -1;
		outer: while (true) {
			if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); keyNames = decoded; break; }
			int key = 118;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				String value = decryptString(key, toKeyedChars(chunk));
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						break;
					}
					keyNames = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0007';
					pos = -1;
					break;
				}
				key = 101;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}
	
	private static Map<String, List<String>> readKeywords(String filename) {
		Map<String, List<String>> sections = EcEclipseUtils._keyWordsMap.get(filename);

		if (sections != null) {
			return sections;
		}

		class KeywordLineReader implements EcEclipseUtils.EcLineReader {

			private Map<String, List<String>> sections;
			private String currentKey;
			private List<String> currentWords;

			public KeywordLineReader() {
				sections = new HashMap<String, List<String>>();
			}

			public boolean readLine(String line) {
				String[] localSettings = SyntaxConfiguration.getSettings();
				line = line.trim();
				// check if we have section here
				if (line.startsWith("") && line.endsWith("")) {
					// store previous section
					if (currentKey != null) {
						sections.put(currentKey, currentWords);
					}
					currentKey = line;
					// no duplicate sections allowed, will be overwritten
					currentWords = new ArrayList<String>();
					if (localSettings == null) {
						return true;
					}
				}
				currentWords.add(line);

				return true;
			}

			public Map<String, List<String>> getSections() {
				// terminate section
				if (currentKey != null && currentWords != null) {
					sections.put(currentKey, currentWords);
				}
				return sections;
			}
		}

		KeywordLineReader keywordReader = new KeywordLineReader();
		EcEclipseUtils.readFile(keyNames[4], filename, keywordReader);
		EcEclipseUtils._keyWordsMap.put(filename, keywordReader.getSections());
		return keywordReader.getSections();
	}
	
	private static char[] toKeyedChars(String value) {
		char[] buf = value.toCharArray();
		if (buf.length < 2) {
			buf[0] ^= 50;
			return buf;
		}
		return buf;
	}
	
	private static String decryptString(int key, char[] buf) {
		int key_0 = key;
		int len = buf.length;
		int idx = 0;

		while (len > idx) {
			switch (idx % 7) {
			case 0:
				key = 52;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 54;
				break;
			case 4:
				key = 66;
				break;
			case 5:
				key = 60;
				break;
			default:
				key = 50;
				break;
			}
			buf[idx] ^= key_0 ^ key;
			++idx;
		}
		return new String(buf).intern();
	}
}
