/*
 * Routes template drag-and-drop events to the active SVEditor: a shared instance resets the editor
 * drag state when a drag starts or ends, passes dropped data and its location to the editor's drop
 * target for statements, and processes pending GUI events on request.
 */
package com.raltetor.svassist.editors.templates;

import com.raltetor.svassist.common.interfaceSVTemplateUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.editors.vlog.SVEditor;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.List;

import org.eclipse.ui.IEditorPart;

public class SVTemplateUtil 
	implements interfaceSVTemplateUtils
{
	private static SVTemplateUtil instance = null;

	/**
	 * Creates the shared instance on first call and returns that same instance afterwards.
	 */
	public static SVTemplateUtil getInstance() {
		if (instance == null) {
			instance = new SVTemplateUtil();
		}
		return instance;
	}
	
	@Override
	public void dragFinished() {
		EcEditorUtils.resetVerilogDnd();
	}

	@Override
	public void dragStart() {
		EcEditorUtils.resetVerilogDnd();
	}

	@Override
	public List<String> getTemplateDropStatements(Object data, int location) {
		IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
		if (editor instanceof SVEditor) {
			SVEditor svEditor = (SVEditor)editor;
			if (svEditor.ecEditorInstantiationDropTarget != null) {
				return svEditor.ecEditorInstantiationDropTarget.drop(data,location);
			}
		}
		// Reached when no SVEditor is active or it has no drop target.
		return null;
	}

	@Override
	public void updateGUI() {
		// Any exception from event processing is logged here rather than passed to the caller.
		try {			
			EcEclipseUiUtils.processGuiEvents();
		}
		catch (Exception e2) {EcLog.exception(e2);}
	}
}
