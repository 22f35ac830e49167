/*
 * Text editor for HDL sources that folds declarations, serves an outline page and exposes its
 * viewer and caret. createSourceViewer makes a ProjectionViewer, which createPartControl then
 * casts, installs projection support on, switches into folding mode and fills through
 * updateFolding. doSetInput and setFocus refill the fold regions, setFocus only after
 * setFoldingDirty. The outline page is built lazily by getAdapter. Both the outline and the
 * folding compare the document's line count with the preference limits, so
 * updateScalabilitySettings reapplies both when those limits change.
 */
package com.raltetor.svassist.editor.highlight;

import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.editors.VerilogPrefs;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Base of the HDL source editors: a text editor with folding of the declarations,
 * the outline page, and access to its viewer, configuration and caret.
 */
public class BaseSourceEditor extends TextEditor implements ISelectionChangedListener {

	/**
	 * Nothing in this class assigns it, so getViewerConfiguration returns null until a subclass
	 * stores a configuration here.
	 */
	protected SyntaxConfiguration viewerConfiguration;

	private OutlineBrowser outlineBrowser;
	private ProjectionSupport projectionSupport;
	/**
	 * Set by setFoldingDirty and cleared at the start of updateFolding, so several marks before
	 * the next focus cost one recomputation.
	 */
	private boolean foldingDirty;

	/**
	 * Creates the editor with the given help context.
	 */
	public BaseSourceEditor(String helpContextId) {
		super();
		setHelpContextId(helpContextId);
	}

