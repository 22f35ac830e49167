/*
 * Provides a CDT C editor whose viewer configuration turns off content assist, formatting,
 * presentation reconciling, quick assist, the hierarchy and macro presenters, and double-click
 * handling by returning null from each of those factory methods. Each time input is set, a new
 * SourceConfig tied to this editor and the inherited preference store is installed before the
 * superclass handles the input. The tab is then renamed to a display name derived from that input.
 */
package com.raltetor.svassist.editor.highlight;

import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.cdt.ui.text.CSourceViewerConfiguration;
import org.eclipse.cdt.ui.text.IColorManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

public class HighlightEditor extends CEditor
{
	@Override
	protected void doSetInput(IEditorInput input) throws CoreException
	{
        // This is set before super.doSetInput so the input is handled with this configuration; the
        // color manager and partitioning are passed as null.
        setSourceViewerConfiguration(new SourceConfig(null, super.getPreferenceStore(), this, null));
        super.doSetInput(input);
        String tabTitle = EcEclipseUiUtils.getFileNameForDisplay( input );
		// When no display name can be derived, the part keeps the name the superclass gave it.
		if(tabTitle!=null)
		{
			setPartName( tabTitle );
		}
	}
	
	/**
	 * Fixed at false for this editor; nothing here changes it.
	 */
	public boolean isEnableScalablilityMode()
	{
		return false;		
	}
	
	
    private class SourceConfig extends CSourceViewerConfiguration
    {
    	public SourceConfig(IColorManager colorManager, IPreferenceStore preferenceStore, ITextEditor editor, String partitioning)
    	{
            super(colorManager, preferenceStore, editor, partitioning);
        }		    	

		@Override
        public IContentAssistant getContentAssistant( final ISourceViewer sourceViewer )
        {
        	// Returning null means no content assistant is installed on the viewer.
        	return null;
        }
	    
	    @Override public String[] getConfiguredContentTypes( ISourceViewer sourceViewer )
	    { return new String[] {"",""}; }
	    
	    @Override public String[] getIndentPrefixes( ISourceViewer sourceViewer, String contentType )
	    { return new String[] {""," "}; }
	    
	    /**
	     * An empty mask array means no text hover is registered for any content type.
	     */
	    @Override public int[] getConfiguredTextHoverStateMasks( ISourceViewer sourceViewer, String contentType )
	    { return new int[0]; }
	    
	    @Override public String getConfiguredDocumentPartitioning( ISourceViewer sourceViewer )
	    { return ""; }	

	    /**
	     * No scanners are built here, and with the presentation reconciler also null, no syntax
	     * colouring is set up.
	     */
	    @Override protected void initializeScanners()
	    { ; }

	    @Override public IContentFormatter getContentFormatter( ISourceViewer sourceViewer )
	    { return null; }

	    @Override public IPresentationReconciler getPresentationReconciler( ISourceViewer sourceViewer )
	    { return null; }

	    @Override public IQuickAssistAssistant getQuickAssistAssistant( ISourceViewer sourceViewer )
	    { return null; }

	    @Override public IInformationPresenter getHierarchyPresenter( ISourceViewer sourceViewer )
	    { return null; }
	    
	    @Override public ITextDoubleClickStrategy getDoubleClickStrategy( ISourceViewer sourceViewer, String contentType )
	    { return null; }

	    @Override public IInformationPresenter getMacroExplorationPresenter( ISourceViewer sourceViewer )
	    { return null; }
    }
}
