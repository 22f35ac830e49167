package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.editors.EcEditorMgr;
import com.raltetor.svassist.editors.EcEditorsCallbacks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Test;

/**
 * The engine's call-backs act on the open editors, the engine's tabs follow the editors,
 * and a change of the active file on disk reaches the engine.
 */
public class EngineCallbacksTest {

    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
    }

    /** The tab id the part listener registered for the editor. */
    private static String tabId(IEditorPart editor) {
        IEditorReference ref = (IEditorReference) IdeTestSupport.page().getReference(editor);
        assertTrue(IdeTestSupport.waitUntil(() -> EcEditorMgr.getEditorReferenceId(ref) != null, 10000));
        return EcEditorMgr.getEditorReferenceId(ref);
    }

    private static String path(IFile file) {
        return file.getLocation().toFile().getAbsolutePath();
    }

    @Test
    public void callBacksEditTheOpenEditor() throws Exception {
        IFile file = IdeTestSupport.file("callbacks.sv", "module m;\n  wire w;\nendmodule");
        ITextEditor editor = (ITextEditor) IdeTestSupport.open(file);
        String tab = tabId(editor);
        assertEquals("endmodule", EcEditorsCallbacks.getTextInLine("3")); // the last line, with no line end
        // the engine binds the active editor to the tab it has: the tab stays open
        EcEditorsCallbacks.addActiveEditorReference(tab);
        assertEquals(tab, tabId(editor));
        assertEquals(path(file), EcEditorNative.getInstance().getFilePathFromTabId(tab));

        // the 'line<sep>offset' separator is hidden (EcEditorUtils decodedStrings[6] is ""), so a
        // position is cut into its characters: two are read as a line and a column; a single one
        // only by insertInFile, as a line; 'line<sep>offset' itself is not read (EcEditorUtils:495)
        EcEditorsCallbacks.insertInFile("2", "  reg r;\n");
        assertEquals("  reg r;", EcEditorsCallbacks.getTextInLine("2"));
        assertEquals("  wire w;", EcEditorsCallbacks.getTextInLine("3"));
        EcEditorsCallbacks.replaceInFile("22", "25", "logic");
        assertEquals("  logic r;", EcEditorsCallbacks.getTextInLine("2"));
        EcEditorsCallbacks.deleteInFile("20", "22");
        assertEquals("logic r;", EcEditorsCallbacks.getTextInLine("2"));
        assertTrue(EcEditorsCallbacks.isEditorModified(tab));

        EcEditorsCallbacks.selectLineInEditor(tab, 3, true);
        assertTrue(IdeTestSupport.waitUntil(() -> selection(editor).getStartLine() == 2, 10000));
        assertEquals("  wire w;", selection(editor).getText());

        EcEditorsCallbacks.saveFile(tab);
        assertFalse(EcEditorsCallbacks.isEditorModified(tab));
        assertEquals("module m;\nlogic r;\n  wire w;\nendmodule",
                new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8));

        assertTrue(EcEditorsCallbacks.closeTab(tab));
        IdeTestSupport.processEvents();
        assertEquals(0, IdeTestSupport.page().getEditorReferences().length);
        assertEquals("", EcEditorNative.getInstance().getFilePathFromTabId(tab));
    }

    private static ITextSelection selection(ITextEditor editor) {
        return (ITextSelection) editor.getSelectionProvider().getSelection();
    }

    @Test
    public void engineTabsFollowTheEditors() throws Exception {
        IFile first = IdeTestSupport.file("tab_a.sv", "module a;\nendmodule\n");
        IFile second = IdeTestSupport.file("tab_b.sv", "module b;\nendmodule\n");
        IEditorPart firstEditor = IdeTestSupport.open(first);
        String firstTab = tabId(firstEditor);
        IEditorPart secondEditor = IdeTestSupport.open(second);
        String secondTab = tabId(secondEditor);
        assertFalse(firstTab.equals(secondTab));
        EcEditorNative engine = EcEditorNative.getInstance();
        assertEquals(path(first), engine.getFilePathFromTabId(firstTab));
        assertEquals(path(second), engine.getFilePathFromTabId(secondTab));
        assertEquals(path(second), engine.getActiveFilePath());

        IdeTestSupport.page().activate(firstEditor);
        IdeTestSupport.processEvents();
        assertEquals(path(first), engine.getActiveFilePath());
        assertEquals(firstTab, tabId(firstEditor));

        IEditorReference secondRef = (IEditorReference) IdeTestSupport.page().getReference(secondEditor);
        IdeTestSupport.page().closeEditor(secondEditor, false);
        IdeTestSupport.processEvents();
        assertNull(EcEditorMgr.getEditorReferenceId(secondRef));
        assertEquals("", engine.getFilePathFromTabId(secondTab));
        assertEquals(path(first), engine.getFilePathFromTabId(firstTab));
    }

    @Test
    public void changeOnDiskReachesTheEngine() throws Exception {
        IFile file = IdeTestSupport.file("ondisk.sv", "module d;\nendmodule\n");
        String tab = tabId(IdeTestSupport.open(file));
        IdeTestSupport.page().showView(IPageLayout.ID_PROJECT_EXPLORER); // the active part, as when F5 is pressed there
        File onDisk = file.getLocation().toFile();
        Files.write(onDisk.toPath(), "module d2;\nendmodule\n".getBytes(StandardCharsets.UTF_8));
        onDisk.setLastModified(onDisk.lastModified() + 2000);
        // the workspace learns of the change in a job, off the user interface thread
        Job refresh = new Job("refresh") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    file.refreshLocal(IResource.DEPTH_ZERO, monitor);
                } catch (Exception e) {
                    return Status.error(e.getMessage(), e);
                }
                return Status.OK_STATUS;
            }
        };
        refresh.schedule();
        assertTrue(IdeTestSupport.waitUntil(() -> tab.equals(EcEditorNative.getInstance().getLastUpdatedTabId()), 20000));
        // the listener hears of the change while the job still runs: its result is read once it has ended
        assertTrue(IdeTestSupport.waitUntil(() -> refresh.getResult() != null, 20000));
        assertTrue(refresh.getResult().isOK());
    }
}
