/*
 * Runs the template insertion from the caret in an SV editor. After promptAndSave, it converts the
 * caret offset to display coordinates, asks EcEditorUtils for the model element at that point and
 * passes the element's reference tree node to insertTemplates. A missing element or a zero node
 * ends the command without change.
 */
package com.raltetor.svassist.editors.commands;

import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.editors.vlog.SVEditor;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;

public class EcAddVariableToDoMethodsEditorCmd extends
                                               EcAddVariableToDoMethodsCmd {

    @Override
    protected Object baseExecute(ExecutionEvent event,
                                 IProgressMonitor monitor)
                                                          throws ExecutionException {
        // save the active editor first:

        if (!promptAndSave()) return null;
        
        IEditorPart activePart = EcEclipseUiUtils.getActiveEditor();
        if (activePart == null || !(activePart instanceof SVEditor)) return false;
        SVEditor editor = (SVEditor)activePart;

        int lineNo = editor.getCaretLine();
        int offset = editor.getCaretOffset();
        // getLocationAtOffset gives a point relative to the text widget, and toDisplay turns it
        // into display coordinates, which are passed to getElementAtLocation together with the
        // widget.
        Point caret = editor.getViewer().getTextWidget().toDisplay(editor.getViewer().getTextWidget().getLocationAtOffset(offset));
        
        IEcElement sel = EcEditorUtils.getElementAtLocation(editor, editor.getViewer().getTextWidget(),
                caret.x, caret.y);
        if (sel == null) return null;

        long refTreeNode = sel.getRefTreeNode();
        // A zero node means the element has no tree reference, so no templates are requested.
        if (refTreeNode == 0) return null;

        insertTemplates(refTreeNode);

        return null;
    }
}
