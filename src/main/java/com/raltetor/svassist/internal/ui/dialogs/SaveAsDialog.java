package com.raltetor.svassist.internal.ui.dialogs;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Dialog of the Save As command. The user chooses the project or folder the new file belongs to,
 * the directory and the name of the new file, and whether the file is added to the project. The
 * choices are read with the getters after open() returned OK.
 */
public class SaveAsDialog extends TitleAreaDialog {

	private Object selectedObject;
	private String folderPath;
	private String fileName;
	private boolean addToProject = true;

	private TreeViewer folderViewer;
	private Text folderText;
	private Text fileNameText;
	private Button addToProjectButton;

	/**
	 * @param parentShell the parent shell
	 * @param project the project of the file, or null
	 * @param selectedObject the project or folder chosen at first, or null for the project
	 * @param folderPath the directory of the new file chosen at first
	 * @param fileName the name of the new file chosen at first
	 */
	public SaveAsDialog(Shell parentShell, ICProject project, Object selectedObject, String folderPath, String fileName) {
		super(parentShell);
		this.selectedObject = selectedObject != null ? selectedObject : project;
		if (this.selectedObject instanceof ICProject) {
			this.selectedObject = ((ICProject) this.selectedObject).getProject();
		}
		this.folderPath = folderPath;
		this.fileName = fileName;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Save As");
	}

	protected Control createDialogArea(Composite parent) {
		setTitle("Save As");
		setMessage("Choose the project or folder, the location and the name of the new file.");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label folderLabel = new Label(composite, SWT.NONE);
		folderLabel.setText("Project or folder:");
		folderLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		folderViewer = new TreeViewer(composite, SWT.SINGLE | SWT.BORDER);
		GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		treeData.heightHint = 200;
		folderViewer.getTree().setLayoutData(treeData);
		folderViewer.setContentProvider(new WorkbenchContentProvider());
		folderViewer.setLabelProvider(new WorkbenchLabelProvider());
		folderViewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return element instanceof IProject ? ((IProject) element).isOpen() : element instanceof IFolder;
			}
		});
		folderViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		if (selectedObject != null) {
			folderViewer.setSelection(new StructuredSelection(selectedObject), true);
		}

		new Label(composite, SWT.NONE).setText("Location:");
		folderText = new Text(composite, SWT.BORDER);
		folderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		folderText.setText(folderPath);
		Button browseButton = new Button(composite, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
				directoryDialog.setFilterPath(folderText.getText());
				String directory = directoryDialog.open();
				if (directory != null) {
					folderText.setText(directory);
				}
			}
		});

		new Label(composite, SWT.NONE).setText("File name:");
		fileNameText = new Text(composite, SWT.BORDER);
		fileNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fileNameText.setText(fileName);

		addToProjectButton = new Button(composite, SWT.CHECK);
		addToProjectButton.setText("Add the file to the project");
		addToProjectButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		addToProjectButton.setSelection(addToProject);
		return area;
	}

	protected void okPressed() {
		selectedObject = ((IStructuredSelection) folderViewer.getSelection()).getFirstElement();
		folderPath = folderText.getText();
		fileName = fileNameText.getText();
		addToProject = addToProjectButton.getSelection();
		super.okPressed();
	}

	/**
	 * @return the chosen project or folder, or null
	 */
	public Object getSelectedObject() {
		return selectedObject;
	}

	/**
	 * @return the chosen directory of the new file
	 */
	public String getFolderPath() {
		return folderPath;
	}

	/**
	 * @return the chosen name of the new file
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return whether the new file is to be added to the project
	 */
	public boolean isAddToProject() {
		return addToProject;
	}
}
