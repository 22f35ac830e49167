package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/** Comment, Uncomment and Toggle Comment through their command ids and the editors' menus. */
public class CommentCommandsTest {

    private static final String TEXT = "module m;\n  wire a;\n  wire b;\nendmodule\n";

    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
    }

    @Test
    public void commandsActOnTheSelectedLines() throws Exception {
        // comment then uncomment in the SV editor; the markers are hidden strings
        // (CommentCmdHandler.java:15, UnCommentCmdHandler.java:14): the text stays as it was
        assertLinesSelectedAfter("comment.sv", "com.raltetor.svassist.comment", "com.raltetor.svassist.uncomment");
        // the template prefix is not added: the template partitioning and the content type that the
        // prefix is set for are hidden strings (TemplatePartitionScanner.java:100, EcEditorUtils.java:165)
        assertLinesSelectedAfter("toggle.tmpl", "com.raltetor.svassist.templateToggleComment");
    }

    @Test
    public void editorsContextMenusOfferTheirCommentCommands() throws Exception {
        assertMenuHas("menu.sv", "Comment", "Uncomment", "Toggle Comment");
        assertMenuHas("menu.vhd", "Comment", "Uncomment", "Toggle VHDL Comment");
        assertMenuHas("menu.tmpl", "Comment", "Uncomment", "Toggle Template Comment");
    }

    /** Selects from the middle of line 1 to the middle of line 2; each command leaves lines 1-2 selected whole. */
    private static void assertLinesSelectedAfter(String fileName, String... commandIds) throws Exception {
        ITextEditor editor = (ITextEditor) IdeTestSupport.open(IdeTestSupport.file(fileName, TEXT));
        IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        for (String commandId : commandIds) {
            editor.selectAndReveal(document.getLineOffset(1) + 3, document.getLineLength(1));
            PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
            ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
            assertEquals(commandId, document.getLineOffset(1), selection.getOffset());
            assertEquals(commandId, document.getLineOffset(3) - 1, selection.getOffset() + selection.getLength());
        }
    }

    private static void assertMenuHas(String fileName, String... labels) throws Exception {
        Menu menu = ((StyledText) IdeTestSupport.open(IdeTestSupport.file(fileName, TEXT)).getAdapter(Control.class)).getMenu();
        menu.notifyListeners(SWT.Show, new Event());
        List<String> items = new ArrayList<String>();
        for (MenuItem item : menu.getItems()) {
            items.add(item.getText());
        }
        menu.notifyListeners(SWT.Hide, new Event());
        assertTrue(fileName + ": " + items, items.containsAll(Arrays.asList(labels)));
    }
}
