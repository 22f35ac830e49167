/*
 * VHDL editor that installs a new EditorSourceConfiguration at initialization and again whenever
 * its text presentation is invalidated. Each new configuration builds a reconciler from the
 * current color preferences.
 */
package com.raltetor.svassist.editors.vhdl;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.internal.editor.source.EditorSourceConfiguration;

import org.eclipse.jface.text.source.SourceViewer;

/**
 * Editor for VHDL files.
 */
public class VHEditor extends BaseSourceEditor {

	/**
	 * Constructor for VHEditor.
	 */
	public VHEditor() {
		super(EcEditorUtils.VHDL_EDITORS_CONTEXT);
	}

	@Override
	protected void initializeEditor() {
		super.initializeEditor();
		// viewerConfiguration is inherited from the base editor, so the base class and the viewer
		// refer to the same object.
		viewerConfiguration = new EditorSourceConfiguration(this);
		setSourceViewerConfiguration(viewerConfiguration);
	}

	/**
	 * Recolors the text with the current color preferences.
	 */
	public void invalidateTextPresentation() {
		super.invalidateTextPresentation();
		SourceViewer viewer = (SourceViewer) getSourceViewer();
		// The viewer must be unconfigured before configure can install the new configuration's
		// reconciler.
		viewer.unconfigure();
		viewer.configure(new EditorSourceConfiguration(this));
	}
}
