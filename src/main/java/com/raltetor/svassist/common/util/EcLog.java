package com.raltetor.svassist.common.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

/**
 * Writes messages and exceptions to the log of the plug-in.
 */
public class EcLog {

	/**
	 * Logs an exception as an error.
	 * 
	 * @param e
	 */
	public static void exception(Throwable e) {
		ILog.of(EcLog.class).error(e.getMessage(), e);
	}

	/**
	 * Logs an error message.
	 * 
	 * @param message
	 */
	public static void error(String message) {
		ILog.of(EcLog.class).error(message);
	}

	/**
	 * Logs a message when the platform runs in debug mode.
	 * 
	 * @param message
	 */
	public static void debug(String message) {
		if (Platform.inDebugMode()) {
			ILog.of(EcLog.class).info(message);
		}
	}
}
