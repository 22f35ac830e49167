package com.raltetor.svassist.editor.model.tree;

/**
 * The views in which a tree node is expanded.
 */
public enum EcExpandMode {
	OUTLINE
}
