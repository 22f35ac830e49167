/*
 * Tests Find References. setUp creates sbq.sv and a notes.txt and opens top.sv. One test starts
 * the search with the command and the caret in a word; the other calls the engine call-back with
 * the editor's tab id and a position. shownLines then polls the Search view until it shows the
 * finished VerilogSearchResult for the word and returns its table rows. The expected rows show
 * whole-word matching, sorting by path then line, one row per matching line, and no row for the
 * non-HDL file.
 */
package com.raltetor.svassist.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.editors.EcEditorMgr;
import com.raltetor.svassist.editors.EcEditorsCallbacks;
import com.raltetor.svassist.ui.editors.VerilogSearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Find References of the word under the caret, listed in the Search view by file and line. */
public class FindReferencesTest {

    private static final String TOP = "module top(input rfc);\n  sbq u_sbq(.rfc(rfc));\n  sbq_x u_x();\nendmodule\n";

    private IEditorPart editor;

    @Before
    public void setUp() throws Exception {
        IdeTestSupport.file("sbq.sv", "module sbq(input rfc);\nendmodule\n");
        // Holds both searched words, yet no expected row names it.
        IdeTestSupport.file("notes.txt", "sbq rfc\n"); // no HDL file: not searched
        editor = IdeTestSupport.open(IdeTestSupport.file("top.sv", TOP));
    }

    @After
    public void tearDown() {
        IdeTestSupport.closeAll();
    }

    @Test
    public void commandListsTheReferencesOfTheWordUnderTheCaret() throws Exception {
        ((ITextEditor) editor).selectAndReveal(TOP.indexOf("sbq u_sbq") + 1, 0);
        // Lets the caret move be processed before the command reads the word under it.
        IdeTestSupport.processEvents();
        IdeTestSupport.page().getWorkbenchWindow().getService(IHandlerService.class)
                .executeCommand("com.raltetor.svassist.findReferences", null);
        // the whole word only: not sbq_x
        assertEquals(Arrays.asList("/hdl/sbq.sv:1: module sbq(input rfc);", "/hdl/top.sv:2: sbq u_sbq(.rfc(rfc));"),
                shownLines("sbq", 2));
    }

    @Test
    public void engineCallBackPlacesTheCaretAndFindsTheReferences() throws Exception {
        // top.sv, opened in setUp, is the only open editor.
        IEditorReference ref = IdeTestSupport.page().getEditorReferences()[0];
        // The call-back addresses the editor by its tab id, so the test waits up to 10 s for the
        // id to be registered.
        assertTrue(IdeTestSupport.waitUntil(() -> EcEditorMgr.getEditorReferenceId(ref) != null, 10000));
        // Expects 4 rfc matches: one in sbq.sv and three in top.sv, shown on 3 rows.
        EcEditorsCallbacks.findReferencesCommand(EcEditorMgr.getEditorReferenceId(ref), "2", "14"); // in the 2nd rfc
        // one line per line of matches, however many matches it holds
        assertEquals(Arrays.asList("/hdl/sbq.sv:1: module sbq(input rfc);", "/hdl/top.sv:1: module top(input rfc);",
                "/hdl/top.sv:2: sbq u_sbq(.rfc(rfc));"), shownLines("rfc", 4));
    }

    /** Waits until the Search view shows the finished search of the word, and returns its lines. */
    private static List<String> shownLines(String word, int matches) {
        List<String> lines = new ArrayList<String>();
        // Polls for up to 20 s; the returned boolean is ignored, so on timeout the rows of the
        // last poll reach the caller's assertEquals.
        IdeTestSupport.waitUntil(() -> {
            // The Search view may not be open yet on early polls.
            ISearchResultPage page = NewSearchUI.getSearchResultView() == null ? null
                    : NewSearchUI.getSearchResultView().getActivePage();
            if (!(page instanceof AbstractTextSearchViewPage)) {
                return false;
            }
            Object result = ((AbstractTextSearchViewPage) page).getInput();
            // The active page may still show an earlier search's result, which is skipped.
            if (!(result instanceof VerilogSearchResult)) {
                return false;
            }
            VerilogSearchResult found = (VerilogSearchResult) result;
            // Cleared on each poll, so the list holds only the rows of the latest poll.
            lines.clear();
            for (TableItem item : table(page.getControl()).getItems()) {
                lines.add(item.getText());
            }
            // All four conditions must hold: the label quotes the word, the query has finished,
            // the match count is as expected, and the table shows one row per element.
            return found.getQuery().getLabel().contains("'" + word + "'") && !NewSearchUI.isQueryRunning(found.getQuery())
                    && found.getMatchCount() == matches
                    && lines.size() == found.getElements().length; // the page shows them after the search
        }, 20000);
        return lines;
    }

    /** The table of the page's viewer (not that of its busy label, which the page hides). */
    private static Table table(Control control) {
        // Requiring visibility skips the page's hidden busy label and finds the viewer's table.
        if (control instanceof Table && control.getVisible()) {
            return (Table) control;
        }
        // Searches children depth-first and returns the first visible table found.
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            Table table = table(child);
            if (table != null) {
                return table;
            }
        }
        return null;
    }
}
