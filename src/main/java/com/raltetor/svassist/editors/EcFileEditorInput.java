package com.raltetor.svassist.editors;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

public class EcFileEditorInput extends FileEditorInput {

	public EcFileEditorInput(IFile file) {
		super(file);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPersistableElement#getFactoryId()
	 */
	public String getFactoryId() {
		return EcFileEditorInputFactory.getFactoryId();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(Class adapter) {
		if (IFile.class.equals(adapter))
			return getFile();

		return super.getAdapter(adapter);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.FileEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		// Don't allow persistence of this editor input.  (I.e., it won't be restored on relaunch).
		return null;
	}
}
