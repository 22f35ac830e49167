package com.raltetor.svassist.base.text;

/**
 * Options of the build of the editors.
 */
public class BuildOptions {

	/** Opaque flag, not set on the normal path. */
	public static boolean enabled = false;
}
