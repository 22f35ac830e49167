/*
 * Viewer configuration that colors each SystemVerilog partition and attaches completion.
 * getPresentationReconciler refreshes the preference colors and scans the default content type
 * with the shared SyntaxColorStore scanner. It gives each named partition type its own
 * damager-repairer, which paints that partition in one style. The reconciler and the content
 * assistant both register against the partitioning and content types that the two getConfigured
 * methods name. getContentAssistant builds one assistant, with one CompletionProcessor for all
 * content types.
 */
package com.raltetor.svassist.editor.highlight.assist;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editor.highlight.SyntaxConfiguration;
import com.raltetor.svassist.editor.highlight.TextStyle;
import com.raltetor.svassist.editors.vlog.VerilogDocumentSetupParticipant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * The source viewer configuration of the Verilog and SystemVerilog editors and of their
 * compare viewer: the partitions, the syntax colors and the content assist.
 */
public class MergeSourceViewerConfiguration extends SyntaxConfiguration
{
    private static BaseSourceEditor[] instance;

    /**
     * Handed to the CompletionProcessor, which reads the editor's input file to look up
     * declarations.
     */
    private BaseSourceEditor editor;
    private ContentAssistant contentAssistant;

    public MergeSourceViewerConfiguration(BaseSourceEditor editor)
    {
        super();

        this.editor = editor;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
    {
        SyntaxColorPreferences colors = SyntaxColorPreferences.getInstance();
        // Refreshed before any attribute is built, so the colors that bindColor looks up match the
        // current preferences.
        colors.updateColors();
        PresentationReconciler reconciler = new PresentationReconciler();
        // Same id as getConfiguredDocumentPartitioning returns, so the reconciler and the content
        // assistant read the same partitioning.
        reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

        // The default content type uses the shared token scanner, which can color parts of its
        // text differently. Each named partition below is painted in a single style.
        DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(SyntaxColorStore.getInstance());
        reconciler.setDamager(repairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);

        // Each partition type gets its own damager-repairer; identifiers and escaped identifiers
        // share identifierStyle.
        bindColor(reconciler, colors, colors.preprocessorStyle, SystemVerilogPartitionScanner.preprocessorType);
        bindColor(reconciler, colors, colors.identifierStyle, SystemVerilogPartitionScanner.identifierType);
        bindColor(reconciler, colors, colors.stringStyle, SystemVerilogPartitionScanner.stringLiteralType);
        bindColor(reconciler, colors, colors.identifierStyle, SystemVerilogPartitionScanner.escapedIdentifierType);
        bindColor(reconciler, colors, colors.keywordStyle, SystemVerilogPartitionScanner.keywordType);
        bindColor(reconciler, colors, colors.numberStyle, SystemVerilogPartitionScanner.numberType);
        bindColor(reconciler, colors, colors.systemTaskStyle, SystemVerilogPartitionScanner.systemTaskType);
        bindColor(reconciler, colors, colors.commentStyle, SystemVerilogPartitionScanner.blockCommentType);
        bindColor(reconciler, colors, colors.directiveStyle, SystemVerilogPartitionScanner.directiveType);

        return reconciler;
    }

    private void bindColor(PresentationReconciler reconciler, SyntaxColorPreferences colors, TextStyle style,
        String partition)
    {
        // A ConfigScanner over one TextAttribute colors the whole partition alike. The foreground
        // comes from the style's color, the background stays the default (null), and the style
        // bits set the font style.
        DefaultDamagerRepairer dr =
            new DefaultDamagerRepairer(
                new ConfigScanner(
                    new TextAttribute(colors.getColor(style.getColor()), null, style.getStyleBits())));
        reconciler.setDamager(dr, partition);
        reconciler.setRepairer(dr, partition);
    }

    /**
     * The content assistant is made once, so that the one the viewer installs is the one
     * handed out to the commands.
     */
    @Override
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
    {
        // Content types are read only when the assistant is first built, and one processor
        // instance serves all of them.
        if (contentAssistant == null)
        {
            contentAssistant = new ContentAssistant();
            contentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
            CompletionProcessor processor = new CompletionProcessor(editor);
            for (String contentType : getConfiguredContentTypes(sourceViewer))
            {
                contentAssistant.setContentAssistProcessor(processor, contentType);
            }
        }
        return contentAssistant;
    }

    @Override
    public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer)
    {
        return VerilogDocumentSetupParticipant.partitionId;
    }

    @Override
    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
    {
        List<String> list = new ArrayList<String>();
        // The default type comes first, so text outside any named partition also gets completion.
        // The list is rebuilt on each call.
        list.add(IDocument.DEFAULT_CONTENT_TYPE);
        list.addAll(Arrays.asList(SystemVerilogPartitionScanner.allTokenTypes));
        return list.toArray(new String[0]);
    }

    public static BaseSourceEditor[] getInstance()
    {
        return instance;
    }
}
