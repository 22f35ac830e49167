package com.raltetor.svassist.editors.findrefs;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/*
 * This class extends the AbstractHandler to provide the methods to initiate
 * the Find References command for Verilog files.
 * 
 */
public class VerilogFindReferencesHandler extends AbstractHandler {
  /**
   * Overridden execute to initialize QueryExecutor and call it.
   */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    VerilogQueryExecutor q = new VerilogQueryExecutor();
    q.init("");
    q.execute();
    int[] aIds = VerilogQueryExecutor.getCachedIds(); 
    try {
    if (aIds == null) {
      // No cached ids: report it.
      BaseSourceEditor.reportMissing(""); //$NON-NLS-1$
    }
    } catch (ExecutionException ex) {
      throw passThroughException(ex);
    }
    return null;
  }

  private static ExecutionException passThroughException(ExecutionException x) {
    return x;
  }
}
