package com.raltetor.svassist.editor.highlight;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.editors.commands.EcSaveAsCmd;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.editors.text.TextEditor;

/**
 *  Default text editor with "SaveAs" enabled
 */
public class SaveAsEditor extends TextEditor
{
    /**
     * This will perform Save As operation
     */
    protected void performSaveAs(IProgressMonitor progressMonitor)
    {
        EcSaveAsCmd command = new EcSaveAsCmd();
        try
        {
            command.baseExecute(new ExecutionEvent(), progressMonitor);
        }
        catch (ExecutionException e)
        {
            EcLog.exception(e);
        }
    }

    /**
     * Returns whether "Save as" is allowed
     */
    public boolean isSaveAsAllowed()
    {
        return (true);
    }

}
