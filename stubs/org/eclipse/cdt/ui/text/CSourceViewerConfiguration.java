/*
 * Stand-in for CDT's CSourceViewerConfiguration: the source viewer configuration of the C editor.
 */
package org.eclipse.cdt.ui.text;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Source viewer configuration of an editor; the subclass sets up its scanners and presenters.
 */
public abstract class CSourceViewerConfiguration extends TextSourceViewerConfiguration {

	private final String partitioning;

	/**
	 * @param colorManager the colours of the scanners
	 * @param preferenceStore the editor's preferences
	 * @param editor the editor, or null
	 * @param partitioning the document partitioning, or null for the default one
	 */
	public CSourceViewerConfiguration(IColorManager colorManager, IPreferenceStore preferenceStore, ITextEditor editor, String partitioning) {
		super(preferenceStore);
		this.partitioning = partitioning;
		initializeScanners();
	}

	/**
	 * Creates the scanners of the presentation.
	 */
	protected abstract void initializeScanners();

	/**
	 * @return the presenter of the type hierarchy, or null
	 */
	public abstract IInformationPresenter getHierarchyPresenter(ISourceViewer sourceViewer);

	/**
	 * @return the presenter of macro expansions, or null
	 */
	public abstract IInformationPresenter getMacroExplorationPresenter(ISourceViewer sourceViewer);

	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		if (partitioning != null) {
			return partitioning;
		}
		return super.getConfiguredDocumentPartitioning(sourceViewer);
	}
}
