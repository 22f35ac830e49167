/*
 * Stand-in for CDT's PendingUpdateAdapter: the placeholder node of a tree whose children are not ready yet.
 */
package org.eclipse.cdt.internal.ui.util;

/**
 * Tree node shown while the children of its parent are not ready yet.
 */
public class PendingUpdateAdapter {

	public String toString() {
		return "Pending...";
	}
}
