/*
 * Holds a colour plus bold, italic and underline flags, and turns the flags into the style bit
 * mask that a JFace TextAttribute takes.
 */
package com.raltetor.svassist.editor.highlight;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public class TextStyle
{
	private RGB color;
	
	private boolean bold;
	private boolean italic;
	private boolean underline;
	
	public TextStyle( RGB color, boolean bold, boolean italic, boolean underline )
	{
		this.color = color;
		
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
	}
	
	public RGB getColor()
	{		
		return color;
	}
	
	public int getStyleBits()
	{
		// The flags are ORed into one mask. Bold with underline gives SWT.BOLD |
		// TextAttribute.UNDERLINE, and no flags leave SWT.NONE.
		int styleBits = SWT.NONE;
		
		styleBits |= bold ? SWT.BOLD : 0;
		styleBits |= italic ? SWT.ITALIC : 0;
		styleBits |= underline ? TextAttribute.UNDERLINE : 0;
		
		return styleBits;
	}
}
