package com.raltetor.svassist.ide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.editors.templates.SVTemplateUtil;
import com.raltetor.svassist.editors.vlog.SVEditor;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.junit.After;
import org.junit.Test;

/** Dropping a design element or an HDL file on the SystemVerilog editor. */
public class DropTemplateTest {

    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
    }

    /**
     * The editor takes local selections dropped on its text, and a drop at an offset asks the
     * engine for the statement of the dropped file.
     */
    @Test
    public void dropsAFileAtAnOffset() throws Exception {
        IFile adder = IdeTestSupport.file("adder.sv", "module adder(input a, input b, output s);\n"
                + "  assign s = a ^ b;\nendmodule\n");
        String text = "module top;\n  wire x, y, z;\n\nendmodule\n";
        SVEditor editor = (SVEditor) IdeTestSupport.open(IdeTestSupport.file("top.sv", text));

        DropTarget target = (DropTarget) editor.getViewer().getTextWidget().getData(DND.DROP_TARGET_KEY);
        assertTrue(Arrays.asList(target.getTransfer()).contains(LocalSelectionTransfer.getTransfer()));
        assertNotNull(editor.ecEditorInstantiationDropTarget);

        // the drag sources of the tool hand the drop on through SVTemplateUtil
        SVTemplateUtil.getInstance().dragStart();
        assertNotNull(SVTemplateUtil.getInstance().getTemplateDropStatements(new StructuredSelection(adder),
                text.indexOf("\n\n") + 1));
        SVTemplateUtil.getInstance().dragFinished();
        // The engine answers with the statement kind and the instance of adder, but
        // EcEditorTemplatesResolver.getTemplates compares the kind with hidden strings
        // (EcEditorTemplatesResolver.java:153, 168, 185, 200): no template is made and nothing is
        // inserted. Past it the template translator's context type ids and variable pattern are
        // hidden too (EcTemplateTranslator.java:34, 44, 62). The test stops here.
    }
}
