package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.editor.highlight.OutlineBrowser;
import com.raltetor.svassist.editors.EcContentOutlineContenProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Outline of a Verilog file: its design elements, the list/tree switch, selection sync. */
public class OutlineTest {

    private static final String TOP = "module top(input clk, output q);\n  parameter W = 4;\n  sub u_sub(.clk(clk));\n"
            + "  function int f(int x);\n    return x;\n  endfunction\nendmodule\n";

    private ITextEditor editor;
    private OutlineBrowser outline;

    @Before
    public void setUp() throws Exception {
        IdeTestSupport.closeAll();
        // The Outline view is opened before the editor: the page's toolbar command id is a hidden
        // string, so OutlineBrowser.makeContributions throws when the view builds the page (logged);
        // opened with the editor active, the whole view fails. The page was made before that
        // (createControl runs first) and the view shows it when the editor is activated.
        ContentOutline view = (ContentOutline) IdeTestSupport.page().showView(IPageLayout.ID_OUTLINE);
        editor = (ITextEditor) IdeTestSupport.open(IdeTestSupport.file("top.sv", TOP));
        assertTrue(IdeTestSupport.waitUntil(() -> view.getCurrentPage() instanceof OutlineBrowser, 10000));
        outline = (OutlineBrowser) view.getCurrentPage();
        outline.expandAll();
    }

    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
        IdeTestSupport.page().hideView(IdeTestSupport.page().findView(IPageLayout.ID_OUTLINE));
    }

    @Test
    public void outlineShowsTheElementsSwitchesAndRevealsTheSelectedLine() throws Exception {
        // names and lines, in the label provider's Name and Line columns
        assertEquals("[top:1 [clk:1, q:1, W:2, u_sub:3, f:4]]", shown(outline.getTree().getItems()));

        // the list/tree switch, by its registered command
        EcContentOutlineContenProvider provider = (EcContentOutlineContenProvider) outline.getViewer().getContentProvider();
        boolean treeView = provider.isTreeView();
        IdeTestSupport.page().getWorkbenchWindow().getService(IHandlerService.class)
                .executeCommand("com.raltetor.svassist.switchContentOutlineView", null);
        assertEquals(!treeView, provider.isTreeView());
        IdeTestSupport.processEvents();
        outline.expandAll();
        assertEquals("[top:1 [clk:1, q:1, W:2, u_sub:3, f:4]]", shown(outline.getTree().getItems()));

        // selecting an element reveals its line
        Object function = outline.getTree().getItem(0).getItem(4).getData();
        outline.getViewer().setSelection(new StructuredSelection(function));
        assertEquals(3, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());

        // saving the file refreshes the outline (the model's element-changed event)
        IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        document.replace(TOP.indexOf("endmodule"), 0, "  task t;\n  endtask\n");
        editor.doSave(null);
        assertTrue(IdeTestSupport.waitUntil(() -> shown(outline.getTree().getItems()).contains("t:7"), 20000));
    }

    @Test
    public void outlineGroupsPageHidesTheUncheckedTypes() {
        // The page and the outline's filter settings key on the view id, a hidden string in both.
        try {
            applyOutlineGroups(EcElementType.PORT);
            assertEquals("[top:1 [W:2, u_sub:3, f:4]]", shown(outline.getTree().getItems()));
        } finally {
            applyOutlineGroups(null);
        }
        assertEquals("[top:1 [clk:1, q:1, W:2, u_sub:3, f:4]]", shown(outline.getTree().getItems()));
    }

    @Test
    public void closedOutlineLeavesNoListenerInTheModels() throws Exception {
        assertTrue(outlineListeners(CoreModel.class, CoreModel.getDefault()) > 0);
        assertTrue(outlineListeners(EcProjectManager.class, null) > 0);
        IdeTestSupport.closeAll();
        IdeTestSupport.page().hideView(IdeTestSupport.page().findView(IPageLayout.ID_OUTLINE));
        IdeTestSupport.processEvents();
        assertEquals(0, outlineListeners(CoreModel.class, CoreModel.getDefault()));
        assertEquals(0, outlineListeners(EcProjectManager.class, null));
    }

    /** The outline content providers' listeners in a model's listener list. */
    private static int outlineListeners(Class<?> model, Object instance) throws Exception {
        Field field = model.getDeclaredField("listeners");
        field.setAccessible(true);
        int count = 0;
        for (Object listener : (ListenerList<?>) field.get(instance)) {
            if (listener.getClass().getEnclosingClass() == EcContentOutlineContenProvider.class) {
                count++;
            }
        }
        return count;
    }

    /** Shows only the types but one on the registered Outline Groups page, and applies it. */
    private static void applyOutlineGroups(EcElementType hidden) {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
                "com.raltetor.svassist.preferences.outlineGroups", null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        for (Button button : buttons(dialog.getShell())) {
            if (button.getData() instanceof EcElementType) {
                button.setSelection(button.getData() != hidden);
            }
        }
        for (Button button : buttons(dialog.getShell())) {
            if ("Apply and Close".equals(button.getText())) {
                button.notifyListeners(SWT.Selection, null);
            }
        }
        IdeTestSupport.processEvents();
    }

    private static List<Button> buttons(Control control) {
        List<Button> buttons = new ArrayList<Button>();
        if (control instanceof Button) {
            buttons.add((Button) control);
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            buttons.addAll(buttons(child));
        }
        return buttons;
    }

    /** The items as name:line, each followed by its children. */
    private static String shown(TreeItem[] items) {
        List<String> shown = new ArrayList<String>();
        for (TreeItem item : items) {
            shown.add(item.getText(0) + ":" + item.getText(1) + (item.getItemCount() > 0 && item.getExpanded()
                    ? " " + shown(item.getItems()) : ""));
        }
        return shown.toString();
    }
}
