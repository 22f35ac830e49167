/*
 * Stand-in for CDT's CoreModel: hands out the model elements of workspace projects and files and
 * tells its listeners when a workspace file changes.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;

/**
 * The model of the workspace: projects and files as model elements.
 */
public class CoreModel {

	private static CoreModel defaultModel;

	private final ListenerList<IElementChangedListener> listeners = new ListenerList<IElementChangedListener>();

	private CoreModel() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				try {
					event.getDelta().accept(new IResourceDeltaVisitor() {
						public boolean visit(IResourceDelta delta) {
							if (delta.getResource().getType() == IResource.FILE
									&& (delta.getKind() != IResourceDelta.CHANGED || (delta.getFlags() & IResourceDelta.CONTENT) != 0)) {
								fireElementChanged(create((IFile) delta.getResource()));
							}
							return true;
						}
					});
				} catch (CoreException e) {
					Platform.getLog(CoreModel.class).log(e.getStatus());
				}
			}
		}, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * @return the model of the workspace
	 */
	public static synchronized CoreModel getDefault() {
		if (defaultModel == null) {
			defaultModel = new CoreModel();
		}
		return defaultModel;
	}

	/**
	 * @return the translation unit of a workspace file
	 */
	public ITranslationUnit create(IFile file) {
		return new TranslationUnit(file);
	}

	/**
	 * @return the model element of a workspace project
	 */
	public ICProject create(IProject project) {
		return new CProject(project);
	}

	/**
	 * Adds a listener to be told of changed elements; adding it again has no effect.
	 */
	public void addElementChangedListener(IElementChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a listener, so that it is told of no more changes.
	 */
	public void removeElementChangedListener(IElementChangedListener listener) {
		listeners.remove(listener);
	}

	private void fireElementChanged(ICElement element) {
		ElementChangedEvent event = new ElementChangedEvent(element);
		for (IElementChangedListener listener : listeners) {
			listener.elementChanged(event);
		}
	}

	/**
	 * A workspace project as a model element.
	 */
	private static class CProject implements ICProject {

		private final IProject project;

		CProject(IProject project) {
			this.project = project;
		}

		public IProject getProject() {
			return project;
		}

		public String getElementName() {
			return project.getName();
		}

		public ICElement getParent() {
			return null;
		}

		public ICProject getCProject() {
			return this;
		}

		public boolean equals(Object obj) {
			return obj instanceof CProject && ((CProject) obj).project.equals(project);
		}

		public int hashCode() {
			return project.hashCode();
		}
	}

	/**
	 * A workspace file as a translation unit; it is its own working copy.
	 */
	private static class TranslationUnit implements IWorkingCopy {

		private final IFile file;

		TranslationUnit(IFile file) {
			this.file = file;
		}

		public String getElementName() {
			return file.getName();
		}

		public ICElement getParent() {
			return getCProject();
		}

		public ICProject getCProject() {
			return getDefault().create(file.getProject());
		}

		public IPath getLocation() {
			return file.getLocation();
		}

		public IWorkingCopy getWorkingCopy() {
			return this;
		}

		public boolean isOpen() {
			return file.isAccessible();
		}

		public void makeConsistent(IProgressMonitor monitor) throws CModelException {
			makeConsistent(monitor, false);
		}

		public void makeConsistent(IProgressMonitor monitor, boolean forced) throws CModelException {
			if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
				try {
					file.refreshLocal(IResource.DEPTH_ZERO, monitor);
				} catch (CoreException e) {
					throw new CModelException(e);
				}
			}
		}

		public boolean equals(Object obj) {
			return obj instanceof TranslationUnit && ((TranslationUnit) obj).file.equals(file);
		}

		public int hashCode() {
			return file.hashCode();
		}
	}
}
