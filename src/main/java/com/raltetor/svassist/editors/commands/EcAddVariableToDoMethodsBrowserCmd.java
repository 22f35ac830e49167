/*
 * Runs the template insertion from a browser selection. After promptAndSave confirms that an SV
 * editor is active and saved, it takes the single selected IEcElement and hands that element's
 * reference tree node to insertTemplates. Any other selection, or a zero node, ends the command
 * with no change.
 */
package com.raltetor.svassist.editors.commands;

import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class EcAddVariableToDoMethodsBrowserCmd extends
                                               EcAddVariableToDoMethodsCmd {

    @Override
    protected Object baseExecute(ExecutionEvent event,
                                 IProgressMonitor monitor)
                                                          throws ExecutionException {
        // save the active editor first:
        if (!promptAndSave()) return null;
        
        IStructuredSelection selection = EcEclipseUiUtils.getSelection();
        // Only exactly one selected element is acted on; an empty or multiple selection returns
        // quietly.
        if (selection.size() != 1) return null;
        Object selectedNode = selection.getFirstElement();
        if (!(selectedNode instanceof IEcElement)) return null;
        
        long refTreeNode = ((IEcElement) selectedNode).getRefTreeNode();
        // A zero node means the element has no tree reference, so there is nothing to insert.
        if (refTreeNode == 0) return null;
        
        insertTemplates(refTreeNode);

        return null;
    }
}
