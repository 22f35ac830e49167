/*
 * Wraps a CDT label provider and passes its text through unchanged. An element's image is replaced
 * by the workbench error or warning icon when a problem marker in the element's file sits on the
 * element's line. Both getImage and getColumnImage ask getProblemImage first. getColumnText defers
 * to the wrapped provider's column text when that provider is a table provider, and otherwise to
 * getText. The marker lookup runs again on each image request.
 */
package com.raltetor.svassist.editor.views.labels;

import com.raltetor.svassist.core.model.IEcElement;

import org.eclipse.cdt.internal.ui.viewsupport.CUILabelProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider that shows the problems of the elements: an element whose
 * declaration line holds an error or a warning marker gets its image.
 */
public class ProblemLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * The wrapped provider supplies all text and the default images; only the constructor sets it.
	 */
	private CUILabelProvider labelProvider;

	public ProblemLabelProvider(CUILabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	@Override
	public String getText(Object element) {
		return labelProvider.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		Image problemImage = getProblemImage(element);
		// The wrapped provider's image is used only when the element has no error or warning on
		// its line.
		return problemImage != null ? problemImage : labelProvider.getImage(element);
	}

	public String getColumnText(Object element, int columnIndex) {
		if (labelProvider instanceof ITableLabelProvider) {
			return ((ITableLabelProvider) labelProvider).getColumnText(element, columnIndex);
		}
		return getText(element);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		Image image = labelProvider instanceof ITableLabelProvider
				? ((ITableLabelProvider) labelProvider).getColumnImage(element, columnIndex)
				: getImage(element);
		Image problemImage = getProblemImage(element);
		// The problem icon replaces a column image only when the column has an image of its own,
		// so a column with a null image gets no icon.
		return image != null && problemImage != null ? problemImage : image;
	}

	/**
	 * @return the image of the worst problem on the element's line, or null
	 */
	private Image getProblemImage(Object element) {
		// Only model elements with a file path can carry markers; any other element shows its
		// normal image.
		if (!(element instanceof IEcElement) || ((IEcElement) element).getFilePath() == null) {
			return null;
		}
		IEcElement ecElement = (IEcElement) element;
		// The path is a file-system location, and getFileForLocation yields null when it lies
		// outside the workspace.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(ecElement.getFilePath()));
		if (file == null || !file.exists()) {
			return null;
		}
		// -1 means no problem was found and is below each marker severity, so Math.max keeps the
		// worst: an info (0) and a warning (1) on the same line give 1, the warning icon.
		int severity = -1;
		try {
			for (IMarker marker : file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO)) {
				// A marker without a line number reads as -1 and so matches only an element whose
				// line is -1.
				if (marker.getAttribute(IMarker.LINE_NUMBER, -1) == ecElement.getLine()) {
					severity = Math.max(severity, marker.getAttribute(IMarker.SEVERITY, -1));
				}
			}
		} catch (CoreException e) {
			// If the marker query fails, the element keeps its normal image instead of raising an
			// error.
			return null;
		}
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		if (severity == IMarker.SEVERITY_ERROR) {
			return images.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
		}
		if (severity == IMarker.SEVERITY_WARNING) {
			return images.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
		}
		// Info markers, or no markers at all, give no problem image.
		return null;
	}
}
