package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.editors.EcFileEditorInput;
import com.raltetor.svassist.editors.templates.EcTemplateEditor;

import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Test;

/** The template editor opens the template files and saves them, telling the engine. */
public class TemplateEditorTest {

    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
    }

    @Test
    public void templateFileOpensAndSaveReachesTheEngine() throws Exception {
        IFile file = IdeTestSupport.file("drop.tmpl", "# instance\n${name} ${type}();\n");
        EcTemplateEditor editor = (EcTemplateEditor) IdeTestSupport.open(file);
        assertTrue(editor.getEditorInput() instanceof EcFileEditorInput); // not persisted
        // partitions and colours stop at hidden strings: the partition scanner's first rule starts
        // with one (TemplatePartitionScanner.java:100) and the partitioning is one

        editor.getDocumentProvider().getDocument(editor.getEditorInput()).replace(0, 0, "# saved\n");
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.file.save", null);
        assertEquals("# saved\n# instance\n${name} ${type}();\n", Files.readString(file.getLocation().toFile().toPath()));
        assertEquals(file.getLocation().toOSString(), EcProjectNative.getInstance().getLastSavedFilePath());
    }
}
