/*
 * Preference page that shows one check box per EcElementType for the view identified by viewId.
 * The boxes start from EcFilterSettings.forSource(viewId), and a checked box means the type is not
 * hidden. On OK, the names of the unchecked types are joined with commas and stored under viewId +
 * EcFilterSettings.HIDDEN_TYPES in the store that init sets, so init must run before performOk.
 */
package com.raltetor.svassist.ui.preferences;

import com.raltetor.prefs.core.EcPreferencesStoreMgr;
import com.raltetor.svassist.core.model.EcElementType;
import com.raltetor.svassist.editor.ui.filter.EcFilterSettings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page of a view: the types of the elements the view shows. The
 * view's filter settings (EcFilterSettings) hide the types left unchecked.
 */
public class ViewPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private final String viewId;
	/**
	 * Filled by createContents in enum order; each button carries its EcElementType as data, which
	 * performOk reads back.
	 */
	private List<Button> typeButtons = new ArrayList<Button>();

	/**
	 * @param viewId
	 * 		The id of the view whose settings the page shows.
	 */
	public ViewPreferencePage(String viewId) {
		this.viewId = viewId;
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(EcPreferencesStoreMgr.getInstance().getPreferenceStore());
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		new Label(composite, SWT.NONE).setText("Elements shown:");
		// Reads the view's current hidden types so that the boxes reflect what the view hides now.
		EcFilterSettings settings = EcFilterSettings.forSource(viewId);
		for (EcElementType type : EcElementType.values()) {
			Button button = new Button(composite, SWT.CHECK);
			String name = type.name().replace('_', ' ');
			// The constant name becomes the label: a constant named ABC_DEF becomes "Abc def".
			button.setText(name.charAt(0) + name.substring(1).toLowerCase());
			button.setData(type);
			button.setSelection(!settings.isHidden(type));
			typeButtons.add(button);
		}
		return composite;
	}

	@Override
	protected void performDefaults() {
		for (Button button : typeButtons) {
			// Defaults mean nothing is hidden. Only the boxes change here; the store is written in
			// performOk.
			button.setSelection(true);
		}
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		List<String> hiddenTypes = new ArrayList<String>();
		for (Button button : typeButtons) {
			if (!button.getSelection()) {
				// Stores the enum constant's name rather than the label text.
				hiddenTypes.add(((EcElementType) button.getData()).name());
			}
		}
		// When every box is checked, the stored value is the empty string; two unchecked types A
		// and B give "A,B".
		getPreferenceStore().setValue(viewId + EcFilterSettings.HIDDEN_TYPES, String.join(",", hiddenTypes));
		return true;
	}
}
