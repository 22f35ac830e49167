package com.raltetor.svassist.editors;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;
import com.raltetor.svassist.ui.editors.EcNlViewInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;

public class EcEditorMgr {
	private static int editorCounter = 0;

	/** Map used to keep the editors reference ids. */
	private static Map<String, IEditorReference> editorReferences = new HashMap<String, IEditorReference>();

	private static final String idPrefix;
	private static final String errorPrefix;
	static {
		idPrefix=EcEditorMgr.fromXorChars(EcEditorMgr.toXorChars(""));
		errorPrefix=EcEditorMgr.fromXorChars(EcEditorMgr.toXorChars(""));
	}
	/**************************************************************/
	/****************** EDITORS MANAGEMENT METODS *****************/
	/**************************************************************/

	/**
	 * Add the editor tab id to the editor reference map
	 * 
	 * @param tabId
	 *            editor tab id
	 * @param part
	 *            to store
	 */
	public static void addEditorReferenceId(String tabId, IEditorReference part) {
		// If the editor reference was already bounded to a previous id, close the
		// opened tab in the solution explorer side
		String oldTabId = getEditorReferenceId(part);
		if (oldTabId != null && !oldTabId.equals(tabId)) {
			editorReferences.remove(oldTabId);
			EcEditorNative.getInstance().closeEditorTab(oldTabId);
		}
		editorReferences.put(tabId, part);

		// Keep the counter at or past the given id
		if (tabId.startsWith(idPrefix)) {
			try {
				editorCounter = Math.max(editorCounter, Integer.parseInt(tabId.substring(idPrefix.length())));
			} catch (Exception e) {
				EcLog.exception(e);
			}
		}
	}

	/**
	 * Add the editor reference to a new editor tab id
	 * 
	 * @param part
	 *            editor reference
	 */
	public static void addEditorReferenceId(IEditorReference part) {
		if (getEditorReferenceId(part) == null) {
			editorReferences.put(idPrefix + (++editorCounter), part);
		}
	}

	/**
	 * Delete the given editor's id from the editor reference map
	 * 
	 * @param part
	 */
	public static void removeEditorReferenceId(IEditorReference part) {
		Iterator<String> it = editorReferences.keySet().iterator();
		while (it.hasNext()) {
			final String tabId = it.next();
			IEditorReference storedEditor = editorReferences.get(tabId);
			if (storedEditor != null) {
				if (storedEditor.equals(part)) {
					editorReferences.remove(tabId);
					break;
				}
			}
			else
				EcLog.error(errorPrefix+tabId);
		}
	}

	/**
	 * Get the editor tab id associated with the given editor reference
	 * 
	 * @param part
	 * @return Editor tab id or null, if editor reference is not in map
	 */
	public static String getEditorReferenceId(IEditorReference part) {
		if (part == null)
			return null;
		for (final String tabId : editorReferences.keySet()) {
			if (part.equals(editorReferences.get(tabId))) {
				return tabId;
			}
		}
		return null;
	}

	/**
	 * Get the editor reference from the id, if not in map, search for the file
	 * 
	 * @param tabId
	 * @return Editor reference or null, if no editor is found for the id
	 */
	public static IEditorReference getEditorReferenceFromId(final String tabId) {
		if (tabId == null)
			return null;
		IEditorReference storedReference = editorReferences.get(tabId);
		if (storedReference != null)
			return storedReference;
		else {
			String filePath = EcEditorNative.getInstance().getFilePathFromTabId(tabId);
			try {
				if (!filePath.isEmpty()) {
					IWorkbenchPage page = EcEditorsPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IEditorReference[] openEditors = page.getEditorReferences();
					for (final IEditorReference editorReference : openEditors) {
						final String otherfilePath = EcEclipseUiUtils.getInputFilePath(editorReference.getEditorInput());
						if (filePath.equals(otherfilePath)) {
							editorReferences.put(tabId, editorReference);
							return editorReference;
						}
					}
				}
			} catch (PartInitException e1) {
				EcLog.exception(e1);
				return null;
			}					
			catch (Exception e) {
				return null;
			}

		}
		return null;
	}

