package com.raltetor.svassist.base.text;

/**
 * Options of the build of the editors.
 */
public class BuildOptions {

	/** A flag of the build options; nothing in this plug-in sets it. */
	public static boolean enabled = false;
}
