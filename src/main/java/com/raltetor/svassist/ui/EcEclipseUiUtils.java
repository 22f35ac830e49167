package com.raltetor.svassist.ui;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.core.model.IEcElement;
import com.raltetor.svassist.editor.highlight.OutlineBrowser;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/**
 * Helpers on the workbench: the active window, page, editor and selection,
 * editor inputs and documents, opening files, the Outline browser.
 */
public class EcEclipseUiUtils {

	/** Key of the widget data that names a widget. */
	private static final String WIDGET_NAME_KEY = "name"; //$NON-NLS-1$

	private static final String TITLE_SEPARATOR = " - "; //$NON-NLS-1$

	/** Title of the workbench window before the first file name was put in it. */
	private static String windowTitle;

	/**************************************************************/
	/********************* ACTIVE WORKBENCH ***********************/
	/**************************************************************/

	/**
	 * @return the active workbench window (off the user interface thread, where
	 *         the workbench names none, the first window), or null
	 */
	private static IWorkbenchWindow getActiveWindow() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		return window;
	}

	/**
	 * @return the active page of the active workbench window, or null
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWindow();
		return (window == null) ? null : window.getActivePage();
	}

	/**
	 * @return the active part, or null
	 */
	public static IWorkbenchPart getActivePart() {
		IWorkbenchPage page = getActivePage();
		return (page == null) ? null : page.getActivePart();
	}

	/**
	 * @return the active editor, or null
	 */
	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getActivePage();
		return (page == null) ? null : page.getActiveEditor();
	}

	/**
	 * @return the reference of the active editor, or null
	 */
	public static IEditorReference getActiveEditorReference() {
		IWorkbenchPage page = getActivePage();
		if (page == null || page.getActiveEditor() == null)
			return null;
		return (IEditorReference) page.getReference(page.getActiveEditor());
	}

	/**
	 * @return the references of all editors of the active page
	 */
	public static IEditorReference[] getAllActiveEditors() {
		IWorkbenchPage page = getActivePage();
		return (page == null) ? new IEditorReference[0] : page.getEditorReferences();
	}

	/**
	 * @return the shell of the active workbench window, or null
	 */
	public static Shell getActiveShell() {
		IWorkbenchWindow window = getActiveWindow();
		return (window == null) ? null : window.getShell();
	}

	/**
	 * @return the structured selection of the active window; empty when the
	 *         selection is not a structured one
	 */
	public static IStructuredSelection getSelection() {
		IWorkbenchWindow window = getActiveWindow();
		ISelection selection = (window == null) ? null : window.getSelectionService().getSelection();
		if (selection instanceof IStructuredSelection)
			return (IStructuredSelection) selection;
		return StructuredSelection.EMPTY;
	}

	/**
	 * @return the selected design element, or null
	 */
	public static IEcElement getSelectedIEcElement() {
		Object selected = getSelection().getFirstElement();
		return (selected instanceof IEcElement) ? (IEcElement) selected : null;
	}

	/**
	 * Gets the tree node references of the selected design elements of the
	 * given kind.
	 * 
	 * @param IDType
	 *            name of the kind of element (see EcElementType)
	 * @return the references, as decimal strings
	 */
	public static String[] getSelectedItemBrowserIDs(String IDType) {
		List<String> ids = new ArrayList<String>();
		for (Object selected : getSelection().toList()) {
			if (selected instanceof IEcElement && ((IEcElement) selected).getType().name().equalsIgnoreCase(IDType)) {
				ids.add(Long.toString(((IEcElement) selected).getRefTreeNode()));
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Dispatches the pending events of the user interface; does nothing
	 * outside the user interface thread.
	 */
	public static void processGuiEvents() {
		Display display = Display.getCurrent();
		if (display == null)
			return;
		while (display.readAndDispatch()) {
			// dispatch the next event
		}
	}

	/**
	 * Shows the given text after the window's own title; null shows the
	 * window's own title alone.
	 * 
	 * @param title
	 */
	public static void setWindowTitle(String title) {
		Shell shell = getActiveShell();
		if (shell == null)
			return;
		if (windowTitle == null)
			windowTitle = shell.getText();
		shell.setText((title == null) ? windowTitle : windowTitle + TITLE_SEPARATOR + title);
	}

	/**************************************************************/
	/*********************** EDITOR INPUTS ************************/
	/**************************************************************/

	/**
	 * @param input
	 * @return the absolute path of the file of the input, or null when the
	 *         input has no file in the file system
	 */
	public static String getInputFilePath(IEditorInput input) {
		if (input instanceof IFileEditorInput) {
			IPath location = ((IFileEditorInput) input).getFile().getLocation();
			return (location == null) ? null : location.toOSString();
		}
		if (input instanceof IURIEditorInput) {
			File file = URIUtil.toFile(((IURIEditorInput) input).getURI());
			return (file == null) ? null : file.getAbsolutePath();
		}
		if (input instanceof IPathEditorInput) {
			return ((IPathEditorInput) input).getPath().toOSString();
		}
		return null;
	}

	/**
	 * @param input
	 * @return the engine's tree node reference of the file of the input, 0 if
	 *         it has none
	 */
	public static long getInputFileTreeNodeRef(IEditorInput input) {
		return EcProjectNative.getInstance().getFileTreeNodeRef(getInputFilePath(input));
	}

	/**
	 * @param input
	 * @return the name of the workspace project of the input's file, or null
	 *         for a file outside the workspace
	 */
	public static String getInputProjectName(IEditorInput input) {
		if (input instanceof IFileEditorInput)
			return ((IFileEditorInput) input).getFile().getProject().getName();
		return null;
	}

	/**
	 * @param input
	 * @return the name of the input's file, or null when it has no file
	 */
	public static String getFileNameForDisplay(IEditorInput input) {
		String path = getInputFilePath(input);
		return (path == null) ? null : new File(path).getName();
	}

	/**
	 * Deletes the temporary file an editor was opened on.
	 * 
	 * @param input
	 */
	public static void removeBdEmbeddedBlockTempFile(IEditorInput input) {
		String path = getInputFilePath(input);
		if (path != null)
			new File(path).delete();
	}

	/**
	 * Deletes the problem markers of the file of an editor.
	 * 
	 * @param editor
	 */
	public static void clearResourceMarkers(IEditorReference editor) {
		try {
			IEditorInput input = editor.getEditorInput();
			if (input instanceof IFileEditorInput)
				((IFileEditorInput) input).getFile().deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			EcLog.exception(e);
		}
	}

	/**
	 * Refreshes a project from the file system, so that the project explorer
	 * shows its files.
	 * 
	 * @param projectName
	 */
	public static void updateProjectExplorerView(String projectName) {
		try {
			ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			EcLog.exception(e);
		}
	}

	/**************************************************************/
	/************************* DOCUMENTS **************************/
	/**************************************************************/

	/**
	 * @param part
	 * @return the document provider of a text editor, or null
	 */
	public static IDocumentProvider getDocumentProvider(IEditorPart part) {
		if (part instanceof ITextEditor)
			return ((ITextEditor) part).getDocumentProvider();
		return null;
	}

	/**
	 * @param part
	 * @return the document of a text editor, or null
	 */
	public static IDocument getDocument(IEditorPart part) {
		IDocumentProvider provider = getDocumentProvider(part);
		return (provider == null) ? null : provider.getDocument(part.getEditorInput());
	}

	/**
	 * Selects and shows a line of a text editor.
	 * 
	 * @param line
	 *            0-based line
	 * @param editor
	 */
	public static void selectLine(int line, ITextEditor editor) {
		IDocument doc = getDocument(editor);
		if (doc == null)
			return;
		try {
			IRegion region = doc.getLineInformation(line);
			editor.selectAndReveal(region.getOffset(), region.getLength());
		} catch (BadLocationException e) {
			EcLog.exception(e);
		}
	}

	/**
	 * Selects the given lines of a text editor.
	 * 
	 * @param editor
	 * @param startingLine
	 *            0-based first line
	 * @param endingLine
	 *            0-based last line
	 * @throws BadLocationException
	 */
	public static void selectText(IEditorPart editor, int startingLine, int endingLine) throws BadLocationException {
		IDocument doc = getDocument(editor);
		int startOffset = doc.getLineOffset(startingLine);
		IRegion lastLine = doc.getLineInformation(endingLine);
		((ITextEditor) editor).selectAndReveal(startOffset, lastLine.getOffset() + lastLine.getLength() - startOffset);
	}

	/**
	 * Gets the word (identifier characters) around an offset of a line.
	 * 
	 * @param part
	 *            text editor
	 * @param lineNumber
	 *            0-based line of the offset
	 * @param offset
	 *            document offset
	 * @return the word, empty if there is none at the offset, null if the
	 *         editor has no document
	 */
	public static String getWordAtOffset(IEditorPart part, int lineNumber, int offset) {
		IDocument doc = getDocument(part);
		if (doc == null)
			return null;
		try {
			IRegion line = doc.getLineInformation(lineNumber);
			String text = doc.get(line.getOffset(), line.getLength());
			int start = offset - line.getOffset();
			int end = start;
			while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1)))
				start--;
			while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end)))
				end++;
			return text.substring(start, end);
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**************************************************************/
	/*********************** OPENING FILES ************************/
	/**************************************************************/

	/**
	 * Opens a file in its editor: the workspace file at that location (the one
	 * of the given project if there are several), else the file itself.
	 * 
	 * @param sProjName
	 *            project name, or null
	 * @param sPath
	 *            absolute path of the file
	 * @return the editor, or null if it could not be opened
	 */
	public static IEditorPart openFileFromProjectInEditor(String sProjName, String sPath) {
		IWorkbenchPage page = getActivePage();
		if (page == null)
			return null;
		IFile file = null;
		for (IFile candidate : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(new File(sPath).toURI())) {
			if (file == null || candidate.getProject().getName().equals(sProjName))
				file = candidate;
		}
		try {
			if (file != null)
				return IDE.openEditor(page, file);
			return IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(new Path(sPath)));
		} catch (PartInitException e) {
			EcLog.exception(e);
			return null;
		}
	}

	/**
	 * Opens a file in its editor and selects a line.
	 * 
	 * @param sProjName
	 *            project name, or null
	 * @param sPath
	 *            absolute path of the file
	 * @param iLineNum
	 *            0-based line
	 */
	public static void openFileFromProjectInEditorAndSelectLine(String sProjName, String sPath, int iLineNum) {
		IEditorPart editor = openFileFromProjectInEditor(sProjName, sPath);
		if (editor instanceof ITextEditor)
			selectLine(iLineNum, (ITextEditor) editor);
	}

	/**
	 * Opens a file in its editor and formats it, when the editor can.
	 * 
	 * @param sProjName
	 *            project name, or null
	 * @param sPath
	 *            absolute path of the file
	 */
	public static void openFileFromProjectInEditorAndFormat(String sProjName, String sPath) {
		IEditorPart editor = openFileFromProjectInEditor(sProjName, sPath);
		if (editor == null)
			return;
		ITextOperationTarget target = editor.getAdapter(ITextOperationTarget.class);
		if (target != null && target.canDoOperation(ISourceViewer.FORMAT))
			target.doOperation(ISourceViewer.FORMAT);
	}

	/**
	 * Opens a file in its editor.
	 * 
	 * @param sFileName
	 *            absolute path of the file
	 */
	public static void openFileInEditor(String sFileName) {
		openFileFromProjectInEditor(null, sFileName);
	}

	/**************************************************************/
	/************************** BROWSERS **************************/
	/**************************************************************/

	/**
	 * Shows a browser view.
	 * 
	 * @param sName
	 *            id of the view
	 */
	public static void activateBrowser(String sName) {
		IWorkbenchPage page = getActivePage();
		if (page == null)
			return;
		try {
			page.showView(sName);
		} catch (PartInitException e) {
			EcLog.exception(e);
		}
	}

	/**
	 * @return the page the Outline view shows for the active editor when it is
	 *         a column aware browser, else null
	 */
	public static IColumnAwareBrowser getActiveContentPage() {
		IWorkbenchPage page = getActivePage();
		if (page == null)
			return null;
		IViewPart view = page.findView(IPageLayout.ID_OUTLINE);
		if (view instanceof ContentOutline) {
			IPage outlinePage = ((ContentOutline) view).getCurrentPage();
			if (outlinePage instanceof IColumnAwareBrowser)
				return (IColumnAwareBrowser) outlinePage;
		}
		return null;
	}

	/**
	 * Switches the Outline of the active editor between its tree and list
	 * views.
	 */
	public static void switchContentOutlineView() {
		IColumnAwareBrowser browser = getActiveContentPage();
		if (browser instanceof OutlineBrowser)
			((OutlineBrowser) browser).changeView();
	}

	/**
	 * @return the id of the browser shown in the Outline for the active editor,
	 *         or null
	 */
	public static String getActiveViewStrategyId() {
		IColumnAwareBrowser browser = getActiveContentPage();
		return (browser == null) ? null : browser.getId();
	}

	/**
	 * Gets the names of the design elements from the root of a browser down to
	 * a node of it.
	 * 
	 * @param viewStrategyId
	 *            id of the browser
	 * @param refTreeNode
	 *            tree node reference of the node
	 * @param includeNode
	 *            whether the node's own name ends the path
	 * @return the names, outermost first; empty if the browser is not shown or
	 *         does not hold the node
	 */
	public static String[] getNodeFullPathinBrowser(String viewStrategyId, long refTreeNode, boolean includeNode) {
		List<String> path = new ArrayList<String>();
		IColumnAwareBrowser browser = getActiveContentPage();
		if (browser instanceof OutlineBrowser && browser.getId().equals(viewStrategyId)) {
			TreeViewer viewer = ((OutlineBrowser) browser).getViewer();
			ITreeContentProvider provider = (ITreeContentProvider) viewer.getContentProvider();
			IEcElement node = findNode(provider, provider.getElements(viewer.getInput()), refTreeNode);
			for (ICElement element = node; element instanceof IEcElement; element = element.getParent())
				path.add(0, ((IEcElement) element).getName());
			if (!includeNode && !path.isEmpty())
				path.remove(path.size() - 1);
		}
		return path.toArray(new String[path.size()]);
	}

	/**
	 * Searches the given nodes and their children for the design element with
	 * the given tree node reference.
	 */
	private static IEcElement findNode(ITreeContentProvider provider, Object[] nodes, long refTreeNode) {
		if (nodes == null)
			return null;
		for (Object node : nodes) {
			if (node instanceof IEcElement && ((IEcElement) node).getRefTreeNode() == refTreeNode)
				return (IEcElement) node;
			IEcElement found = findNode(provider, provider.getChildren(node), refTreeNode);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Marks the place of the active editor in the navigation history.
	 */
	public static void markLocation() {
		IWorkbenchPage page = getActivePage();
		if (page != null && page.getActiveEditor() != null)
			page.getNavigationHistory().markLocation(page.getActiveEditor());
	}

	/**************************************************************/
	/************************** WIDGETS ***************************/
	/**************************************************************/

	/**
	 * Sets the help context of a control.
	 * 
	 * @param control
	 * @param contextId
	 */
	public static void setContextHelp(Control control, String contextId) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
	}

	/**
	 * Names a widget, so that it can be found by its name.
	 * 
	 * @param widget
	 * @param name
	 */
	public static void setWidgetName(Widget widget, String name) {
		widget.setData(WIDGET_NAME_KEY, name);
	}
}
