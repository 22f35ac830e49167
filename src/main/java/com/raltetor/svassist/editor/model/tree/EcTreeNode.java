package com.raltetor.svassist.editor.model.tree;

import com.raltetor.svassist.core.lightweightmodel.LWEObject;
import com.raltetor.svassist.core.lightweightmodel.LWEntityEObject;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.core.model.IEcElement;

import java.io.File;
import java.net.URI;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;

/**
 * A node of a browser tree: it shows a design element and keeps the children
 * it was expanded with.
 */
public class EcTreeNode implements IEcElement {

	private IEcElement element;
	private Object[] children;

	public EcTreeNode(IEcElement element) {
		this.element = element;
	}

	/**
	 * Wraps the design elements among the given objects in tree nodes.
	 */
	public static Object[] toTreeNodes(Object[] elements) {
		Object[] nodes = new Object[elements.length];
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof IEcElement && !(elements[i] instanceof EcTreeNode)) {
				nodes[i] = new EcTreeNode((IEcElement) elements[i]);
			} else {
				nodes[i] = elements[i];
			}
		}
		return nodes;
	}

	/**
	 * @return the children the node was expanded with, else those of its element
	 */
	public Object[] getChildren() throws CModelException {
		if (children != null) {
			return children;
		}
		return element.getChildren();
	}

	/**
	 * Sets the children the node was expanded with.
	 */
	public void setChildren(Object[] children) {
		this.children = children;
	}

	/**
	 * @return whether the element is a VHDL design unit: an entity or an architecture
	 */
	public boolean isVHDLElementType() {
		return getType() == EcElementType.ENTITY || getType() == EcElementType.ARCHITECTURE;
	}

	/**
	 * @return the light-weight model object of a VHDL design unit (an entity object for an
	 *         entity), null for other elements
	 */
	public LWEObject getXTextRefTreeNode() {
		if (!isVHDLElementType()) {
			return null;
		}
		URI uri = URI.create(new File(getFilePath()).toURI() + "#" + getLine());
		return getType() == EcElementType.ENTITY ? new LWEntityEObject(uri, null) : new LWEObject(uri, null);
	}

	public String getName() {
		return element.getName();
	}

	public EcElementType getType() {
		return element.getType();
	}

	public String getFilePath() {
		return element.getFilePath();
	}

	public int getLine() {
		return element.getLine();
	}

	public long getRefTreeNode() {
		return element.getRefTreeNode();
	}

	public ICElement getParent() {
		return element.getParent();
	}

	public String getElementName() {
		return element.getElementName();
	}

	public ICProject getCProject() {
		return element.getCProject();
	}

	/**
	 * Nodes of the same element are equal, so that the browsers keep their expanded
	 * and selected nodes when they refresh.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof EcTreeNode && element.equals(((EcTreeNode) other).element);
	}

	@Override
	public int hashCode() {
		return element.hashCode();
	}
}
