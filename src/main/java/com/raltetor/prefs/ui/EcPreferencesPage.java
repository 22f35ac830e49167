package com.raltetor.prefs.ui;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Base of the tool's preference pages: a field editor page over the tool's
 * preference store, whose fields can be found by their preference name.
 */
public abstract class EcPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * The page's groups, by their id.
	 */
	protected Map<String, Control> controls = new HashMap<String, Control>();

	private Map<String, FieldEditor> fieldEditors = new HashMap<String, FieldEditor>();

	protected EcPreferencesPage() {
		super(GRID);
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(EcPreferencesStoreMgr.getInstance().getPreferenceStore());
	}

	/**
	 * The tool's pages add their own fields.
	 */
	@Override
	protected void createFieldEditors() {
	}

	@Override
	protected void addField(FieldEditor editor) {
		fieldEditors.put(editor.getPreferenceName(), editor);
		super.addField(editor);
	}

	/**
	 * Finds a field editor of this page.
	 * @param name
	 * 		The name of the field's preference.
	 * @return
	 * 		The field editor, or null when the page has none for the preference.
	 */
	protected FieldEditor findFieldEditor(String name) {
		return fieldEditors.get(name);
	}
}
