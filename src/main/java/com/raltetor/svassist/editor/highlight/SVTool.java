package com.raltetor.svassist.editor.highlight;

/**
 * Holds the current tool of the SV editors.
 */
public class SVTool {

	private static String current;

	public static void setCurrent(String current) {
		SVTool.current = current;
	}

	public static String getCurrent() {
		return current;
	}
}
