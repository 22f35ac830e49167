/*
 * Stand-in for CDT's CMergeViewer: a text merge viewer whose sides are configured by the subclass's
 * source viewer configuration.
 */
package org.eclipse.cdt.internal.ui.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Composite;

/**
 * Merge viewer whose text sides use the configuration given by getSourceViewerConfiguration().
 */
public abstract class CMergeViewer extends TextMergeViewer {

	public CMergeViewer(Composite parent, int style, CompareConfiguration configuration) {
		super(parent, style, configuration);
	}

	/**
	 * @return a new configuration for one text side
	 */
	protected abstract SourceViewerConfiguration getSourceViewerConfiguration();

	protected void configureTextViewer(TextViewer textViewer) {
		if (textViewer instanceof SourceViewer) {
			SourceViewer sourceViewer = (SourceViewer) textViewer;
			sourceViewer.unconfigure();
			sourceViewer.configure(getSourceViewerConfiguration());
		}
	}
}
