package com.raltetor.svassist.editors.templates;

import com.raltetor.svassist.editor.highlight.ColorRuleScanner;
import com.raltetor.svassist.editor.highlight.SyntaxColorScheme;

public class TemplateSyntaxHighlightScanner extends ColorRuleScanner
{
    private static ColorRuleScanner scanner = null;
    public static ColorRuleScanner getScanner()
    {
        if (scanner == null)
            scanner = new TemplateSyntaxHighlightScanner(TemplateColorProvider
                .getColorProvider(),
                false);
        return scanner;
    }

    /** 
     * Creates a scanner based on the supplied SyntaxColorScheme instance.
     * @param scheme - SyntaxColorScheme instance
     * @param ignoreCase - whether keywords match regardless of case
     */
    private TemplateSyntaxHighlightScanner(SyntaxColorScheme scheme, boolean ignoreCase)
    {
        super(scheme, ignoreCase);
    }

}