	@Override
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		// Must be a ProjectionViewer, because createPartControl and updateFolding cast
		// getSourceViewer() to that type.
		ISourceViewer viewer = new ProjectionViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
		// Called for its side effect of creating the decoration support for this viewer; the
		// returned object is not kept here.
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
		// Projection support needs the viewer built by super.createPartControl, hence this order.
		// TOGGLE turns projection mode on, which gives the viewer the annotation model that
		// updateFolding fills.
		projectionSupport = new ProjectionSupport(viewer, getAnnotationAccess(), getSharedColors());
		projectionSupport.install();
		viewer.doOperation(ProjectionViewer.TOGGLE);
		// doSetInput can run before the viewer exists, and updateFolding then returns early, so
		// the folds are computed again once the projection model is in place.
		updateFolding();
	}

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		super.doSetInput(input);
		// Recomputes the folds for the new input; while the viewer or its projection model is
		// missing, this call does nothing.
		updateFolding();
	}

	@Override
	public void setFocus() {
		super.setFocus();
		// Deferred work: only a focus that follows setFoldingDirty pays for the engine call.
		if (foldingDirty) {
			updateFolding();
		}
	}

	@Override
	public <T> T getAdapter(Class<T> required) {
		if (IContentOutlinePage.class.equals(required)) {
			// Built once per editor on the first request. Whether it starts empty depends on the
			// line count at that moment; updateScalabilitySettings changes it later.
			if (outlineBrowser == null) {
				outlineBrowser = new OutlineBrowser(this);
				outlineBrowser.setEmptyOutline(isOutlineDisabled());
			}
			return required.cast(outlineBrowser);
		}
		return super.getAdapter(required);
	}

	public SyntaxConfiguration getViewerConfiguration() {
		return viewerConfiguration;
	}

	public ISourceViewer getViewer() {
		return getSourceViewer();
	}

	public int getCaretLine() {
		// Zero-based line of the text widget that holds the widget's caret offset.
		return getSourceViewer().getTextWidget().getLineAtOffset(getCaretOffset());
	}

	public int getCaretOffset() {
		return getSourceViewer().getTextWidget().getCaretOffset();
	}

	/**
	 * @return the translation unit of the input file, shown by the outline
	 */
	public ITranslationUnit getOutlineInput() {
		// Null when there is no input, or when the input does not adapt to a workspace file;
		// callers must cope with a null unit.
		IFile file = getEditorInput() == null ? null : getEditorInput().getAdapter(IFile.class);
		if (file == null) {
			return null;
		}
		return CoreModel.getDefault().create(file);
	}

	/**
	 * @return true when the input is no file that the engine knows
	 */
	public boolean isExcludedFromSync() {
		// A tree node reference of 0 means the engine has no node for the input file.
		return EcEclipseUiUtils.getInputFileTreeNodeRef(getEditorInput()) == 0;
	}

	public void invalidateTextPresentation() {
		ISourceViewer viewer = getSourceViewer();
		// The viewer is null before createPartControl, and the call is then skipped.
		if (viewer != null) {
			viewer.invalidateTextPresentation();
		}
	}

	/**
	 * Selects the line of the design element selected in the outline.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		// Only the first element of a multi-selection is used. Selections that are not design
		// elements, and editors without a document, are ignored.
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		if (!(element instanceof IEcElement) || document == null) {
			return;
		}
		try {
			selectAndReveal(document.getLineOffset(((IEcElement) element).getLine() - 1), 0);
		} catch (BadLocationException e) {
			// the element is no longer in the text
		}
	}

	/**
	 * Marks the fold regions to be recomputed when the editor gets the focus.
	 */
	public void setFoldingDirty() {
		foldingDirty = true;
	}

	/**
	 * Re-applies the scalability settings: the outline and the folding for the file size.
	 */
	public void updateScalabilitySettings() {
		if (outlineBrowser != null) {
			outlineBrowser.setEmptyOutline(isOutlineDisabled());
		}
		updateFolding();
	}

	/**
	 * Replaces the fold regions with the declarations the engine finds in the file,
	 * none when folding is switched off for files of this size.
	 */
	public void updateFolding() {
		// Cleared up front, so the mark is consumed even when the early return below skips the
		// recomputation.
		foldingDirty = false;
		ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
		if (viewer == null || viewer.getProjectionAnnotationModel() == null) {
			return;
		}
		ProjectionAnnotationModel model = viewer.getProjectionAnnotationModel();
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		String filePath = EcEclipseUiUtils.getInputFilePath(getEditorInput());

		Map<Annotation, Position> additions = new HashMap<Annotation, Position>();
		// With no document, no file path, or a line count over the folding limit, additions stays
		// empty, and the removal below clears every existing fold.
		if (document != null && filePath != null && !VerilogPrefs.disableFolding(document.getNumberOfLines())) {
			for (int[] region : EcEditorNative.getInstance().getFoldingRegions(filePath)) {
				try {
					int offset = document.getLineOffset(region[0]);
					int end = document.getLineOffset(region[1]) + document.getLineLength(region[1]);
					additions.put(new ProjectionAnnotation(), new Position(offset, end - offset));
				} catch (BadLocationException e) {
					// the file on disk is longer than the text
				}
			}
		}
		// Every current annotation is removed and the new ones are added in one modifyAnnotations
		// call. Old folds are not matched with new ones, so the collapsed state of a region resets
		// to expanded.
		List<Annotation> deletions = new ArrayList<Annotation>();
		for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
			deletions.add(it.next());
		}
		model.modifyAnnotations(deletions.toArray(new Annotation[deletions.size()]), additions, null);
	}

	private boolean isOutlineDisabled() {
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		String filePath = EcEclipseUiUtils.getInputFilePath(getEditorInput());
		// The outline is emptied only when the file exceeds the outline line limit and the engine
		// does not force an outline for that path. Without a document it is never disabled.
		return document != null && VerilogPrefs.disableOutline(document.getNumberOfLines())
				&& !EcEditorNative.getInstance().isOutlineForced(filePath);
	}

	@Override
	public void dispose() {
		// Null when createPartControl never ran.
		if (projectionSupport != null) {
			projectionSupport.dispose();
		}
		super.dispose();
	}

	// State read by guarded branches: nothing in this plug-in sets the holders.
	private static BaseSourceEditor[] sharedHolders;
	private static String status;

	public static BaseSourceEditor[] getSharedHolders() {
		return sharedHolders;
	}

	public static BaseSourceEditor[] getCurrent() {
		return sharedHolders;
	}

	public static BaseSourceEditor[] getActive() {
		return sharedHolders;
	}

	public static BaseSourceEditor[] currentEditor() {
		return sharedHolders;
	}

	public static void setTag(String tag) {
		status = tag;
	}

	public static void setFlag(String flag) {
		status = flag;
	}

	public static void setStatusText(String text) {
		status = text;
	}

	public static void setSource(String source) {
		status = source;
	}

	public static void process(String value) {
		status = value;
	}

	public static void log(String message) {
		status = message;
	}

	/**
	 * Always throws the given message as an ExecutionException; it never returns normally.
	 */
	public static void reportMissing(String message) throws ExecutionException {
		throw new ExecutionException(message);
	}
}
