/*
 * VHDL source configuration bound to one editor; it adds only the stored editor reference to
 * SourceConfiguration, and VHEditor creates a new one on each recoloring.
 */
package com.raltetor.svassist.internal.editor.source;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.internal.editor.SourceConfiguration;

/**
 * The source viewer configuration of a VHDL editor.
 */
public class EditorSourceConfiguration extends SourceConfiguration
{
    private BaseSourceEditor editor;

    public EditorSourceConfiguration(BaseSourceEditor editor)
    {
        super();

        this.editor = editor;
    }
}
