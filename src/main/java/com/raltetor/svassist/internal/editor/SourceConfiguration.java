/*
 * Source viewer configuration for VHDL that builds a presentation reconciler over the VHDL
 * partitioning. Default text goes through the keyword scanner from SyntaxColoringDefaults. Comment
 * and string partitions each get one flat color read from the preference store. The partitioning
 * name and content types match those installed by VHDLDocumentSetupParticipant, which the
 * reconciler needs to find the partitions.
 */
package com.raltetor.svassist.internal.editor;

import com.raltetor.svassist.editor.highlight.SyntaxConfiguration;
import com.raltetor.svassist.editor.highlight.TextStyle;
import com.raltetor.svassist.editors.vhdl.VHDLDocumentSetupParticipant;
import com.raltetor.svassist.internal.editor.source.ColorSchemeFactory;
import com.raltetor.svassist.internal.editor.source.SyntaxColoringDefaults;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The configuration for a VHDL source viewer: colors the keywords, comments
 * and strings of the document.
 */
public class SourceConfiguration extends SyntaxConfiguration
{
    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
    {
        // create() also registers the default comment and string colors, so the styles read below
        // fall back to them when the user has set none.
        DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(SyntaxColoringDefaults.create());
        ColorSchemeFactory.VHDLColorScheme colorScheme = ColorSchemeFactory.create();
        // Until updateColors runs, commentStyle and stringStyle are null.
        colorScheme.updateColors();

        PresentationReconciler reconciler = new PresentationReconciler();
        // Without the named partitioning, the reconciler would see only the default content type
        // and would color comments and strings as code.
        reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
        reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);

        // Comment and string partitions get a single attribute each instead of keyword coloring.
        bindColor(reconciler, colorScheme.commentStyle, VHDLDocumentSetupParticipant.VHDL_COMMENT);
        bindColor(reconciler, colorScheme.stringStyle, VHDLDocumentSetupParticipant.VHDL_STRING);
        return reconciler;
    }

    private void bindColor(PresentationReconciler reconciler, TextStyle style, String partition)
    {
        // A new Color is created each time a reconciler is built; Display.getCurrent() returns a
        // display only on the UI thread.
        Color color = new Color(Display.getCurrent(), style.getColor());
        DefaultDamagerRepairer dr =
            new DefaultDamagerRepairer(new ConfigScanner(new TextAttribute(color, null, style.getStyleBits())));
        reconciler.setDamager(dr, partition);
        reconciler.setRepairer(dr, partition);
    }

    @Override
    public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer)
    {
        return VHDLDocumentSetupParticipant.VHDL_PARTITIONING;
    }

    @Override
    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
    {
        // These are the default type and both VHDL partition types, the same set the reconciler
        // has damagers and repairers for.
        return new String[] { IDocument.DEFAULT_CONTENT_TYPE,
            VHDLDocumentSetupParticipant.VHDL_COMMENT, VHDLDocumentSetupParticipant.VHDL_STRING };
    }
}
