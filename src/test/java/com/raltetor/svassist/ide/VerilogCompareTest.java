package com.raltetor.svassist.ide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.editors.EcMergeViewer;

import java.lang.reflect.Field;

import org.eclipse.compare.CompareViewerSwitchingPane;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.compare.internal.CompareAction;
import org.eclipse.compare.internal.MergeSourceViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.After;
import org.junit.Test;

/** Compare With > Each Other on two Verilog files shows EcMergeViewer. */
public class VerilogCompareTest {

    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
    }

    @Test
    public void comparingTwoVerilogFilesShowsTheMergeViewer() throws Exception {
        StructuredSelection selection = new StructuredSelection(new Object[] {
                IdeTestSupport.file("left.sv", "module m;\n  wire a;\nendmodule\n"),
                IdeTestSupport.file("right.sv", "module m;\n  wire b;\nendmodule\n") });
        // the "Compare With > Each Other" action of the resource menu
        CompareAction compare = new CompareAction();
        Action action = new Action() {
        };
        compare.setActivePart(action, IdeTestSupport.page().getActivePart());
        compare.selectionChanged(action, selection);
        compare.run(action);

        Viewer[] viewer = new Viewer[1];
        assertTrue(IdeTestSupport.waitUntil(() -> (viewer[0] = mergeViewer(shell())) != null, 20000));
        assertTrue(viewer[0] instanceof EcMergeViewer);
        // both sides are configured by the SV configuration, which gives them its content assistant
        for (String side : new String[] { "fLeft", "fRight" }) {
            Field field = TextMergeViewer.class.getDeclaredField(side);
            field.setAccessible(true);
            SourceViewer sourceViewer = ((MergeSourceViewer) field.get(viewer[0])).getSourceViewer();
            assertNotNull(sourceViewer.getContentAssistantFacade());
        }
        // the colouring stops at the partitions (SystemVerilogPartitionScanner's hidden rule starts)
        // and the title at EcMergeViewer's hidden title
    }

    private static Composite shell() {
        return IdeTestSupport.page().getWorkbenchWindow().getShell();
    }

    /** The viewer shown in the content pane of the compare editor. */
    private static Viewer mergeViewer(Control control) {
        if (control instanceof CompareViewerSwitchingPane && control.isVisible()) {
            return ((CompareViewerSwitchingPane) control).getViewer();
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Viewer viewer = mergeViewer(child);
                if (viewer != null) {
                    return viewer;
                }
            }
        }
        return null;
    }
}
