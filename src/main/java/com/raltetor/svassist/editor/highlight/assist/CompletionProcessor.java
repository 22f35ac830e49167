/*
 * Content assist processor that builds proposals from two sources: the keywords of the syntax
 * color preferences, grouped by section, and the declarations the model engine reports for the
 * editor's file, walked recursively. computeCompletionProposals finds the word before the caret.
 * collectProposals gathers rows of word and kind that start with that word, and each row becomes a
 * proposal that replaces the word. Only completion is offered: context information,
 * auto-activation characters, error message and validator are all null.
 */
package com.raltetor.svassist.editor.highlight.assist;

import com.raltetor.svassist.core.dll.EcModelNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editor.highlight.JavaIdentifierWordDetector;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.editors.EcEditorsPlugin;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Proposes, for the word before the caret, the keywords of the keyword file and the
 * design elements declared in the file. In info tips mode each proposal shows what it is.
 */
public class CompletionProcessor implements IContentAssistProcessor {

	private BaseSourceEditor editor;
	/**
	 * When true, the displayed label also shows the row's kind: a word w with kind k shows as "w -
	 * k". The inserted text is always only the word.
	 */
	private boolean infoTipsMode;
	private JavaIdentifierWordDetector detector = new JavaIdentifierWordDetector();

	public CompletionProcessor(BaseSourceEditor editor) {
		this.editor = editor;
	}

	public void setInfoTipsMode(boolean infoTipsMode) {
		this.infoTipsMode = infoTipsMode;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// collectProposals computes the prefix again from the same document and offset, so both
		// calls see the same length.
		int prefixLength = getPrefix(viewer.getDocument(), offset).length();
		List<List<String>> rows = new ArrayList<List<String>>();
		collectProposals(viewer, offset, rows);

		ICompletionProposal[] proposals = new ICompletionProposal[rows.size()];
		for (int i = 0; i < proposals.length; i++) {
			String word = rows.get(i).get(0);
			String info = rows.get(i).get(1);
			String display = infoTipsMode ? word + " - " + info : word;
			// The replacement starts at offset - prefixLength and covers the prefix. Typing "alw"
			// at offset 20 replaces 17..20 with the word and puts the caret after it; the kind
			// also becomes the extra proposal info.
			proposals[i] = new CompletionProposal(word, offset - prefixLength, prefixLength, word.length(),
					null, display, null, info);
		}
		return proposals;
	}

	/**
	 * Adds a row {word, what it is} for each keyword and each declaration of the file
	 * that starts with the word before the offset.
	 */
	public void collectProposals(ITextViewer viewer, int offset, List<List<String>> rows) {
		// An empty prefix matches every keyword and declaration, since any string starts with "".
		String prefix = getPrefix(viewer.getDocument(), offset);
		for (Map.Entry<String, List<String>> section : SyntaxColorPreferences.getInstance().keywords.entrySet()) {
			for (String keyword : section.getValue()) {
				if (keyword.startsWith(prefix)) {
					// A keyword listed in several sections gives one row per section; rows are not
					// de-duplicated.
					rows.add(Arrays.asList(keyword, section.getKey()));
				}
			}
		}
		String filePath = editor == null ? null : EcEclipseUiUtils.getInputFilePath(editor.getEditorInput());
		long fileRef = EcProjectNative.getInstance().getFileTreeNodeRef(filePath);
		// A reference of 0 means the engine has no tree node for the file, and only keywords are
		// proposed.
		if (fileRef != 0) {
			collectDeclarations(EcModelNative.getInstance().getElementEcChildren(EcEditorsPlugin.CONTENT_OUT_LINE_PAGE_ID,
					fileRef, false), prefix, rows);
		}
	}

	/**
	 * Depth-first: a declaration's row comes before its children's rows, and children are searched
	 * whether or not the parent matched. A failing getChildren is logged, and only that subtree is
	 * lost.
	 */
	private void collectDeclarations(Object[] elements, String prefix, List<List<String>> rows) {
		for (Object element : elements) {
			// Objects that are not design elements are skipped together with anything below them.
			if (!(element instanceof IEcElement)) {
				continue;
			}
			IEcElement declaration = (IEcElement) element;
			if (declaration.getName().startsWith(prefix)) {
				// The kind shown is the element type's text in lower case, so ENTITY shows as
				// "entity".
				rows.add(Arrays.asList(declaration.getName(), declaration.getType().toString().toLowerCase()));
			}
			try {
				collectDeclarations(declaration.getChildren(), prefix, rows);
			} catch (CModelException e) {
				EcLog.exception(e);
			}
		}
	}

	// the word part before the offset
	private String getPrefix(IDocument document, int offset) {
		int start = offset;
		try {
			// Walks back over identifier characters from the offset. For the text "a = cnt" with
			// the offset at its end, this gives "cnt" and stops at the space.
			while (start > 0 && (detector.isWordPart(document.getChar(start - 1))
					|| detector.isWordStart(document.getChar(start - 1)))) {
				start--;
			}
			return document.get(start, offset - start);
		} catch (BadLocationException e) {
			// An offset outside the document gives an empty prefix, which matches everything.
			return "";
		}
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return null;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
