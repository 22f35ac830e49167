package com.raltetor.svassist.editor.highlight;

import org.eclipse.jface.text.source.projection.ProjectionAnnotation;

/**
 *  Annotation for folding text
 */
public class FoldTextAnnotation extends ProjectionAnnotation
{
    // text for the annotation.
    private String text ;

    /**
     * Constructor for FoldTextAnnotation.
     */
    public FoldTextAnnotation(String name)
    {
        text = name ;
    }

    /**
     * Gets the text.
     *
     * @return Returns the text.
     */
    public String getText()
    {
        return(text);
    }

    /**
     * Sets the text.
     *
     * @param text The text to set.
     */
    public void setText(String text)
    {
        this.text = text;
    }

}
