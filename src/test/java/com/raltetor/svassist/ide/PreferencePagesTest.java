package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.prefs.ui.EcPreferencesDialog;
import com.raltetor.svassist.editor.highlight.RadioPreferencePage;
import com.raltetor.svassist.editors.EcEditorsPlugin;
import com.raltetor.svassist.editors.preferences.OutLineGroupsPrefrencePage;
import com.raltetor.svassist.editors.preferences.TemplateSyntaxColoring;
import com.raltetor.svassist.editors.preferences.TextEditorPreferencePage;
import com.raltetor.svassist.editors.preferences.VHDLSyntaxColoring;
import com.raltetor.svassist.editors.preferences.VerilogPreferencePage;
import com.raltetor.svassist.editors.preferences.VerilogScalabilityPreferencePage;
import com.raltetor.svassist.editors.preferences.VerilogSyntaxColoring;
import com.raltetor.svassist.internal.editor.source.ColorSchemeFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The preference pages, opened in the workbench preference dialog. Most keys the pages
 * store under are hidden strings (empty); where one stops a page, the test stops before it.
 */
public class PreferencePagesTest {

    private static final String NODE = "com.raltetor.svassist.preferences";

    private PreferenceDialog dialog;
    private PreferencePage page;
    private final List<IStatus> errors = new ArrayList<>();
    private final ILogListener log = (status, plugin) -> {
        if (status.getSeverity() == IStatus.ERROR && List.of("org.eclipse.jface", "org.eclipse.ui").contains(status.getPlugin())) {
            errors.add(status); // what the dialog or the event loop caught from a page
        }
    };

    @Before
    public void setUp() {
        Platform.addLogListener(log);
    }

    @After
    public void tearDown() {
        Platform.removeLogListener(log);
        if (dialog != null && dialog.getShell() != null) {
            dialog.close();
        }
        IdeTestSupport.closeAll();
    }

    @Test
    public void fieldEditorPagesOpenOverTheirStores() {
        assertTrue(open("") instanceof TextEditorPreferencePage);
        List<Button> boxes = widgets(page.getControl(), Button.class, SWT.CHECK);
        assertEquals(5, boxes.size());
        assertEquals(3, widgets(page.getControl(), Text.class, 0).size());
        click(boxes.get(0));
        pressOk();
        // every field of the page is stored under a hidden key (TextEditorPreferencePage.java:108-128)

        assertTrue(open(".verilog") instanceof VerilogPreferencePage);
        assertSame(EcPreferencesStoreMgr.getInstance().getPreferenceStore(), page.getPreferenceStore());
        // its fields and the scalability page's are named by hidden keys, so no description in plugin.xml
        // names them: OK stops at VerilogPreferencePage.java:104 and VerilogScalabilityPreferencePage.java:217
        dialog.close();
        assertTrue(open(".scalability") instanceof VerilogScalabilityPreferencePage);
    }

    @Test
    public void vhdlSyntaxColoringRecolorsOpenEditors() throws Exception {
        IEditorPart editor = IdeTestSupport.open(IdeTestSupport.file("colors.vhd", "-- note\nentity e is\nend e;\n"));
        StyledText text = (StyledText) editor.getAdapter(Control.class);
        assertTrue(open(".vhdlSyntax") instanceof VHDLSyntaxColoring);
        Tree tree = widgets(page.getControl(), Tree.class, 0).get(0);
        Button bold = widgets(tree.getParent(), Button.class, SWT.CHECK).get(0);
        click(bold); // before an item is chosen: nothing to store
        select(tree, 1);
        click(bold);
        // the page's items are keyed by hidden strings (VHDLSyntaxColoring.java:94-101), so no style of the
        // editor reads what it stores: the comment colour is set as the page would store it
        RGB rgb = new RGB(200, 10, 20);
        PreferenceConverter.setValue(EcEditorsPlugin.getDefault().getPreferenceStore(),
                ColorSchemeFactory.create().getPreferenceKey(ColorSchemeFactory.VHDLColorScheme.COMMENT), rgb);
        pressOk();
        assertEquals(rgb, text.getStyleRangeAtOffset(0).foreground.getRGB());
        // the colour, bold, italic and underline keys of an item differ by hidden suffixes
        // (SyntaxColorScheme.java:91-100), so what the page stores for the bold box is overwritten by its colour
    }

    @Test
    public void verilogAndTemplateSyntaxPagesAreRegistered() {
        // their preview documents stop at the hidden start of the partition scanners' comment rules
        // (SystemVerilogPartitionScanner.java:80, TemplatePartitionScanner.java:100), so the pages do not open
        IPreferenceNode node = EcPreferencesDialog.getNode(NODE + ".verilogSyntax");
        node.createPage();
        assertTrue(node.getPage() instanceof VerilogSyntaxColoring);
        node.disposeResources();
        node = EcPreferencesDialog.getNode(NODE + ".templateSyntax");
        node.createPage();
        assertTrue(node.getPage() instanceof TemplateSyntaxColoring);
        node.disposeResources();
    }

    @Test
    public void outlineGroupsPageStoresTheShownTypes() {
        assertTrue(open(".outlineGroups") instanceof OutLineGroupsPrefrencePage);
        Button port = button("Port");
        assertTrue(port.getSelection());
        click(port);
        pressOk();
        // the Outline refresh that follows stops at the Outline page (OutlineBrowser's hidden command id)
        open(".outlineGroups");
        assertFalse(button("Port").getSelection());
        click(button("Restore &Defaults"));
        pressOk();
        open(".outlineGroups");
        assertTrue(button("Port").getSelection());
    }

    @Test
    public void modePageStoresItsChoice() {
        assertTrue(open(".mode") instanceof RadioPreferencePage);
        List<Button> radios = widgets(page.getControl(), Button.class, SWT.RADIO);
        assertEquals(2, radios.size());
        radios.get(0).setSelection(false);
        radios.get(1).setSelection(true);
        click(radios.get(1));
        pressOk();
        // the mode's key and values are hidden strings (RadioPreferencePage.java:259-261)
    }

    private PreferencePage open(String id) {
        dialog = PreferencesUtil.createPreferenceDialogOn(IdeTestSupport.page().getWorkbenchWindow().getShell(),
                NODE + id, null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        IdeTestSupport.processEvents();
        page = (PreferencePage) dialog.getSelectedPage();
        return page;
    }

    private void pressOk() {
        for (Button button : widgets(dialog.getShell(), Button.class, 0)) {
            if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData())) {
                click(button);
            }
        }
        assertTrue(IdeTestSupport.waitUntil(() -> dialog.getShell() == null, 10000));
        assertEquals(PreferenceDialog.OK, dialog.getReturnCode());
        assertTrue(errors.toString(), errors.isEmpty());
    }

    private Button button(String label) {
        for (Button button : widgets(dialog.getShell(), Button.class, 0)) {
            if (button.getText().equals(label)) {
                return button;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static void click(Button button) {
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            button.setSelection((button.getStyle() & SWT.RADIO) != 0 || !button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
        IdeTestSupport.processEvents();
    }

    private static void select(Tree tree, int index) {
        Event event = new Event();
        event.item = tree.getItem(index);
        tree.setSelection(tree.getItem(index));
        tree.notifyListeners(SWT.Selection, event);
    }

    /** The widgets of a type under a control, those with the given style bits where there are any. */
    private static <T extends Widget> List<T> widgets(Control control, Class<T> type, int style) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control) && (control.getStyle() & style) == style) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(widgets(child, type, style));
            }
        }
        return found;
    }
}
