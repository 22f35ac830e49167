/*
 * Drop target that turns dropped items into template statements inserted into a source viewer.
 * dragOver keeps converting the pointer location into a document offset stored in dropOffset. drop
 * reads the local selection transfer and passes it to drop(Object, int). That method collects
 * templates from the resolver for each item and applies them together through one
 * EcTemplateProposal. reset returns dropOffset to -1 after each drop.
 */
package com.raltetor.svassist.editors.vlog;

import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.lightweightmodel.LWPrimaryUnitEObject;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.core.utils.Pair;
import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.editors.templates.EcEditorTemplatesResolver;
import com.raltetor.svassist.editors.templates.EcTemplateProposal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Drop target of the Verilog editor for local selections: dropping design elements or
 * workspace files at a position inserts the statements the templates resolver builds for them.
 */
public class EcEditorInstantiationDropTarget extends DropTargetAdapter {

	private ISourceViewer viewer;
	/**
	 * -1 until dragOver has computed a location; drop refuses while the value is negative.
	 */
	private int dropOffset = -1;

	public EcEditorInstantiationDropTarget(ISourceViewer viewer) {
		this.viewer = viewer;
	}

	public void dragEnter(DropTargetEvent event) {
		// Copy is set on entry and again on each operation change, so the drag always reports a
		// copy.
		event.detail = DND.DROP_COPY;
	}

	public void dragOperationChanged(DropTargetEvent event) {
		event.detail = DND.DROP_COPY;
	}

	public void dragOver(DropTargetEvent event) {
		int widgetOffset = EcEditorUtils.getOffsetAtLocation(viewer.getTextWidget(), event.x, event.y);
		// Widget offsets differ from document offsets when regions are folded; for example, a
		// folded region of 100 characters above the pointer turns widget offset 20 into model
		// offset 120.
		dropOffset = ((ITextViewerExtension5) viewer).widgetOffset2ModelOffset(widgetOffset);
		// The only feedback is scrolling; no insertion mark is drawn.
		event.feedback = DND.FEEDBACK_SCROLL;
	}

	public void drop(DropTargetEvent event) {
		ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
		if (dropOffset < 0 || !(selection instanceof IStructuredSelection)) {
			// DROP_NONE reports that nothing was taken when no location is known or the data is
			// not a structured selection.
			event.detail = DND.DROP_NONE;
			return;
		}
		drop(selection, dropOffset);
		// Clearing the offset means a later drop is refused unless dragOver runs first.
		reset();
	}

	/**
	 * Forgets the position of the current drag.
	 */
	public void reset() {
		dropOffset = -1;
	}

	/**
	 * Inserts the statements for the dropped data (a selection, design element or file)
	 * at the document offset.
	 *
	 * @return the inserted statements
	 */
	public List<String> drop(Object data, int location) {
		List<Pair<Template, Integer>> templates = new ArrayList<Pair<Template, Integer>>();
		// A structured selection is walked element by element, and any other object becomes a
		// one-element list; null data makes List.of throw.
		Iterator<?> it = data instanceof IStructuredSelection ? ((IStructuredSelection) data).iterator()
				: List.of(data).iterator();
		while (it.hasNext()) {
			Object element = it.next();
			if (element instanceof LWPrimaryUnitEObject) {
				templates.addAll(EcEditorTemplatesResolver.getTemplates((LWPrimaryUnitEObject) element, location, viewer));
			} else if (element instanceof IEcElement) {
				templates.addAll(EcEditorTemplatesResolver.getTemplates(((IEcElement) element).getRefTreeNode(), location, viewer));
			} else if (element instanceof IFile && ((IFile) element).getLocation() != null) {
				long fileRef = EcProjectNative.getInstance().getFileTreeNodeRef(((IFile) element).getLocation().toOSString());
				templates.addAll(EcEditorTemplatesResolver.getTemplates(fileRef, location, viewer));
			}
		}
		List<String> statements = new ArrayList<String>();
		for (Pair<Template, Integer> template : templates) {
			// Each template is turned into its statement text in the order the items were dropped.
			statements.add(EcEditorTemplatesResolver.getTemplate(template.getFirst()));
		}
		if (!templates.isEmpty()) {
			// The proposal is applied only when some item produced a template; if no item is of a
			// known type, the text is unchanged and the returned list is empty.
			new EcTemplateProposal(EcEditorTemplatesResolver.getTemplateContext()).apply(viewer, templates);
		}
		return statements;
	}
}
