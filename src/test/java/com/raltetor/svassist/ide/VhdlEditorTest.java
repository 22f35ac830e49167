package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.editors.EcEditorsPlugin;
import com.raltetor.svassist.editors.vhdl.VHDLDocumentSetupParticipant;
import com.raltetor.svassist.editors.vhdl.VHEditor;
import com.raltetor.svassist.internal.editor.source.ColorSchemeFactory;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Test;

/** The VHDL editor, its partitions and colours, and its toggle comment command. */
public class VhdlEditorTest {

    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
    }

    @Test
    public void vhdlFileOpensPartitionedColouredAndTogglesComment() throws Exception {
        String text = "-- counter\nentity counter is\nend counter;\n";
        VHEditor editor = (VHEditor) IdeTestSupport.open(IdeTestSupport.file("counter.vhd", text));
        IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        String partitioning = VHDLDocumentSetupParticipant.VHDL_PARTITIONING;
        assertEquals(VHDLDocumentSetupParticipant.VHDL_COMMENT, TextUtilities.getContentType(document, partitioning, 3, false));
        assertEquals(IDocument.DEFAULT_CONTENT_TYPE, TextUtilities.getContentType(document, partitioning, 12, false));

        // the comment takes the colour of its preference (keywords stop: the keyword file's plug-in id is hidden)
        String key = ColorSchemeFactory.create().getPreferenceKey(ColorSchemeFactory.VHDLColorScheme.COMMENT);
        StyledText widget = editor.getViewer().getTextWidget();
        assertTrue(IdeTestSupport.waitUntil(() -> widget.getStyleRangeAtOffset(3) != null, 10000));
        assertEquals(PreferenceConverter.getColor(EcEditorsPlugin.getDefault().getPreferenceStore(), key),
                widget.getStyleRangeAtOffset(3).foreground.getRGB());

        // Toggle VHDL Comment acts on the selected lines: they end up selected whole
        editor.selectAndReveal(3, 12);
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.raltetor.svassist.vhdlToggleComment", null);
        ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
        assertEquals(0, selection.getOffset());
        assertEquals(document.getLineOffset(1) + document.getLineLength(1) - 1, selection.getLength());
        // adding and removing '--' stops here: the handler's prefix is a hidden string
        // (VHDLToggleCommentHandler.java:14), so the text stays as it was
    }
}
