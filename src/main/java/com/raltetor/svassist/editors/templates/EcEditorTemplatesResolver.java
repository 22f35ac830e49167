package com.raltetor.svassist.editors.templates;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.lightweightmodel.LWPrimaryUnitEObject;
import com.raltetor.svassist.core.utils.Pair;
import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.editors.EcEditorsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.persistence.TemplateStore;

public class EcEditorTemplatesResolver {
	
	private static TemplateContext templateContext;
	private static BaseSourceEditor[] editorHolders;
	private static final String[] STRINGS;
	
	public static void setHolders(BaseSourceEditor[] holders){
		editorHolders = holders;
	}
	
	public static BaseSourceEditor[] getHolders(){
		return editorHolders;
	}

	// Returns the templates for a statement dropped into the editor.
	// The native result holds the statement type at index 0, followed by
	// (inserted statement, line number) pairs.
	public static List<Pair<Template, Integer>> getTemplates(long cpp, int offset, ISourceViewer viewer) {
		List<Pair<Template, Integer>> retVal = new ArrayList<Pair<Template, Integer>>();
		
		String[] results = EcEditorNative.getInstance().getDropStatement(cpp, offset);
		if (results.length == 0) {
			return retVal;
		}

		IDocument document = EcEditorUtils.getDocument(EcEditorUtils.getCurrentEditor());
		if(document == null) return retVal;
		
		String statementType = results[0];
		if (statementType.equals(STRINGS[6])) {
			if (results.length != 3) {
				return retVal;
			} else {
				try {
					Template template = getIncludeTemplate(results[1], viewer.getTextWidget().getLineDelimiter());
					int begLinePos = document.getLineOffset(Integer.parseInt(results[2]));
					retVal.add(new Pair<Template, Integer>(template, begLinePos));
				} catch (NumberFormatException e) {
					EcLog.exception(e);
				} catch (BadLocationException e) {
					EcLog.exception(e);
				}
				return retVal;
			}
		} else if (statementType.equals(STRINGS[11])) {
			if ((results.length > 1) && (((results.length - 1) % 2) == 0)) {
				// results will be a series of (module statement, line number) pairs
				for (int i = 1; i < results.length; i += 2) {
					try {
						Template template = getModuleTemplate(results[i],
									viewer.getTextWidget().getLineDelimiter());
						int begLinePos = document.getLineOffset(Integer.parseInt(results[i + 1]));
						retVal.add(new Pair<Template, Integer>(template, begLinePos));
					} catch (NumberFormatException e) {
						EcLog.exception(e);
					} catch (BadLocationException e) {
						EcLog.exception(e);
					}
				}
			}
			return retVal;
		} else if (statementType.equals(STRINGS[15])) {
			if (results.length != 3) {
				return retVal;
			} else {
				try {
					Template template = getPackageImportTemplate(results[1], viewer.getTextWidget().getLineDelimiter());
					int begLinePos = document.getLineOffset(Integer.parseInt(results[2]));
					retVal.add(new Pair<Template, Integer>(template, begLinePos));
				} catch (NumberFormatException e) {
					EcLog.exception(e);
				} catch (BadLocationException e) {
					EcLog.exception(e);
				}
				return retVal;
			}
		} else if (statementType.equals(STRINGS[1])) {
			if ((results.length > 1) && (((results.length - 1) % 2) == 0)) {
				// results will be a series of (class statement, line number) pairs
				for (int i = 1; i < results.length; i += 2) {
					try {
						Template template = getClassTemplate(results[i],
									viewer.getTextWidget().getLineDelimiter());
						int begLinePos = document.getLineOffset(Integer.parseInt(results[i + 1]));
						retVal.add(new Pair<Template, Integer>(template, begLinePos));
					} catch (NumberFormatException e) {
						EcLog.exception(e);
					} catch (BadLocationException e) {
						EcLog.exception(e);
					}
				}
			}
			return retVal;
		}
		return retVal;
	}
	
