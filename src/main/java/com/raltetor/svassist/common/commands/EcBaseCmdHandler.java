package com.raltetor.svassist.common.commands;

import com.raltetor.svassist.ui.EcProgressManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Base of the command handlers: runs the command with the progress monitor of
 * the active part's status line, which the engine's progress call-backs report
 * to while the command runs.
 */
public abstract class EcBaseCmdHandler extends AbstractHandler {

	/**
	 * Runs the command.
	 * 
	 * @param event
	 * @param monitor
	 *            progress monitor of the command
	 * @return the result of the execution
	 * @throws ExecutionException
	 */
	protected abstract Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException;

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProgressMonitor monitor = getStatusLineMonitor(HandlerUtil.getActivePart(event));
		EcProgressManager.setMonitor(monitor);
		try {
			return baseExecute(event, monitor);
		} finally {
			EcProgressManager.setMonitor(null);
		}
	}

	/**
	 * @param part
	 * @return the progress monitor of the part's status line, or a null
	 *         monitor when the part has none
	 */
	private static IProgressMonitor getStatusLineMonitor(IWorkbenchPart part) {
		IActionBars actionBars = null;
		if (part instanceof IEditorPart) {
			actionBars = ((IEditorPart) part).getEditorSite().getActionBars();
		} else if (part instanceof IViewPart) {
			actionBars = ((IViewPart) part).getViewSite().getActionBars();
		}
		if (actionBars == null) {
			return new NullProgressMonitor();
		}
		return actionBars.getStatusLineManager().getProgressMonitor();
	}
}
