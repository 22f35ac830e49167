package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.editors.vlog.SVEditor;

import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Test;

/** Add Variable to do-methods, from the editor and from a browser selection. */
public class AddVariableTest {

    private static final String TEXT = "class packet;\n  int addr;\n  int data;\n\n"
            + "  function void do_copy(packet rhs);\n    packet rhs_;\n    $cast(rhs_, rhs);\n"
            + "    addr = rhs_.addr;\n  endfunction\nendclass\n";

    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
    }

    /**
     * Both commands ask before they save a dirty editor, and save it on Yes only; the editor
     * command takes the element under the caret.
     */
    @Test
    public void savesAfterAskingAndTakesTheElementUnderTheCaret() throws Exception {
        IFile file = IdeTestSupport.file("packet.sv", TEXT);
        SVEditor editor = (SVEditor) IdeTestSupport.open(file);
        IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        document.replace(0, 0, "\n");
        editor.selectAndReveal(1 + TEXT.indexOf("data") + 2, 0);

        boolean[] asked = answer(IDialogConstants.NO_LABEL);
        execute("com.raltetor.svassist.addVariableToDoMethodsFromBrowser");
        assertTrue(asked[0]);
        assertTrue(editor.isDirty());

        asked = answer(IDialogConstants.YES_LABEL);
        execute("com.raltetor.svassist.addVariableToDoMethods");
        assertTrue(asked[0]);
        assertFalse(editor.isDirty());
        assertEquals("\n" + TEXT, new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8));

        // the element under the caret, found at the caret's display location as the command does
        StyledText text = editor.getViewer().getTextWidget();
        Point caret = text.toDisplay(text.getLocationAtOffset(editor.getCaretOffset()));
        IEcElement element = EcEditorUtils.getElementAtLocation(editor, text, caret.x, caret.y);
        assertEquals("data", element.getName());
        // The commands take the variable's path from the Outline page, which fails: its toolbar command
        // id is hidden (OutlineBrowser.java:418-421). So the path is empty and the engine has no lines to
        // insert (EcAddVariableToDoMethodsCmd.java:103-110); past it the template translator's context
        // type ids and variable pattern are hidden (EcTemplateTranslator.java:34, 44, 62). The test stops here.
    }

    private static void execute(String commandId) throws Exception {
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
        IdeTestSupport.processEvents();
    }

    /** Presses the button of the question that the command is about to ask (within 20 s). */
    private static boolean[] answer(final String label) {
        final boolean[] asked = new boolean[1];
        final Display display = Display.getCurrent();
        final long end = System.currentTimeMillis() + 20000;
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    Button button = shell.getData() instanceof MessageDialog ? find(shell, label) : null;
                    if (button != null) {
                        asked[0] = true;
                        button.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                if (System.currentTimeMillis() < end) {
                    display.timerExec(100, this);
                }
            }
        });
        return asked;
    }

    private static Button find(Composite parent, String label) {
        for (Control control : parent.getChildren()) {
            if (control instanceof Button && label.equals(((Button) control).getText())) {
                return (Button) control;
            }
            Button found = control instanceof Composite ? find((Composite) control, label) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