	/**************************************************************/
	/****************** EDITORS ACTIONS METHODS *******************/
	/**************************************************************/
	public static void selectLineInEditor(final String editorTabId, final int lineNumber) {
		final int lineToSelect = (lineNumber > 0) ? (lineNumber - 1) : 0;

		final IEditorReference activeEditor = getEditorReferenceFromId(editorTabId);
		if (activeEditor == null)
			return;
		IEditorPart editorPart = activeEditor.getEditor(true);
		if (!(editorPart instanceof ITextEditor))
			return;
		EcEclipseUiUtils.selectLine(lineToSelect, (ITextEditor) editorPart);
	}

	/**
	 * Selects the line (1-based) in the editor of the tab, and activates the editor if asked.
	 */
	public static void selectLineInEditor(final String editorTabId, final int lineNumber, final boolean activate) {
		selectLineInEditor(editorTabId, lineNumber);
		final IEditorReference editorReference = getEditorReferenceFromId(editorTabId);
		if (activate && editorReference != null)
			editorReference.getPage().activate(editorReference.getPart(true));
	}

	/**
	 * Places the caret at the column of the line (1-based) in the editor of the tab,
	 * and activates the editor if asked.
	 */
	public static void selectLineAndColumnInEditor(final String editorTabId, final int lineNumber, final int columnNumber, final boolean activate) {
		final IEditorReference editorReference = getEditorReferenceFromId(editorTabId);
		if (editorReference == null)
			return;
		IEditorPart editorPart = editorReference.getEditor(true);
		if (!(editorPart instanceof ITextEditor))
			return;
		if (activate)
			editorReference.getPage().activate(editorPart);
		IDocument doc = EcEditorUtils.getDocument(editorPart);
		try {
			int lineOffset = doc.getLineOffset((lineNumber > 0) ? (lineNumber - 1) : 0);
			((ITextEditor) editorPart).selectAndReveal(lineOffset + columnNumber, 0);
		} catch (BadLocationException e) {
			EcLog.exception(e);
		}
	}

	public static void refreshVisEditorTab(String tabId) {
		EcEclipseUiUtils.processGuiEvents();
		IEditorReference editorReference = EcEditorMgr.getEditorReferenceFromId(tabId);
		if (editorReference == null)
			return;
		IEditorPart editorPart = editorReference.getEditor(true);
		if (editorPart instanceof EcNlViewInterface) {
			((EcNlViewInterface) editorPart).refresh();
		}
	}

