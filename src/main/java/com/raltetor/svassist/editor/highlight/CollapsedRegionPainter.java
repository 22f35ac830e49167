package com.raltetor.svassist.editor.highlight;

import com.raltetor.svassist.ui.EcImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A class to draw collapsed folding region
 *
 */
public class CollapsedRegionPainter implements AnnotationPainter.IDrawingStrategy {

	private static final String[] labels;

	// decodes the packed label and image name strings
	static {
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u001a';
		int pos = -1;
		outer: while (true) {
			int key = 9;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true) {
				String value = decryptString(key, toKeyedChars(chunk));
				switch (stage) {
				case 0:
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						break;
					}
					labels = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\b';
					pos = -1;
					break;
				}
				key = 58;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}

	/**
	 * Draws a representation of the annotation for a line.
	 *
	 * @param annotation the annotation to be drawn
	 * @param gc the Graphics Context the annotation has to be drawn to
	 * @param text the drawing area
	 * @param offset the first character to be drawn
	 * @param length the length of the range to be drawn
	 * @param color the color of the line
	 */
	public void draw(Annotation annotation, GC gc, StyledText text, int offset, int length, Color color) {
		String[] localSettings = SyntaxConfiguration.getSettings();
		if (gc == null) {
			// when we don't have a gc don't try to double buffer - just redraw everything
			Point p = text.getLocationAtOffset(offset);
			Point size = text.getSize();
			text.redraw(p.x, p.y, size.x, text.getLineHeight() + 1, true);
			return;
		}
		StyledTextContent content = text.getContent();
		int line = content.getLineAtOffset(offset);
		int lineStart = content.getOffsetAtLine(line);
		String lineText = content.getLine(line);
		int lineEnd = lineStart + (lineText == null ? 0 : lineText.length());

		Color originalForeground = gc.getForeground();
		gc.setForeground(color);
		FontMetrics fontMetrics = gc.getFontMetrics();
		int baseline = text.getBaseline(offset);
		int lineHeight = text.getLineHeight(offset);
		int descent = Math.min(2, lineHeight - baseline);
		int ascent = fontMetrics.getAscent();
		int top = baseline - ascent;
		int bottom = baseline + descent;
		int height = bottom - top;
		int fontHeight = fontMetrics.getHeight();
		int charWidth = fontMetrics.getAverageCharWidth();
		if (((annotation instanceof ProjectionAnnotation) && ((ProjectionAnnotation) annotation).isCollapsed())) {
			Point pt = text.getLocationAtOffset(lineEnd);
			gc.setForeground(color);
			int lineWidth = gc.getLineWidth();
			gc.setLineWidth(1);
			// Paint the folding region.
			gc.drawRectangle(pt.x, pt.y + top, charWidth, height);
			int charDots = charWidth / 3; // distance of start/end
											// of quick diff dots to
											// the borders of the
											// drawing area
			int base = pt.y + baseline - 1;
			gc.drawPoint(pt.x + charDots, base);
			gc.drawPoint(pt.x + charWidth - charDots, base);
			
			if (annotation instanceof FoldTextAnnotation) {
				FoldTextAnnotation folded = (FoldTextAnnotation) annotation;
				String label = folded.getText();
				if (label == null || label.isEmpty()) {
					label = labels[6];
				}
				
				label = new StringBuilder(" ").append(label).append(" ").toString();
				// the label starts two characters right of the folding box
				int xLabel = pt.x + charWidth*2;
				int yLabel = pt.y;
				int labelWidth = charWidth * label.length();
				
				int imageHeight = fontHeight;
				Image textureImage = null;
				// an image is drawn in front of the label, scaled to the font height
				// if needed and followed by a margin of one character
				ImageDescriptor imDescriptor = null;
				// lets determine which image to use by the string
				if (label.contains(labels[7])) {
					imDescriptor = EcImages
							.getCachedDescriptorByFileName(labels[0]);
				} else if (label.contains(labels[1])) {
					imDescriptor = EcImages
							.getCachedDescriptorByFileName(labels[5]);
				} else if (label.contains(labels[4])) {
					imDescriptor = EcImages
							.getCachedDescriptorByFileName(labels[2]);
				} else {
					imDescriptor = EcImages
							.getCachedDescriptorByFileName(labels[3]);
				}
				
				int alpha = gc.getAlpha();
				gc.setAlpha(255);
				textureImage = imDescriptor.createImage();
				
				Rectangle rect = textureImage.getBounds();
				if (Math.abs(imageHeight - rect.height) > 5) {
					// if the difference in font height and image height is less than 5 pixels, then don't scale image
					int newWidth = rect.width * imageHeight / rect.height;
					gc.drawImage(textureImage, 0, 0, rect.width, rect.height, xLabel, yLabel, newWidth, imageHeight);
					xLabel += newWidth + charWidth;
					if (localSettings != null) {
						gc.drawImage(textureImage, xLabel, yLabel);
						xLabel += rect.width + charWidth;
					}
				} else {
					gc.drawImage(textureImage, xLabel, yLabel);
					xLabel += rect.width + charWidth;
				}
				textureImage.dispose();
				
				gc.setForeground(new Color(gc.getDevice(), 0, 0, 0, 255));
				Font font = gc.getFont();
				FontData[] currentFontData = null;
				Font labelFont = null;
				if (font != null) {
					currentFontData = font.getFontData();
				}
				if (currentFontData != null && currentFontData.length > 0) {
					FontData useFontData = currentFontData[0];
					if (useFontData != null) {
						useFontData.setStyle(SWT.BOLD | SWT.ITALIC);
					}
					labelFont = new Font(gc.getDevice(), useFontData);
					gc.setFont(labelFont);
				}
				// draw a frame around the label and the label text semi-transparent
				gc.setAlpha(160);
				Color oldBg = gc.getBackground();
				gc.setBackground(new Color(gc.getDevice(), 230, 230, 230));
				gc.drawRectangle(xLabel, yLabel, labelWidth, imageHeight);
				gc.drawString(label, xLabel, yLabel, true);
				gc.setFont(currentFontData != null ? font : null);
				if (labelFont != null) {
					labelFont.dispose();
				}
				gc.setBackground(oldBg);
				gc.setAlpha(alpha);
			}
			gc.setLineWidth(lineWidth);
		}
		gc.setForeground(originalForeground);
	}
	
	
	private static char[] toKeyedChars(String value) {
		char[] buf = value.toCharArray();
		if (buf.length < 2) {
			buf[0] ^= 36;
			return buf;
		}
		return buf;
	}
	
	private static String decryptString(int key, char[] buf) {
		int key_0 = key;
		int len = buf.length;
		int idx = 0;

		while (len > idx) {
			switch (idx % 7) {
			case 0:
				key = 45;
				break;
			case 1:
				key = 48;
				break;
			case 2:
				key = 93;
				break;
			case 3:
				key = 66;
				break;
			case 4:
				key = 110;
				break;
			case 5:
				key = 101;
				break;
			default:
				key = 36;
				break;
			}
			buf[idx] ^= key_0 ^ key;
			++idx;
		}
		return new String(buf).intern();
	}
}