	// Returns the module templates for the drop statements of a VHDL primary unit.
	public static List<Pair<Template, Integer>> getTemplates(LWPrimaryUnitEObject smashedEObj, int offset, ISourceViewer viewer) {
		List<Pair<Template, Integer>> retVal = new ArrayList<Pair<Template, Integer>>();
		
		IDocument document = EcEditorUtils.getDocument(EcEditorUtils.getCurrentEditor());
		if(document == null) return retVal;
		
		List<String> dndStmts = smashedEObj.getDndStmts();
		if (dndStmts == null) return retVal;
		
		Object[] dndStmtsArray = dndStmts.toArray();
		
		String[] results = EcEditorNative.getInstance().getVHDLDropStatement(dndStmtsArray, offset);
		if (((results.length > 1) && (((results.length - 1) % 2) == 0))) {
			// results will be a series of (module statement, line number) pairs
			for (int i = 1; i < results.length; i += 2) {
				try {
					Template template = getModuleTemplate(results[i],
							viewer.getTextWidget().getLineDelimiter());
					int begLinePos = document.getLineOffset(Integer.parseInt(results[i + 1]));
					retVal.add(new Pair<Template, Integer>(template, begLinePos));
				} catch (NumberFormatException e) {
					EcLog.exception(e);
				} catch (BadLocationException e) {
					EcLog.exception(e);
				}
			}
		}
		
		return retVal;
	}
	
	public static TemplateContext getTemplateContext() {
		return EcEditorTemplatesResolver.templateContext;
	}
	
	public static TemplateStore getCodeTemplateStore() {
		return EcEditorsPlugin.getDefault().getCodeTemplateStore();
	}
	
	public static Template getIncludeTemplate(String template_in,
			String lineDelim) {
		Template retVal = new Template(STRINGS[2], STRINGS[10], STRINGS[4], lineDelim + template_in, false);
		return retVal;
	}
	
	public static Template getPackageImportTemplate(String template_in,
			String lineDelim) {
		Template retVal = new Template(STRINGS[9], STRINGS[7], STRINGS[13], lineDelim + template_in, false);
		return retVal;
	}
	
	public static Template getModuleTemplate(String template_in,
			String lineDelim) {	
		String tmpltIn = template_in.replaceAll("\n", lineDelim);
		String tempStr = lineDelim + tmpltIn;
		Template retVal = new Template(STRINGS[3], STRINGS[12], STRINGS[8], tempStr, false);
		
		if(BaseSourceEditor.getSharedHolders() != null)
		{
			setHolders(new BaseSourceEditor[3]);
		}
		return retVal;
	}
	
	public static Template getClassTemplate(String template_in,
			String lineDelim) {
		Template retVal = new Template(STRINGS[0], STRINGS[5], STRINGS[14], lineDelim + template_in, false);
		return retVal;
	}
	
	// resolve the template and return the string
	// @return: the resolved text, or an empty string if template resolution fails
	public static String getTemplate(Template template) {
		String retVal = "";
		try {
			TemplateBuffer templateBuffer = templateContext.evaluate(template);
			retVal = templateBuffer.getString();
		} catch (BadLocationException e) {
			EcLog.exception(e);
		} catch (TemplateException e) {
			EcLog.exception(e);
		}
		return retVal;
	}

	// Decodes a packed segment of length-prefixed strings into the target array
	// and returns the next free index.
	private static int decodeAll(String packed, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int index = 0;
		if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return count; }
		while (true) {
			target[count++] = decode(key, toKeyedChars(packed.substring(index, index + length)));
			index += length;
			if (index >= packed.length()) {
				return count;
			}
			length = packed.charAt(index);
			index++;
		}
	}

	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x4a;
		}
		return chars;
	}

	private static String decode(int key, char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 62;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 56;
					break;
				case 3:
					mask = 93;
					break;
				case 4:
					mask = 62;
					break;
				case 5:
					mask = 86;
					break;
				default:
					mask = 74;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	static {
		setHolders(new BaseSourceEditor[1]);

		String[] decoded = new String[16];
		int count = decodeAll("", '\u000e', 92, decoded, 0);
		decodeAll("", '\b', 2, decoded, count);
		STRINGS = decoded;

		templateContext = new TemplateContext(new TemplateContextType()) {

			@Override
			public TemplateBuffer evaluate(Template template) throws BadLocationException,
					TemplateException {
				TemplateBuffer buffer = new EcTemplateTranslator().translate(template);
				getContextType().resolve(buffer, this);
				return buffer;
			}

			public boolean canEvaluate(Template template) {
				return true;
			}
		};
	}
}
