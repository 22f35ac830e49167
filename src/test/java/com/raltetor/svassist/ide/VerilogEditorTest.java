/*
 * Drives SVEditor in a running workbench on TEXT, checking its input, configuration and
 * editability, and comparing its `ifdef-ed out ranges and fold regions with positions built by
 * lines. Further tests open a file outside the workspace through its file store, open a read-only
 * file, change the file on disk and then refresh folds through EcEditorUtils, and save an edit
 * that changes which branch is ifdef-ed out. ifdefedOutRanges reads the editor's private field by
 * reflection, and folds collects the projection annotations' positions in text order.
 */
package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.editor.highlight.assist.MergeSourceViewerConfiguration;
import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.editors.EcFileEditorInput;
import com.raltetor.svassist.editors.EcFileEditorInputFactory;
import com.raltetor.svassist.editors.vlog.SVEditor;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Test;

/** The Verilog / SystemVerilog editor (SVEditor). */
public class VerilogEditorTest {

    // `ifdef-ed out: lines 6-7 (the `else branch); folds: the module (2-12) and the function (9-11)
    private static final String TEXT = "`define FAST\n"
            + "module top(input a, output b);\n"
            + "`ifdef FAST\n"
            + "  assign b = a;\n"
            + "`else\n"
            + "  assign b = ~a;\n"
            + "  assign b = 1'b0;\n"
            + "`endif\n"
            + "  function int f(int x);\n"
            + "    return x;\n"
            + "  endfunction\n"
            + "endmodule\n";

    /**
     * Set only by readOnlyFileOpensReadOnly; JUnit makes a new instance for each test, so in every
     * other test it is null and tearDown skips the reset.
     */
    private IFile readOnlyFile;

    @After
    public void tearDown() throws Exception {
        IdeTestSupport.closeAll();
        if (readOnlyFile != null) {
            // The attributes are a value object: clearing the flag takes effect only once they are
            // passed back to setResourceAttributes.
            ResourceAttributes attributes = readOnlyFile.getResourceAttributes();
            attributes.setReadOnly(false);
            readOnlyFile.setResourceAttributes(attributes);
        }
    }

    @Test
    public void opensVerilogFilesInSVEditor() throws Exception {
        SVEditor editor = open("top.sv", TEXT);
        assertTrue(editor.getEditorInput() instanceof EcFileEditorInput);
        assertNull(editor.getEditorInput().getPersistable()); // not restored on relaunch
        assertTrue(PlatformUI.getWorkbench().getElementFactory(
                "com.raltetor.svassist.editors.EcFileEditorInputFactory") instanceof EcFileEditorInputFactory);
        assertTrue(editor.getViewerConfiguration() instanceof MergeSourceViewerConfiguration);
        assertTrue(editor.isEditable());
        // the partitions stop here: SystemVerilogPartitionScanner's rules have hidden (empty) start
        // sequences, so VerilogDocumentSetupParticipant installs no partitioner

        IDocument document = document(editor);
        assertEquals(List.of(lines(document, 6, 7)), ifdefedOutRanges(editor));
        assertEquals(List.of(lines(document, 2, 12), lines(document, 9, 11)), folds(editor));
        // the ifdef background stops here: the highlight and colour preference keys are hidden
        // (SVEditor.isLineHighlightEnabled / getIfdefedOutColor read the same empty key)
    }

    @Test
    public void fileOutsideTheWorkspaceOpensThroughFileOpen() throws Exception {
        // The .vh temporary file lies outside the workspace; deleteOnExit removes it when the JVM
        // exits.
        Path path = Files.createTempFile("outside", ".vh");
        path.toFile().deleteOnExit();
        Files.writeString(path, TEXT);
        // File > Open File opens the file store: an input that is no workspace file
        SVEditor editor = (SVEditor) IDE.openEditorOnFileStore(IdeTestSupport.page(),
                EFS.getLocalFileSystem().getStore(path.toUri()));
        assertEquals(List.of(lines(document(editor), 6, 7)), ifdefedOutRanges(editor));
        // Same text, so the same two regions: the module and the function.
        assertEquals(2, folds(editor).size());
    }

    @Test
    public void readOnlyFileOpensReadOnly() throws Exception {
        readOnlyFile = IdeTestSupport.file("locked.v", TEXT);
        ResourceAttributes attributes = readOnlyFile.getResourceAttributes();
        attributes.setReadOnly(true);
        readOnlyFile.setResourceAttributes(attributes);

        SVEditor editor = (SVEditor) IdeTestSupport.open(readOnlyFile);
        assertFalse(editor.isEditable());
        assertTrue(editor.isEditorInputReadOnly());
        // The edit is made on the document itself; the test checks that the editor still does not
        // report itself dirty.
        editor.getDocumentProvider().getDocument(editor.getEditorInput()).replace(0, 0, "// x\n");
        assertFalse(editor.isDirty());
    }

