/*
 * Hooks the editor plugin into the Eclipse workbench. It installs the UI bridge into
 * EcEditorsCallbacks, switches off two CDT preferences and registers one shared part listener on
 * the active page. syncNewTabs creates a native tab for each open editor, either a visualization
 * tab or a text tab, and can record the returned tab id in EcEditorMgr. The part listener later
 * reads that mapping to clear markers and close the native tab when an editor closes.
 * ResourceChangeListener schedules a native refresh when a workspace change touches a file whose
 * name matches the active, unmodified source editor's file.
 */
package com.raltetor.svassist.editors;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editor.highlight.EditorApiBridge;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;
import com.raltetor.svassist.ui.editors.EcNlViewInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cdt.ui.PreferenceConstants;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class EcEditorsFactory {
    
	/**
	 * Built once at load. Index 0 is compared with editor ids in doPostProcessing, and indexes 1
	 * and 2 are the preference keys that disableCDTPreferences sets to false.
	 */
	private final static String[] strings = new String[] { decode(121, unmask("")) ,
    	    decode(121, unmask("")) ,
    	    decode(121, unmask("")) };

    /**
     * A single shared instance, so removeEditorListeners removes the same object that
     * addEditorListerns registered.
     */
    private static IPartListener2 partListener =
        new EcEditorPartListener();

	/**
	 * Has to run before any UI forwarder in EcEditorsCallbacks is used, because those dereference
	 * the provider installed here.
	 */
	public static void initEditorFactory() {
		/*
		 * Provide implementation of editor APIs for the EC internals in order
		 * for core functionality to invoke UI callbacks
		 */
		EcEditorsCallbacks.setEcUIAPIsProvider(new EditorApiBridge());
	}
	public static void disableCDTPreferences(){
		// Disable the CDT editor preferences
	    PreferenceConstants.getPreferenceStore().setValue(
	    		strings[2], false);
	    PreferenceConstants.getPreferenceStore().setValue(
	    		strings[1], false);
	}
	public static void addEditorListerns(){
        // The chain dereferences the active window and its page, so this needs an active workbench
        // window.
        IWorkbenchPage activePage = EcEditorsPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		activePage.addPartListener(partListener);
	}
	
	public static void removeEditorListeners(){
        IWorkbenchPage activePage = EcEditorsPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		activePage.removePartListener(partListener);
	}
	
	/**
	 * Returns false when the input maps to no tree node (reference 0) or the native tab cannot be
	 * created, and true otherwise. With completeSync false, only the native tab is created and no
	 * tab id is recorded.
	 */
	public static boolean syncNewTabs(IEditorReference ref, boolean completeSync){
		boolean status = true;
		IEditorInput editorInput = null;
		long inputFileTreeNodeRef = 0L;
		IEditorPart editor = null;
		try {
			editorInput = ref.getEditorInput();
			// If getEditorInput fails, the exception is logged and the reference stays 0, so the
			// check below returns false.
			inputFileTreeNodeRef = EcEclipseUiUtils.getInputFileTreeNodeRef(editorInput);
		} catch (PartInitException e) {
			EcLog.exception(e);
		}
		if (inputFileTreeNodeRef == 0){
				return false;
		}
		// getEditor(false) does not restore an editor that hasn't been materialized yet, so this
		// may be null. A null editor fails the instanceof test and takes the text-tab branch.
		editor = ref.getEditor(false);
		if (editor instanceof EcNlViewInterface){
			status = EcEditorNative.getInstance().createVizFileTab(inputFileTreeNodeRef);
			if (status == false){
				return status;
			}
			if (completeSync == false){
				return true;
			}
			// The id is read from the native side straight after creation. A null or empty id
			// still registers the reference, through the overload that takes no id.
			String tabId = EcEditorNative.getInstance().getLatestCreatedTabId();
			if (tabId == null || tabId.isEmpty()){
	            EcEditorMgr.addEditorReferenceId(ref);
	            return true;
			}
            EcEditorMgr.addEditorReferenceId(tabId, ref); 
		} else {
			status = EcEditorNative.getInstance().createTextFileTab(inputFileTreeNodeRef);
			if (status == false){
				return status;
			}
			if (completeSync == false){
				return true;
			}
			String tabId = EcEditorNative.getInstance().getLatestCreatedTabId();
			if (tabId == null || tabId.isEmpty()){
	            EcEditorMgr.addEditorReferenceId(ref);
	            return true;
			}
            EcEditorMgr.addEditorReferenceId(tabId, ref);  
		}
		return true; 
	}
	
	public static void doPostProcessing(){
		String[] flags = EcEditorUtils.getStateFlags();
		IEditorReference[] editors = EcEclipseUiUtils.getAllActiveEditors();
		
		int len = editors.length;
		// with state flags set, the first entry, if there is one, is taken without a bounds check
		for (int i = 0; (flags != null && i == 0 && len > 0) || i < len; i++) {
			IEditorReference ref = editors[i];
			// completeSync is false, so these editors get native tabs but no tab-id mapping here.
			syncNewTabs(ref, false);
			String id = ref.getId();
			// Editors whose id equals strings[0] are closed after their tab is synced. The false
			// argument closes them without saving.
			if (strings[0].equals(id)){
		        IWorkbenchPage activePage = EcEditorsPlugin.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
		        activePage.closeEditors(new IEditorReference[]{ref}, false);
			}
		}
	}

    /**
     * Only activation and closing do work; every other callback is empty.
     */
    static class EcEditorPartListener implements IPartListener2 {
        public void partActivated(IWorkbenchPartReference partRef) {
        	// handleOpenedTab runs for every activated part, views included. The file browser is
        	// refreshed only for editors.
        	EcEditorMgr.handleOpenedTab(partRef);
        	if (partRef instanceof IEditorReference){
    	       // refresh file browser
        	   EcBrowserFactory.refreshFileBrowser();
        	}
        }

        public void partBroughtToTop(IWorkbenchPartReference partRef) {
        }

        public void partClosed(IWorkbenchPartReference partRef) {
        	if (partRef instanceof IEditorReference){
        	   IEditorReference editor = (IEditorReference) partRef;
        	   String tabId = EcEditorMgr.getEditorReferenceId(editor);
        	   // A null id means the editor was never mapped, so markers and the native tab are
        	   // left alone. The browser is refreshed either way.
        	   if (tabId != null){
               EcEclipseUiUtils.clearResourceMarkers(editor);
               // The tab id was captured above, because it can no longer be looked up once this
               // mapping is removed.
               EcEditorMgr.removeEditorReferenceId(editor);
               EcEditorNative.getInstance().closeEditorTab(tabId);
        	   }
        	   // refresh file browser
        	   EcBrowserFactory.refreshFileBrowser();
        	}
        	// Checked after every closed part, not only editors. The window title is cleared once
        	// no editor remains active.
        	if (EcEclipseUiUtils.getActiveEditor() == null) {
			   EcEclipseUiUtils.setWindowTitle(null);
		    }
        }

        public void partDeactivated(IWorkbenchPartReference partRef) {
        }

        public void partHidden(IWorkbenchPartReference partRef) {
        }

        public void partInputChanged(IWorkbenchPartReference partRef) {
        }

        public void partOpened(IWorkbenchPartReference partRef) {
        }

        public void partVisible(IWorkbenchPartReference partRef) {
        }

    }
    
    public static class ResourceChangeListener implements IResourceChangeListener{

    	/**
    	 * Computed once at class load, using this nested class's own decode and unmask.
    	 */
    	private static final String jobName = decode(63, unmask(""));
    	
		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			String[] flags = EcEditorUtils.getStateFlags();
			IEditorPart activeEditor = EcEclipseUiUtils.getActiveEditor();
			// Returns early when there is no active editor, when it is not a BaseSourceEditor,
			// when it is excluded from sync, when it has no input or when it is dirty.
			if (activeEditor == null || !(activeEditor instanceof BaseSourceEditor) ||
					((BaseSourceEditor) activeEditor).isExcludedFromSync() ||
					activeEditor.getEditorInput() == null ||
					activeEditor.isDirty()){
				return;
			}
			// The page is taken from the first workbench window, not from whichever window is
			// active.
			IWorkbenchPartReference ref = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().
					getReference(activeEditor);
			if (ref != null && ref instanceof IEditorReference){
				final String editorReferenceId = EcEditorMgr.getEditorReferenceId((IEditorReference) ref);
				if (editorReferenceId == null){
					return;
				}
				String inputFilePath = EcEclipseUiUtils.getInputFilePath(activeEditor.getEditorInput());
				File file = new File(inputFilePath);
				ArrayList<IFile> files = collectFiles(event.getDelta());
				Iterator<IFile> iterator = files.iterator();
				// with state flags set, the first element, if there is one, is taken without a hasNext check
				boolean checkNext = flags == null || !iterator.hasNext();
				while (!checkNext || iterator.hasNext()) {
					checkNext = true;
					IFile changedFile = iterator.next();
					// Files match by name only, ignoring case. For example, a change to lib/A.V
					// matches an editor showing src/a.v.
					if (changedFile.getName().equalsIgnoreCase(file.getName())){
						// The refresh runs as a WorkspaceJob. schedule returns immediately, so the
						// listener does not wait for updateFileIfModified.
						WorkspaceJob updateJob = new WorkspaceJob(jobName){

							@Override
							public IStatus runInWorkspace(IProgressMonitor monitor)
									throws CoreException {
								EcEditorNative.getInstance().updateFileIfModified(editorReferenceId);
								return Status.OK_STATUS;
							}
						};
						updateJob.schedule();
						// At most one job is scheduled per event; the first matching file ends the
						// scan.
						return;
					}
				}
			}
		}
		/**
		 * Walks the delta tree depth-first, adding each node's descendants' files before the
		 * node's own file. A null delta yields an empty list.
		 */
		private ArrayList<IFile> collectFiles(IResourceDelta delta){
			ArrayList<IFile> files = new ArrayList<IFile>();
			String[] flags = EcEditorUtils.getStateFlags();
			if (delta == null){
				return files;
			}
			IResourceDelta[] affectedChildren = delta.getAffectedChildren();
			// with state flags set, the first child, if there is one, is taken without a bounds check
			for (int i = 0; (flags != null && i == 0 && affectedChildren.length > 0) || i < affectedChildren.length; i++) {
				files.addAll(collectFiles(affectedChildren[i]));
			}
			// Folders and projects add nothing themselves; they contribute only through their
			// children.
			if (delta.getResource() instanceof IFile){
				files.add((IFile) delta.getResource());
			}
			return files;
		}

		private static char[] unmask(String text) {
			char[] chars = text.toCharArray();
			// Same single-character rule as the outer class, but with 0x5b.
			if (chars.length == 1) chars[0] ^= 0x5b;
			return chars;
		}

		// XORs every char with the key and a position-dependent mask
		private static String decode(int key, char[] chars) {
			// Same XOR scheme as the outer decode, with its own table: positions 0 and 6 (mod 7)
			// both use 0x5b.
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 0x5b;
					break;
				case 1:
					mask = 0x3c;
					break;
				case 2:
					mask = 0x0f;
					break;
				case 3:
					mask = 0x70;
					break;
				case 4:
					mask = 0x75;
					break;
				case 5:
					mask = 0x31;
					break;
				default:
					mask = 0x5b;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			return new String(chars).intern();
		}
    }
    
    private static char[] unmask(String text) {
		char[] chars = text.toCharArray();
		// Only a one-character input is altered, here by XOR with 0x6d.
		if (chars.length == 1) chars[0] ^= 0x6d;
		return chars;
	}
    
	// XORs every char with the key and a position-dependent mask
	private static String decode(int key, char[] chars) {
		// The mask table repeats every seven positions. Each char becomes char ^ (key ^ mask),
		// overwriting the passed array in place, and the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 0x0e;
				break;
			case 1:
				mask = 0x24;
				break;
			case 2:
				mask = 0x0c;
				break;
			case 3:
				mask = 0x4d;
				break;
			case 4:
				mask = 0x09;
				break;
			case 5:
				mask = 0x28;
				break;
			default:
				mask = 0x6d;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
