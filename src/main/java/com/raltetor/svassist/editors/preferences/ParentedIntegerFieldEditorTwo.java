package com.raltetor.svassist.editors.preferences;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Integer field editor that keeps a reference to its owning page.
 *
 */
class ParentedIntegerFieldEditorTwo extends IntegerFieldEditor {
	@SuppressWarnings("unused")
	final TextEditorPreferencePage parentPage;
	/**
	 * Constructor ({@link TextEditorPreferencePage}, String, String, Composite, int)
	 * @param  parentPage
	 * 		The TextEditorPreferencePage value passed by the caller.
	 * @param  name
	 *		The preference name.
	 * @param  labelText
	 *		Label for the text field.
	 * @param  composite
	 * 		Parent of the field editor's controls.
	 * @param  numColumns
	 * 		Columns for the field editor layout.
	 */
	ParentedIntegerFieldEditorTwo(TextEditorPreferencePage parentPage, String name, String labelText, Composite composite, int numColumns) {
		super(name, labelText, composite, numColumns);
		this.parentPage = parentPage;
	}
	
}
