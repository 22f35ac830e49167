/*
 * Toggles comments with a fixed "#" prefix, passing false for both flags, regardless of the active
 * editor or the shared strategy id.
 */
package com.raltetor.svassist.editors.commands;

import com.raltetor.svassist.common.commands.EcBaseCmdHandler;
import com.raltetor.svassist.editor.highlight.CommentToggler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

public class TemplateToggleCommentHandler extends EcBaseCmdHandler {

	/**
	 * Same prefix that UnCommentCmdHandler uses in a template editor when no strategy id is set.
	 */
	private static final String togglePrefix = "#";
	
	@Override
	public Object baseExecute(ExecutionEvent event,
			IProgressMonitor monitor) throws ExecutionException
	{
	    CommentToggler.toggleComment(togglePrefix, false,false);
		return null;
	}

}
