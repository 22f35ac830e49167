/*
 * Builds TemplateBuffers from templates. Two context type ids are translated by hand, while all
 * other templates go to the standard JFace TemplateTranslator. In the hand translation each
 * variable reference is replaced by its bare name and recorded as an already resolved variable. It
 * first removes text matching one pattern, then walks matches of another, copying the text between
 * matches and noting where each name lands. The holders flag from EcEditorTemplatesResolver
 * decides whether a repeated name keeps all its offsets.
 */
package com.raltetor.svassist.editors.templates;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;
import org.eclipse.jface.text.templates.TemplateVariable;

/**
 * Translates templates of two specific context types by hand, resolving each
 * variable to its own name; other templates are passed to the regular
 * TemplateTranslator.
 * 
 */
public class EcTemplateTranslator {
	
	/**
	 * Filled once by the static block: index 0 is the variable pattern, 1 and 2 the context ids
	 * translated by hand, and 3 the text stripped before matching.
	 */
	private final static String[] strings; 

	public TemplateBuffer translate(Template template) throws TemplateException {
		String id= template.getContextTypeId();

		boolean hasHolders= false;
		
    	hasHolders= EcEditorTemplatesResolver.getHolders() != null;
    	
		if (id.equals(strings[1]) || id.equals(strings[2]))
			return translateWithoutMarking(template, hasHolders);
		
		return new TemplateTranslator().translate(template);
	}

	private TemplateBuffer translateWithoutMarking(Template template, boolean hasHolders) throws TemplateException {
		String pattern= template.getPattern().replaceAll(strings[3], "");
		StringBuffer buffer= new StringBuffer(pattern.length());
		
		Matcher matcher= Pattern.compile(strings[0]).matcher(pattern);
		int copyPos= 0;
		
		Map<String,Set<Integer>> map= new LinkedHashMap<String,Set<Integer>>();
		
		// without holders, each loop runs its body once before its first check
		boolean skipFind= !hasHolders;
		while (true) {
			if (!skipFind) {
				if (!matcher.find()) {
					// After the last match the remaining tail is copied unchanged.
					buffer.append(pattern.substring(copyPos));
					break;
				}
			}
			skipFind= false;
			
			buffer.append(pattern.substring(copyPos, matcher.start()));
			
			// Drops the first and last character of the match; a 5-character match at index 3
			// yields the name from index 4 to 6.
			String name= pattern.substring(matcher.start() + 1, matcher.end() - 1);
			
			boolean known= map.containsKey(name);
			if (known) {
				Set<Integer> positions= map.get(name);
				// The offset is the buffer length before the name is appended, for example 10 when
				// ten characters precede it.
				positions.add(buffer.length());
			}
			// With holders a repeated name adds its offset to the existing set; without holders
			// each occurrence replaces the set, keeping only its latest offset.
			if (!known || !hasHolders) {
				Set<Integer> positions= new HashSet<Integer>();
				positions.add(buffer.length());
				map.put(name, positions);
			}

			buffer.append(name);
			copyPos= matcher.end();
		}

		// One variable per distinct name, in order of first appearance, since re-putting a key
		// does not move it in a LinkedHashMap.
		TemplateVariable[] variables= new TemplateVariable[map.size()];
		int variableIndex= 0;
		
		Iterator<Map.Entry<String,Set<Integer>>> i= map.entrySet().iterator();
		for (boolean first= true; (first && !hasHolders) || i.hasNext(); first= false) {
			Map.Entry<String,Set<Integer>> entry= i.next();
			String name= entry.getKey();
			int[] offsets= new int[entry.getValue().size()];
			int idx = 0;
			Iterator<Integer> k = entry.getValue().iterator();
			for (boolean firstOffset= true; (firstOffset && !hasHolders) || k.hasNext(); firstOffset= false) {
				offsets[idx]= k.next();
				idx++;
			}
			// Name, type and default value are all the name itself, and setResolved marks it as
			// needing no further resolution.
			TemplateVariable variable= new TemplateVariable(name, name, name, offsets);
			variable.setResolved(true);
			variables[variableIndex++]= variable;
		}
		
		return new TemplateBuffer(buffer.toString(), variables);
	}
	
	private static TemplateException passThrough(TemplateException exception) {
		return exception;
	}
	static {
		// Two passes cut packed text into chunks, decode each with a pass-specific key and store
		// the results in order; a pass's first chunk has a fixed length, 6 and then 8.
		String[] decoded = new String[4];
		int count = 0;
		// each packed chunk after the first one is preceded by its length
		String packed = "";
		int chunkLength = 6;
		int pos = 0;
		while (true) {
			if (packed.isEmpty()) { java.util.Arrays.fill(decoded, ""); break; }
			decoded[count++] = decode(77, toXorChars(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packed.length()) {
				break;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
		packed = "";
		chunkLength = 8;
		pos = 0;
		while (true) {
			if (packed.isEmpty()) break;
			decoded[count++] = decode(111, toXorChars(packed.substring(pos, pos + chunkLength)));
			pos += chunkLength;
			if (pos >= packed.length()) {
				break;
			}
			chunkLength = packed.charAt(pos);
			pos++;
		}
		strings = decoded;
	}

	
	/**
	 * A one-character input has its character XORed with a constant; other inputs pass through
	 * unchanged.
	 */
	private static char[] toXorChars(String param) {
		char[] array = param.toCharArray();
		if (array.length < 2)
			array[0] ^= 0x7f;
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
				case 0: tmp = 112;
					break;
				case 1: tmp = 116;
					break;
				case 2: tmp = 84;
					break;
				case 3: tmp = 7;
					break;
				case 4: tmp = 114;
					break;
				case 5: tmp = 113;
					break;
				default: tmp = 127;
					break;
			}
			
			c = (char) (c ^ (tmp ^ mask));
			array[i] = c;
			i++;
		}
		
		return new String(array).intern();
	}
	
}
