/*
 * Declares a single no-argument refresh() callback for types that can be told to refresh.
 */
package com.raltetor.svassist.editor.highlight;

public interface Refreshable
{
	public void refresh();
}