    @Test
    public void foldingFollowsTheFileWhenReconciledOrMarkedDirty() throws Exception {
        SVEditor editor = open("fold.sv", TEXT);
        String task = "  task t;\n  endtask\n";
        // Rewrites fold.sv on disk with a task before endmodule; the open document picks it up
        // asynchronously, so the test polls for up to 20 s.
        IdeTestSupport.file("fold.sv", TEXT.replace("endmodule", task + "endmodule"));
        assertTrue(IdeTestSupport.waitUntil(() -> document(editor).get().contains("endtask"), 20000));
        Position taskFold = lines(document(editor), 12, 13);
        assertFalse(folds(editor).contains(taskFold)); // nothing asked for new folds yet
        EcEditorUtils.reconcileFoldingOfActiveEditor();
        // Three folds: module 2-14, function 9-11 and task 12-13; sorted by offset, the task is
        // third.
        assertEquals(3, folds(editor).size());
        assertEquals(taskFold, folds(editor).get(2));

        IdeTestSupport.file("fold.sv", TEXT);
        assertTrue(IdeTestSupport.waitUntil(() -> !document(editor).get().contains("endtask"), 20000));
        // Only marks the folds dirty; the next assertion shows they still differ from the file's
        // two regions.
        EcEditorUtils.updateEditorsFoldingDirty();
        List<Position> expected = List.of(lines(document(editor), 2, 12), lines(document(editor), 9, 11));
        assertFalse(expected.equals(folds(editor)));
        editor.setFocus(); // the dirty folds are recomputed when the editor gets the focus
        assertEquals(expected, folds(editor));
    }

    @Test
    public void saveWritesTheFileAndRecomputesIfdefedOutLines() throws Exception {
        SVEditor editor = open("save.sv", TEXT);
        IDocument document = document(editor);
        // With SLOW defined instead of FAST, the `ifdef branch drops out and the `else branch
        // comes in.
        document.replace(0, "`define FAST".length(), "`define SLOW");
        assertTrue(editor.isDirty());
        IdeTestSupport.page().saveEditor(editor, false);
        assertFalse(editor.isDirty());
        IFile file = editor.getEditorInput().getAdapter(IFile.class);
        assertTrue(new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8).startsWith("`define SLOW"));
        assertEquals(List.of(lines(document, 4, 4)), ifdefedOutRanges(editor));
    }

    private static SVEditor open(String name, String text) throws Exception {
        return (SVEditor) IdeTestSupport.open(IdeTestSupport.file(name, text));
    }

    private static IDocument document(SVEditor editor) {
        return editor.getDocumentProvider().getDocument(editor.getEditorInput());
    }

    /** The text of 1-based lines first to last, with the last line's delimiter. */
    private static Position lines(IDocument document, int first, int last) throws Exception {
        // IDocument lines are 0-based, hence first - 1, and getLineOffset(last) is the start of
        // the line after last, so the length takes in last's delimiter; lines(document, 2, 12)
        // needs a 13th line, which TEXT's trailing newline supplies.
        int offset = document.getLineOffset(first - 1);
        return new Position(offset, document.getLineOffset(last) - offset);
    }

    @SuppressWarnings("unchecked")
    private static List<Position> ifdefedOutRanges(SVEditor editor) throws Exception {
        // The private field is looked up by name: if it is renamed, this throws
        // NoSuchFieldException.
        Field field = SVEditor.class.getDeclaredField("ifdefedOutRanges");
        field.setAccessible(true);
        return (List<Position>) field.get(editor);
    }

    /** The fold regions, in the order of the text. */
    private static List<Position> folds(SVEditor editor) {
        ProjectionAnnotationModel model = ((ProjectionViewer) editor.getViewer()).getProjectionAnnotationModel();
        List<Position> folds = new ArrayList<Position>();
        for (Iterator<?> it = model.getAnnotationIterator(); it.hasNext();) {
            folds.add(model.getPosition((Annotation) it.next()));
        }
        // Ascending offset; at equal offsets the longer region comes first, so an enclosing fold
        // precedes one that starts where it does.
        folds.sort((a, b) -> a.offset != b.offset ? a.offset - b.offset : b.length - a.length);
        return folds;
    }
}
