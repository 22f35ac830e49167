/*
 * Checks at workbench level that the editors plug-in's bundle is active, that opening a file gets
 * its tab registered with EcEditorMgr and its name reported through EcEditorsCallbacks, and that
 * opening an editor and the Search view logs no SWT failures. tearDown calls
 * IdeTestSupport.closeAll after each test.
 */
package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.editors.EcEditorMgr;
import com.raltetor.svassist.editors.EcEditorsCallbacks;
import com.raltetor.svassist.editors.EcEditorsPlugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWTException;
import org.eclipse.ui.IEditorReference;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;

/** The IDE starts with the plug-in active and its start-up joined. */
public class StartTest {

    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
    }

    @Test
    public void pluginIsActiveAndJoinedToTheWorkbench() throws Exception {
        assertNotNull(EcEditorsPlugin.getDefault());
        assertEquals(Bundle.ACTIVE, EcEditorsPlugin.getDefault().getBundle().getState());

        IFile file = IdeTestSupport.file("start.sv", "module start;\nendmodule\n");
        IdeTestSupport.open(file);
        // the part listener that the start-up class adds registers the editor's tab
        IEditorReference ref = IdeTestSupport.page().getEditorReferences()[0];
        // The id is polled instead of read once; the assertion fails only if it is still null
        // after 5000 ms.
        assertTrue(IdeTestSupport.waitUntil(() -> EcEditorMgr.getEditorReferenceId(ref) != null, 5000));
        // EcEditorsCallbacks forwards to EditorApiBridge
        assertEquals("start.sv", EcEditorsCallbacks.getActiveEditorFileName());
    }

    /** The workbench's images are SVG: its tabs vanish where they cannot be loaded. */
    @Test
    public void tabsOfAnEditorAndTheSearchViewLoadTheirImages() throws Exception {
        // A concurrent list lets the log listener add statuses while the test thread reads them.
        List<IStatus> imageErrors = new CopyOnWriteArrayList<IStatus>();
        ILogListener log = (status, plugin) -> {
            // Only statuses whose exception is an SWTException count; all other log entries are
            // ignored.
            if (status.getException() instanceof SWTException) {
                imageErrors.add(status);
            }
        };
        Platform.addLogListener(log);
        try {
            IdeTestSupport.open(IdeTestSupport.file("images.sv", "module images;\nendmodule\n"));
            IdeTestSupport.page().showView(NewSearchUI.SEARCH_VIEW_ID);
            // Runs pending UI events so that image loading, and any error it logs, happen before
            // the listener is removed.
            IdeTestSupport.processEvents();
        } finally {
            // These steps run in finally, so the platform-wide listener is removed and the view
            // hidden even when opening fails.
            Platform.removeLogListener(log);
            IdeTestSupport.page().hideView(IdeTestSupport.page().findView(NewSearchUI.SEARCH_VIEW_ID));
        }
        // The list's text is the failure message, so a failure shows which statuses were logged.
        assertTrue(imageErrors.toString(), imageErrors.isEmpty());
    }
}
