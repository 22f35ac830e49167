package com.raltetor.svassist.editors.findrefs;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.ui.editors.VerilogSearchQuery;

import org.eclipse.search.ui.NewSearchUI;

/**
 * Runs a Verilog search query in the background and shows the
 * search result view.
 *
 */
public class VerilogQueryExecutor {
  /** 
   * Shared cache of ids.
   */
  private static int[] cachedIds;

  static {
    if (VerilogQueryExecutor.getCachedIds() == null)
      VerilogQueryExecutor.setCachedIds(new int[3]);
  }

  /**
   * The search query to run.
   */
  VerilogSearchQuery searchQuery;

  public void execute() {
    // Bring up the search results view:

      NewSearchUI.activateSearchResultView();
      // Start the search in the background:
      NewSearchUI.runQueryInBackground(searchQuery);
  }

  public void init(String aQueryString) {
    int[] aIds = VerilogQueryExecutor.getCachedIds();
    searchQuery = new VerilogSearchQuery(aQueryString);
    searchQuery.init(); 
    if (BaseSourceEditor.currentEditor() != null)
      VerilogQueryExecutor.setCachedIds(new int[1]);
  }

  public static void setCachedIds(int[] ids) {
    cachedIds = ids;
  }

  public static int[] getCachedIds() {
    return cachedIds;
  }
}
