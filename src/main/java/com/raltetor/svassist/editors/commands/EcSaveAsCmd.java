/*
 * Handles Save As for the active editor: it opens a SaveAsDialog, writes the editor's content to
 * the chosen path, and can register the new file both in the Eclipse project and in the project's
 * EcProject file list. It handles two kinds of input. Workspace files (IFileEditorInput) use their
 * translation unit and containing virtual folder to seed the dialog. Untitled or external files
 * (NonExistingFileEditorInput, FileStoreEditorInput) take their default folder from the selected C
 * element or the first open project. For the second kind, the old editor is closed and the saved
 * file is reopened from the local file system.
 */
package com.raltetor.svassist.editors.commands;

import com.raltetor.svassist.internal.ui.dialogs.SaveAsDialog;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.project.EcProject;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.core.project.EcVirtualFoldersManager;
import com.raltetor.svassist.core.utils.EcCoreUtilities;
import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.ui.EcBrowserCmd;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.editors.text.NonExistingFileEditorInput;

/**
 * Command class used to save a current open file with some other name and location. By default, the
 * folder or project that the original file belongs to is selected.
 */
public class EcSaveAsCmd extends EcBrowserCmd {
	/**
	 * Built once at class load through toXorChars and xorToString; index 0 is logged when a
	 * workspace file has no translation unit, and index 1 is prefixed to the suggested file name
	 * in the dialog.
	 */
	private static final String[] scrambledStrings = {

        xorToString(toXorChars("")),

        xorToString(toXorChars("")),

    };
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.raltetor.svassist.ui.EcBrowserCmd#baseExecute(org.eclipse.core.commands.ExecutionEvent,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor) throws ExecutionException {
		// With no active editor there is nothing to save, so the command returns at once.
		IEditorReference ecEditorRef = EcEclipseUiUtils.getActiveEditorReference();
		if (ecEditorRef == null) {
			return null;
		}
		IEditorInput editorInput = null;
		// On PartInitException the input stays null and neither branch below matches, so the
		// command ends without showing a dialog.
		try {
			editorInput = ecEditorRef.getEditorInput();
		} catch (PartInitException e) {
			EcLog.exception(e);
		}
		Object selectedObject = null;
		if (editorInput instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) editorInput).getFile();
			IProject project = file.getProject();
			// get old file location
			String oldFilePath = file.getLocation().toPortableString();
			// A workspace file with no translation unit cannot give the dialog its C project, so
			// the error is logged and the command stops.
			ITranslationUnit firstTu = EcCoreUtilities.getTranslationUnit(project.getName(), oldFilePath);
			if (firstTu == null) {
				EcLog.error(scrambledStrings[0]);
				return null;
			}

			// get a default folder on which to send the file to
			selectedObject = EcVirtualFoldersManager.getContainingFolder(oldFilePath, project.getName());
			if (selectedObject == null) {
				selectedObject = project;
			}
			File oldFile = new File(oldFilePath);
			// The original file's directory is handed to the dialog as its starting folder.
			String parentDir = oldFile.getParent();
			SaveAsDialog dialog = new SaveAsDialog(EcEclipseUiUtils.getActiveShell(), firstTu.getCProject(), selectedObject, parentDir, scrambledStrings[1] + file.getName());
			if (dialog.open() == Window.OK) {
				String fileName = dialog.getFileName();
				String folderPath = dialog.getFolderPath();
				selectedObject = dialog.getSelectedObject();

				// if existing project, get the c project via folder path
				String[] projPaths = EcVirtualFoldersManager.getFullPathtoFolder(selectedObject);

				// The first element of the folder path names the project that owns the chosen
				// folder; that project, not the source file's, receives the saved file.
				ICProject selCProject = EcProjectManager.getCProject(projPaths[0]);
				boolean addToProject = dialog.isAddToProject();

				// get location to store the file
				String newTargetFilePath = folderPath + File.separator + fileName;
				// Joining with File.separator and then passing through Path turns, for example,
				// "C:\work" plus "\" plus "a.vhd" into the portable form "C:/work/a.vhd".
				newTargetFilePath = new Path(newTargetFilePath).toPortableString();

				EcEditorUtils.saveFileAs(selCProject.getProject().getName(), EcEclipseUiUtils.getActiveEditorReference(), newTargetFilePath);
				// Registration only runs when the dialog's add-to-project option is set; otherwise
				// the file is just written to disk.
				if (addToProject) {
					EcProjectManager.addNewFileInEclipseProject(selCProject.getProject().getName(), newTargetFilePath);
					// finally add the file to certePM
					EcProject certePMProject = EcProjectManager.getProject(selCProject.getProject());
					// 1. make a new file list containing the newly created file
					// as
					// the only path in this list
					List<File> fileToAdd = new ArrayList<File>();
					// A one-element list holding the new file, paired with the one-element loc
					// array built below.
					fileToAdd.add(new File(newTargetFilePath));

					// 2. create a tcl list from path of newly selected file
					String selectedLoc = EcEclipseUtils.arrayToTclListString(EcVirtualFoldersManager.getFullPathtoFolder(selectedObject));
					String[] loc = {selectedLoc};
					// setBusy is paired with resetBusy in finally, so the busy state is cleared
					// even when addFiles or the view refresh throws; such exceptions are only
					// logged.
					setBusy(true);
					try {
						certePMProject.addFiles(fileToAdd, loc, new NullProgressMonitor());
						EcEclipseUiUtils.updateProjectExplorerView(project.getName());
					} catch (Exception e) {
						EcLog.exception(e);
					} finally {
						resetBusy();
					}
				}
			}
		}
		// Untitled and external-file editors have no workspace file, so a project is inferred:
		// from the selected C element if there is one, else from the first open project.
		if (editorInput instanceof NonExistingFileEditorInput || editorInput instanceof FileStoreEditorInput) {
			ICElement iEcElement = EcEclipseUiUtils.getSelectedIEcElement();
			ICProject sourceProject = null;
			String filePath = "";
			if (iEcElement == null) {
				String[] allProjects = EcProjectManager.getAllOpenProjects();
				if (allProjects.length > 0) {
					sourceProject = EcProjectManager.getCProject(allProjects[0]);
				}
			} else {
				if (iEcElement instanceof ICElement) {
					sourceProject = iEcElement.getCProject();
				}
			}
			// With no project found, the dialog starts in the installation location; otherwise it
			// starts in that project's folder.
			if (sourceProject == null) {
				filePath = EcCoreUtilities.getInstallationLocation();
				if (EcAddVariableToDoMethodsCmd.useProjectFolder && sourceProject != null) {
					filePath = EcProjectManager.getCerteProjectFolderPath(sourceProject.getProject());
				}
			} else {
				filePath = EcProjectManager.getCerteProjectFolderPath(sourceProject.getProject());
			}
			String ext = "";
			// Only external files get the scrambledStrings[1] prefix; untitled inputs use their
			// own name.
			if (editorInput instanceof FileStoreEditorInput) {
				ext = scrambledStrings[1];
			}
			// Spaces are stripped from the editor's name, so "New File 1" is suggested as
			// "NewFile1"; the same project is passed as both the C project and the selected
			// object.
			SaveAsDialog dialog = new SaveAsDialog(EcEclipseUiUtils.getActiveShell(), sourceProject, sourceProject, filePath, ext + editorInput.getName().replaceAll(" ", ""));
			if (dialog.open() == Window.OK) {
				String fileName = dialog.getFileName();
				String folderPath = dialog.getFolderPath();
				selectedObject = dialog.getSelectedObject();
				ICProject selCProject = null;
				// get location to store the file
				String newTargetFilePath = null;
				String projectName = null;
				// With no folder selected in the dialog, projectName and selCProject stay null, so
				// the file is saved but never added to a project.
				if (selectedObject != null) {
					// if existing project, get the c project via folder path
					String[] projPaths = EcVirtualFoldersManager.getFullPathtoFolder(selectedObject);
					selCProject = EcProjectManager.getCProject(projPaths[0]);
					projectName = selCProject.getProject().getName();
				}
				boolean addToProject = dialog.isAddToProject();
				newTargetFilePath = folderPath + File.separator + fileName;
				newTargetFilePath = new Path(newTargetFilePath).toPortableString();
				EcEditorUtils.saveFileAs(projectName, EcEclipseUiUtils.getActiveEditorReference(), newTargetFilePath);
				// If the target is not writable after saving, including when it was never created,
				// the command returns and the old editor stays open.
				if (!new File(newTargetFilePath).canWrite()) {
					return null;
				}

				if (addToProject && selCProject != null) {
					EcProjectManager.addNewFileInEclipseProject(selCProject.getProject().getName(), newTargetFilePath);
					// finally add the file to certePM
					EcProject certePMProject = EcProjectManager.getProject(selCProject.getProject());
					// 1. make a new file list containing the newly created file
					// as
					// the only path in this list
					List<File> fileToAdd = new ArrayList<File>();
					fileToAdd.add(new File(newTargetFilePath));

					// 2. create a tcl list from path of newly selected file
					String selectedLoc = EcEclipseUtils.arrayToTclListString(EcVirtualFoldersManager.getFullPathtoFolder(selectedObject));
					String[] loc = {selectedLoc};
					certePMProject.addFiles(fileToAdd, loc, new NullProgressMonitor());
					EcEclipseUiUtils.updateProjectExplorerView(sourceProject.getElementName());
				}
				IEditorPart editorPart = ecEditorRef.getEditor(true);
				IWorkbenchPage page = editorPart.getSite().getWorkbenchWindow().getActivePage();
				// The old editor is closed without saving, since its content has already been
				// written to the new path.
				page.closeEditor(ecEditorRef.getEditor(true), false);
				File externalFile = new File(newTargetFilePath);
				// The saved file is reopened through EFS from the local file system, so the new
				// editor is bound to the written file; failures to open are only logged.
				if (externalFile.exists() && externalFile.isFile()) {
					IFileStore fis = EFS.getLocalFileSystem().getStore(externalFile.toURI());
					IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					try {
						IDE.openEditorOnFileStore(activePage, fis);
					} catch (PartInitException e) {
						EcLog.exception(e);
					}
				}

			}
		}
		return null;
	}

	// Decoding of the scrambled string constants.
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4f;
		}
		return chars;
	}

	/**
	 * Each character is XORed in place with a key chosen by its index modulo 5, so index 7 uses
	 * the key for case 2; the result is interned so equal constants share one instance.
	 */
	private static String xorToString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 9;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 79;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 79;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