	public static void activateTab(final String tabId) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				EcEclipseUiUtils.processGuiEvents();
				final IEditorReference editorPart = getEditorReferenceFromId(tabId);
				if (editorPart != null) {
					final IWorkbenchPage workbenchPage = EcEclipseUiUtils.getActivePage();
					if (workbenchPage != null) {
						final IWorkbenchPart wbPart = editorPart.getPart(false);

						workbenchPage.activate(wbPart);
						workbenchPage.bringToTop(wbPart);
					}
					EcEclipseUiUtils.processGuiEvents();
				}
			}
		});
	}
	
	public static boolean isCopyEditor(IEditorReference candidate) {
		String candidatePath = null;
		String candidateProject = null;
		try {
			candidatePath = EcEclipseUiUtils.getInputFilePath(candidate.getEditorInput());
			candidateProject = EcEclipseUiUtils.getInputProjectName(candidate.getEditorInput());
		} catch (PartInitException e2) {
		}

		for (final String tabId : editorReferences.keySet()) {
			try {
				IEditorReference editorReference = editorReferences.get(tabId);
				IEditorInput editorInput = editorReference.getEditorInput();
				if (candidateProject == null || candidateProject.isEmpty()|| candidateProject.equals(EcEclipseUiUtils.getInputProjectName(editorInput))) {
					String filePath = EcEclipseUiUtils.getInputFilePath(editorInput);
					if (filePath != null && filePath.equals(candidatePath)) {
						return true;
					}
				}
			} catch (PartInitException e1) {
			}
		}
		return false;
	}

	public static boolean closeTab(final String tabId) {
		IEditorReference editorReference = EcEditorMgr.getEditorReferenceFromId(tabId);
		if (editorReference == null)
			return true;
		boolean closed = editorReference.getPage().closeEditor(editorReference.getEditor(true), true);
		if (closed) {
			EcEditorMgr.removeEditorReferenceId(editorReference);
			return true;
		}
		return false;
	}

	public static boolean isEditorModified(String selectedTab) {
		IEditorReference editor = getEditorReferenceFromId(selectedTab);
		if (editor == null) {
			return false;
		}
		return editor.isDirty();
	}

	public static boolean closeAllUntiteledEditors(){
		// close all untitled tabs
		IWorkbenchPage workbenchPage = EcEditorsPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if(workbenchPage != null){
			IEditorReference[] editors = workbenchPage.getEditorReferences();
			for (IEditorReference editor : editors) {
				String filePath = "";
				try {
					filePath = EcEclipseUiUtils.getInputFilePath(editor.getEditorInput());
				} catch (PartInitException e) {
					EcLog.exception(e);
				}
				if((filePath == null || filePath.isEmpty())){
					if(!workbenchPage.closeEditor(editor.getEditor(false), true)){
						return false;
					}
				}
				else{
					// close files of a project that does not contain their location
					try {
						if (editor.getEditorInput() instanceof IFileEditorInput) {
							IFile file = ((IFileEditorInput)editor.getEditorInput()).getFile();
							if(file.getProject()!=null && file.getLocation() !=null){
								String editorOrigProjectName = file.getProject().getName();
								if(!EcProjectNative.getInstance().isProjectContainsFileLocation(editorOrigProjectName, filePath)
										&& !workbenchPage.closeEditor(editor.getEditor(false), true)){
									return false;
								}
							}
						}
					} catch (PartInitException e) {
						EcLog.exception(e);
					}
				}
			}
		}
		return true;
	}

	/**************************************************************/
	/************************* HANDLERS ***************************/
	/**************************************************************/
	public static void handleOpenedTab(IWorkbenchPartReference part) {		
		long fileTreeNodeRef = 0;
		if (part instanceof IEditorReference) {

			String tabId = getEditorReferenceId((IEditorReference) part);
			if (tabId != null) {
				EcEditorNative.getInstance().setActiveEditorTab(tabId, false);								
			} 
			else {
				// Check for binary support
				try {
					fileTreeNodeRef = EcEclipseUiUtils.getInputFileTreeNodeRef(((IEditorReference) part).getEditorInput());
					if(fileTreeNodeRef != 0){
						if(EcEditorNative.getInstance().isBinaryAndUnknownFile(fileTreeNodeRef))
							return;
					}

				} catch (PartInitException e) {
					EcLog.exception(e);
				}

				// If it is a copy editor, only sync the tab without looking for other editors
				if (isCopyEditor((IEditorReference) part)) {
					if (fileTreeNodeRef!=0) {
						if (EcEditorNative.getInstance().createTextFileTab(fileTreeNodeRef)){
							addEditorReferenceId((IEditorReference) part);
						}
					}
				}
				else {
					// If tab not found, look for other opened tabs
					String filePath = null;
					String projectName = null;
					try {
						filePath = EcEclipseUiUtils.getInputFilePath(((IEditorReference) part).getEditorInput());
						projectName = EcEclipseUiUtils.getInputProjectName(((IEditorReference) part).getEditorInput());
					} catch (PartInitException e) {
						EcLog.exception(e);
						return;
					}
					tabId = EcEditorNative.getInstance().getFileTabId(filePath, projectName);
					if (tabId == null || tabId.isEmpty()) {
						// If it is a new file without a native tab,
						// try to create it
						if (!EcEditorsFactory.syncNewTabs((IEditorReference) part,true)) {
							EcEditorNative.getInstance().disableActiveEditorTab();
						}
					} 
					else {
						// If found another tab, add it to the tabs map
						addEditorReferenceId(tabId,(IEditorReference) part);
					}
				}
				// Now, set the tab id of the active editor (for contextual actions)
				tabId = getEditorReferenceId((IEditorReference) part);
				if (tabId != null) {
					EcEditorNative.getInstance().setActiveEditorTab(tabId, false);
				}
			}
			IColumnAwareBrowser browser = EcEclipseUiUtils.getActiveContentPage();
			if (browser != null)
				browser.refresh();
		}
		String title = part.getPartName();
		EcEclipseUiUtils.setWindowTitle(title);
	}

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ (char) 'S');
		return chars;
	}

	private static String fromXorChars(char[] chars) {
		for (int i=0, length=chars.length; i<length; i++)
		{
			char xor;
			switch (i % 5)
			{
			case 0: 
				xor = 'b';
				break;
			case 1: 
				xor = 'h';
				break;
			case 2:
				xor = 'N';
				break;
			case 3:
				xor = '`';
				break;
			default:
				xor = 'S';
			}
			chars[i] = (char) (chars[i] ^ xor);
		}
		return (new String(chars)).intern();
	}
}
