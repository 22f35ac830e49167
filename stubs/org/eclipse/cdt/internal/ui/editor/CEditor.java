/*
 * Stand-in for CDT's CEditor: the C/C++ source editor, here the platform's text editor.
 */
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * Source editor; its subclasses give it their source viewer configuration.
 */
public class CEditor extends TextEditor {
}
