package com.raltetor.svassist.editor.highlight;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;

/**
 * EmptyDocumentSetupParticipant in case no document setup is required
 *
 */
public class EmptyDocumentSetupParticipant implements IDocumentSetupParticipant {

	public void setup(IDocument document) {
		// Do nothing here
	}
}
