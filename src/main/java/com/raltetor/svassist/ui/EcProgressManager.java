package com.raltetor.svassist.ui;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Keeps the progress monitor of the running command, which the progress
 * call-backs of the engine report to.
 */
public class EcProgressManager {
	private static IProgressMonitor monitor;

	/**
	 * @return the monitor of the running command, or null when none runs
	 */
	public static IProgressMonitor getMonitor() {
		return monitor;
	}

	public static void setMonitor(IProgressMonitor monitor) {
		EcProgressManager.monitor = monitor;
	}
}
