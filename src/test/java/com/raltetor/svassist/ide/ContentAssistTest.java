package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;

import com.raltetor.svassist.editors.EcEditorsCallbacks;
import com.raltetor.svassist.editors.vlog.SVEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.junit.After;
import org.junit.Test;

/** Content assist and info tips in the SystemVerilog editor. */
public class ContentAssistTest {

    private static final String TEXT = "module counter(input clk, output [3:0] count);\n"
            + "  assign count = 4'd0;\nendmodule\n// cou";

    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
    }

    /**
     * Ctrl+Space and the Info Tips command propose the declarations of the file that start with
     * the word before the caret, and the engine gets them as rows through getAutoCompleteList.
     * The keywords of the keyword file are not among them: its name is hidden
     * (SyntaxColorPreferences.java:40, read at SyntaxColorScheme.java:200).
     */
    @Test
    public void proposesTheDeclarationsForThePrefix() throws Exception {
        SVEditor editor = (SVEditor) IdeTestSupport.open(IdeTestSupport.file("assist.sv", TEXT));
        editor.selectAndReveal(TEXT.length(), 0);

        execute(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
        assertEquals(Arrays.asList("counter", "count"), closePopup());

        execute("com.raltetor.svassist.openInfoTips");
        assertEquals(Arrays.asList("counter - module", "count - port"), closePopup());
        // the command switches the info tips off again
        execute(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
        assertEquals(Arrays.asList("counter", "count"), closePopup());

        String[][] rows = EcEditorsCallbacks.getAutoCompleteList();
        assertEquals("[[counter, module], [count, port]]", Arrays.deepToString(rows));
    }

    private static void execute(String commandId) throws Exception {
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
        IdeTestSupport.processEvents();
    }

    /** The texts of the proposal popup, which is then closed. */
    private static List<String> closePopup() {
        List<String> items = new ArrayList<String>();
        IdeTestSupport.waitUntil(() -> popup() != null, 10000);
        Shell popup = popup();
        if (popup != null) {
            for (TableItem item : ((Table) popup.getChildren()[0]).getItems()) {
                items.add(item.getText());
            }
            popup.close();
            IdeTestSupport.processEvents();
        }
        return items;
    }

    private static Shell popup() {
        for (Shell shell : Display.getCurrent().getShells()) {
            Control[] children = shell.getChildren();
            if (shell.isVisible() && children.length > 0 && children[0] instanceof Table) {
                return shell;
            }
        }
        return null;
    }
}
