/*
 * Completion proposal that writes its replacement string over the range held by a Position. Offset
 * and length are read only when the proposal is applied. After apply, getSelection places the
 * caret cursorPosition characters past the range's start.
 */
package com.raltetor.svassist.editors.templates;

import com.raltetor.svassist.common.util.EcLog;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A proposal that replaces the text at a position, which follows the document changes.
 */
public class EcPositionBasedCompletionProposal implements ICompletionProposal {
	private String replacementString;
	private Position replacementPosition;
	private int cursorPosition;

	public EcPositionBasedCompletionProposal(String replacementString, Position replacementPosition, int cursorPosition) {
		this.replacementString = replacementString;
		this.replacementPosition = replacementPosition;
		this.cursorPosition = cursorPosition;
	}

	public void apply(IDocument document) {
		try {
			// If the document updated the Position after construction, the shifted range is
			// replaced.
			document.replace(replacementPosition.getOffset(), replacementPosition.getLength(), replacementString);
		} catch (BadLocationException e) {
			// An out-of-range position is only logged, and the document stays unchanged.
			EcLog.exception(e);
		}
	}

	public Point getSelection(IDocument document) {
		// The caret is relative to the range start: offset 40 with cursorPosition 5 puts it at 45,
		// and length 0 selects nothing.
		return new Point(replacementPosition.getOffset() + cursorPosition, 0);
	}

	public String getAdditionalProposalInfo() {
		return null;
	}

	public String getDisplayString() {
		// The proposal list shows the replacement text itself.
		return replacementString;
	}

	public Image getImage() {
		return null;
	}

	public IContextInformation getContextInformation() {
		return null;
	}
}
