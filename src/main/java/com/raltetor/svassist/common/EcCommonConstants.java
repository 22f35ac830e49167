package com.raltetor.svassist.common;

/**
 * Constants shared by the tool's plug-ins.
 */
public class EcCommonConstants {

	/**
	 * How the projects are to be built again after a setting changed.
	 */
	public enum BuildType {
		/** Reload the projects from scratch. */
		FULL_RELOAD
	}
}
