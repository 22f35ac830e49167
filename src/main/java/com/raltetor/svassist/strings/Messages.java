/*
 * Holds user-facing texts as compile-time string constants, which Java inlines wherever they are
 * used.
 */
package com.raltetor.svassist.strings;

/**
 * Texts shown to the user.
 */
public class Messages {

	public static final String SettingChangedTitle = "Setting Changed";

	public static final String AskForReloadAllProject = "The changed setting takes effect when the projects are reloaded. Reload all open projects now?";
}
