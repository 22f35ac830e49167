/*
 * Adapts the CDT compare merge viewer, giving it a fixed title and its own source viewer
 * configuration. The title is decoded once, when the class loads, with an XOR scheme, and every
 * getTitle call returns that same interned string.
 */
package com.raltetor.svassist.editors;

import com.raltetor.svassist.editor.highlight.assist.MergeSourceViewerConfiguration;

import org.eclipse.cdt.internal.ui.compare.CMergeViewer;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Composite;

public class EcMergeViewer extends CMergeViewer {

    private static final String title = decodeString(22, decodeChars(""));

    public EcMergeViewer(Composite aParent, int aStyle,
            CompareConfiguration configuration) {
        super(aParent, aStyle, configuration);
    }

    public String getTitle() {
        return title;
    }

    protected SourceViewerConfiguration getSourceViewerConfiguration() {
        // Builds the configuration with a null argument and returns a fresh one on every call.
        return new MergeSourceViewerConfiguration(null);
    }

    private static char[] decodeChars(final String param) {
        char local[] = param.toCharArray();
        // Only single-character input gets this extra XOR; longer input goes straight to the
        // per-position masking.
        if (local.length == 1)
            local[0] ^= 1;
        return local;
    }

    private static String decodeString(final int header, final char[] local5) {
        for (int local4 = local5.length, i = 0; local4 > i; i++)
            local5[i] ^= header
                    ^ ((i % 7) == 0 ? 13 : (i % 7) == 1 ? 122
                            : (i % 7) == 2 ? 127 : (i % 7) == 3 ? 95
                                    : (i % 7) == 4 ? 122 : (i % 7) == 5 ? 72
                                            : 1);
        return new String(local5).intern();
    }

}
