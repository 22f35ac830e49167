/*
 * Drives File > Save As against SV, text and C files. The saveAs helper sets a display timer that
 * waits for the Save As dialog, fills in its project, folder and name, and presses OK. It then
 * runs the workbench Save As command. assertSavedAs checks the new file on disk and in the
 * workspace, the active editor's input, and the path EcEditorNative gives for the editor's tab.
 * Each test leaves editors open, which tearDown closes.
 */
package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.editor.highlight.HighlightEditor;
import com.raltetor.svassist.editor.highlight.SaveAsEditor;
import com.raltetor.svassist.editors.EcEditorMgr;
import com.raltetor.svassist.editors.vlog.SVEditor;
import com.raltetor.svassist.internal.ui.dialogs.SaveAsDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/** Save As in the SV editor and in the text editor with Save As; the C source viewer. */
public class SaveAsTest {

    /**
     * closeAllEditors(false) closes without prompting, so an editor left dirty, as in the failed
     * save, does not stop the next test with a save prompt.
     */
    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
    }

    @Test
    public void svEditorSavesAsANewProjectFile() throws Exception {
        IFile old = IdeTestSupport.file("alu.sv", "module alu;\nendmodule\n");
        ITextEditor editor = (ITextEditor) IdeTestSupport.open(old);
        assertTrue(editor instanceof SVEditor);
        // The insert only changes the document, so the editor is dirty while alu.sv on disk still
        // holds the text written at 630.
        editor.getDocumentProvider().getDocument(editor.getEditorInput()).replace(0, 0, "// copy\n");
        assertSavedAs("alu_copy.sv", "// copy\nmodule alu;\nendmodule\n");
        // Save As writes only the new file, so the old one keeps its text without the added
        // comment line.
        assertEquals("module alu;\nendmodule\n", Files.readString(old.getLocation().toFile().toPath()));
    }

    @Test
    public void textEditorSavesAnExternalFileIntoTheProject() throws Exception {
        // The temp file lies outside the workspace, so the editor's input is a file store rather
        // than a workspace IFile.
        File external = File.createTempFile("notes", ".txt");
        Files.writeString(external.toPath(), "external notes\n");
        assertTrue(IDE.openEditorOnFileStore(IdeTestSupport.page(), EFS.getLocalFileSystem().getStore(external.toURI())) instanceof SaveAsEditor);
        assertSavedAs("notes.txt", "external notes\n"); // SaveAsEditor.performSaveAs, the branch of external inputs
    }

    @Test
    public void externalFileKeepsItsEditsWhenTheNewFileCannotBeWritten() throws Exception {
        File external = File.createTempFile("outside", ".sv");
        Files.writeString(external.toPath(), "module outside;\nendmodule\n");
        ITextEditor editor = (ITextEditor) IDE.openEditorOnFileStore(IdeTestSupport.page(), EFS.getLocalFileSystem().getStore(external.toURI()));
        editor.getDocumentProvider().getDocument(editor.getEditorInput()).replace(0, 0, "// edit\n");
        // The folder is a name under the temp directory that the test never creates, so the save
        // is expected not to write; the editor must stay active with its edit unsaved.
        saveAs(new File(external.getParentFile(), "no such folder").getPath(), "outside.sv");
        assertSame(editor, IdeTestSupport.page().getActiveEditor());
        assertTrue(editor.isDirty());
    }

    @Test
    public void cSourceViewerOpensCFilesWithTheirDisplayName() throws Exception {
        IEditorPart part = IdeTestSupport.open(IdeTestSupport.file("model.c", "int main(void) { return 0; }\n"));
        assertTrue(part instanceof HighlightEditor);
        assertEquals("model.c", part.getTitle());
    }

    /** File > Save As, the dialog answered with the test project, its directory and the name. */
    private static void assertSavedAs(String name, String text) throws Exception {
        IFile file = IdeTestSupport.project().getFile(name);
        // The location field gets the project's file-system directory, so the new file lands
        // inside the project.
        saveAs(file.getProject().getLocation().toOSString(), name);
        // the new file holds the text, the project lists it, the editor shows it under a tab of its path
        assertEquals(text, Files.readString(file.getLocation().toFile().toPath()));
        assertTrue(file.exists());
        IEditorPart editor = IdeTestSupport.page().getActiveEditor();
        // Adapting the input to IFile shows the editor now works on the new workspace file, not
        // the old input.
        assertEquals(file, editor.getEditorInput().getAdapter(IFile.class));
        String tabId = EcEditorMgr.getEditorReferenceId((IEditorReference) IdeTestSupport.page().getReference(editor));
        assertEquals(file.getLocation().toOSString(), EcEditorNative.getInstance().getFilePathFromTabId(tabId));
    }

    /** File > Save As, the dialog answered with the test project, the folder and the name. */
    private static void saveAs(String folder, String name) throws Exception {
        IProject project = IdeTestSupport.project();
        Display display = Display.getCurrent();
        // The command at 708 opens a modal dialog and runs its event loop on this thread, so the
        // dialog is answered from a timer set before the command. With 40 tries every 500 ms, it
        // waits about 20 seconds.
        display.timerExec(500, new Runnable() {
            int tries = 40;

            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof SaveAsDialog) {
                        // The list is filled depth first, and the indexes below assume the
                        // dialog's order: tree, editable location text, editable name text, OK
                        // button.
                        List<Control> controls = new ArrayList<Control>(); // tree, location, name, OK
                        find(shell, controls);
                        Tree tree = (Tree) controls.get(0);
                        for (TreeItem item : tree.getItems()) {
                            // Tree items are matched by their data, so the project item is
                            // selected whatever its label.
                            if (project.equals(item.getData())) {
                                tree.setSelection(item);
                            }
                        }
                        ((Text) controls.get(1)).setText(folder);
                        ((Text) controls.get(2)).setText(name);
                        // A Selection event on the OK button stands for the click, and the dialog
                        // closes with these values.
                        controls.get(3).notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                if (--tries > 0) {
                    display.timerExec(500, this);
                } else { // another dialog: close it, the test fails instead of waiting
                    // Only shells with a parent are closed, so the command returns and the test
                    // fails instead of waiting.
                    Arrays.stream(display.getShells()).filter(shell -> shell.getParent() != null).forEach(Shell::close);
                }
            }
        });
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.file.saveAs", null);
        // Runs what the save left queued before the caller checks the editor and files.
        IdeTestSupport.processEvents();
    }

    private static void find(Control control, List<Control> controls) {
        // && binds before ||, so only Text controls must be editable; any Tree, and the control
        // whose data is the OK id, are taken as they are.
        if (control instanceof Tree || control instanceof Text && (control.getStyle() & SWT.READ_ONLY) == 0
                || Integer.valueOf(IDialogConstants.OK_ID).equals(control.getData())) {
            controls.add(control);
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            find(child, controls);
        }
    }
}
