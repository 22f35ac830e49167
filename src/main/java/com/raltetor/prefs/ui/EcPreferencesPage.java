package com.raltetor.prefs.ui;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Base of the tool's preference pages: a field editor page over the tool's
 * preference store. The page's fields are described by the children of its
 * page element in plugin.xml:
 * <pre>
 * &lt;boolean|integer|color name="..." label="..." default="..."/&gt;
 * &lt;group id="..." label="..."&gt; fields of the group &lt;/group&gt;
 * </pre>
 */
public abstract class EcPreferencesPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage,
		IExecutableExtension {

	/**
	 * The page's groups, by their id.
	 */
	protected Map<String, Control> controls = new HashMap<String, Control>();

	private Map<String, FieldEditor> fieldEditors = new HashMap<String, FieldEditor>();
	private IConfigurationElement[] description = new IConfigurationElement[0];

	protected EcPreferencesPage() {
		super(GRID);
	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		description = config.getChildren();
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(EcPreferencesStoreMgr.getInstance().getPreferenceStore());
	}

	/**
	 * Creates the fields and groups of the page's description.
	 */
	@Override
	protected void createFieldEditors() {
		for (IConfigurationElement element : description) {
			if (!element.getName().equals("group")) {
				addField(createFieldEditor(element, getFieldEditorParent()));
				continue;
			}
			Group group = new Group(getFieldEditorParent(), SWT.NONE);
			group.setText(element.getAttribute("label"));
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			controls.put(element.getAttribute("id"), group);
			for (IConfigurationElement field : element.getChildren()) {
				addField(createFieldEditor(field, group));
			}
		}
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

	private FieldEditor createFieldEditor(IConfigurationElement field, Composite parent) {
		String name = field.getAttribute("name");
		String label = field.getAttribute("label");
		String defaultValue = field.getAttribute("default");
		if (defaultValue != null) {
			getPreferenceStore().setDefault(name, defaultValue);
		}
		switch (field.getName()) {
		case "boolean":
			return new BooleanFieldEditor(name, label, parent);
		case "integer":
			return new IntegerFieldEditor(name, label, parent);
		default:
			return new ColorFieldEditor(name, label, parent);
		}
	}
}
