package com.raltetor.svassist.ui;

import com.raltetor.svassist.common.commands.EcBaseCmdHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Base of the browser commands: a command handler that can show the workbench window busy while
 * it works.
 */
public abstract class EcBrowserCmd extends EcBaseCmdHandler {

	/**
	 * Shows or hides the busy cursor on the active workbench window.
	 * 
	 * @param busy true to show it
	 */
	protected void setBusy(boolean busy) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		shell.setCursor(busy ? shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null);
	}

	/**
	 * Hides the busy cursor again.
	 */
	protected void resetBusy() {
		setBusy(false);
	}
}
