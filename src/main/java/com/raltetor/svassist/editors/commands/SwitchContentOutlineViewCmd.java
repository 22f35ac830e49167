/*
 * Command handler that passes control straight to EcEclipseUiUtils.switchContentOutlineView and
 * returns null, reading nothing from the event or monitor.
 */
package com.raltetor.svassist.editors.commands;

import com.raltetor.svassist.common.commands.EcBaseCmdHandler;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class SwitchContentOutlineViewCmd extends EcBaseCmdHandler {
    
    @Override
    public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws org.eclipse.core.commands.ExecutionException {
        EcEclipseUiUtils.switchContentOutlineView();
        return null;
    }

}
