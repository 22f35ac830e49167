package com.raltetor.svassist.editor.model.tree;

import java.util.HashMap;

import org.eclipse.cdt.core.model.CModelException;

/**
 * Expands tree nodes: gives them their children as tree nodes.
 */
public class EcTreeNodeExpander {

	/**
	 * Expands the node with the children of its element. The outline draws no
	 * diagram, so its nets and protocol ports add no children there.
	 */
	public void expand(EcTreeNode node, EcExpandMode mode, boolean deep, long nlvDiagramRef, HashMap usedNets,
			HashMap protocolPorts) throws CModelException {
		node.setChildren(EcTreeNode.toTreeNodes(node.getChildren()));
	}
}
