package com.raltetor.svassist.editors.vhdl;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextUtilities;
import org.junit.Test;

/** The partitions of a VHDL document: comments to the end of the line and strings. */
public class VHDLDocumentSetupParticipantTest {

    private static String typeAt(IDocument document, String text) throws Exception {
        return TextUtilities.getContentType(document, VHDLDocumentSetupParticipant.VHDL_PARTITIONING,
                document.get().indexOf(text), false);
    }

    @Test
    public void commentsAndStringsAreTheirOwnPartitions() throws Exception {
        IDocument document = new Document("x <= \"a -- b\"; -- say \"hi\"\ny <= 1;\n");
        new VHDLDocumentSetupParticipant().setup(document);

        assertEquals(VHDLDocumentSetupParticipant.VHDL_STRING, typeAt(document, "a -- b"));
        assertEquals(VHDLDocumentSetupParticipant.VHDL_COMMENT, typeAt(document, "say"));
        assertEquals(VHDLDocumentSetupParticipant.VHDL_COMMENT, typeAt(document, "hi"));
        assertEquals(IDocument.DEFAULT_CONTENT_TYPE, typeAt(document, "y <= 1"));
    }
}
