/*
 * Backs a preference page for four Verilog editor settings: a scalability limit, partial
 * extraction, disabling the outline and disabling folding. createFieldEditors binds those editors
 * and two groups by looking up names in the static keys table. performOk and performApply compare
 * each editor value with the stored VerilogPrefs value before saving, then refresh folding, the
 * outline or whole projects based on what changed. The saved editor state from
 * TextEditorPreferencePage decides whether folding is reconciled after an outline rebuild.
 */
package com.raltetor.svassist.editors.preferences;

import com.raltetor.prefs.ui.EcPreferencesPage;
import com.raltetor.svassist.common.EcCommonConstants;
import com.raltetor.svassist.common.TemplateEditorUtility;
import com.raltetor.svassist.core.dll.EcEditorNative;
import com.raltetor.svassist.core.project.EcProjectManager;
import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.editors.VerilogPrefs;
import com.raltetor.svassist.strings.Messages;
import com.raltetor.svassist.ui.EcAsk;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class VerilogScalabilityPreferencePage extends EcPreferencesPage {

	/**
	 * These stay null until createFieldEditors runs, and the change checks dereference them, so
	 * performOk and performApply need that call to have happened first.
	 */
	IntegerFieldEditor scalabilityLimitEditor = null;
	BooleanFieldEditor partialExtractionEditor = null;
	BooleanFieldEditor disableOutlineEditor = null;
	BooleanFieldEditor disableFoldingEditor = null;
	Group outlineGroup = null;
	Group foldingGroup = null;
    /**
     * Six names built once at class load. Indices 2 to 5 name field editors and 0 to 1 name group
     * controls in createFieldEditors.
     */
    private static final String[] keys;
    static 
    {
        String[] decoded = new String[6];
        int count = 0;
        String str = "";
        int n = str.length();
        char len = '\u0019';
        int i = -1;
        // Reads length-prefixed segments. The char at each segment's end gives the next segment's
        // length, and len starts with the first length.
        decode: while (true)
        {
            if (n == 0) { java.util.Arrays.fill(decoded, ""); keys = decoded; break; }
            int key = 61;
            i++;
            String x = str.substring(i, i + len);
            int s = -1;
            while (true)
            {
                // In the first pass s is -1, so results take the default branch. After the first
                // block is used up, the loop switches to the second block with s set to 0.
                String value = decodeString(key, toXorChars(x));
                switch (s)
                {
                case 0:
                    decoded[count++] = value;
                    if ((i += len) < n)
                    {
                        len = str.charAt(i);
                        break;
                    }
                    keys = decoded;
                    break decode;
                default:
                    decoded[count++] = value;
                    if ((i += len) < n)
                    {
                        len = str.charAt(i);
                        continue decode;
                    }
                    // switch to the second encoded block
                    str = "";
                    n = str.length();
                    len = '\u0017';
                    i = -1;
                    break;
                }
                // Second-block segments are decoded with key 49 instead of 61.
                key = 49;
                i++;
                x = str.substring(i, i + len);
                s = 0;
            }
        }
    }

	@Override
	protected void createFieldEditors() {
		super.createFieldEditors();
		// The casts assume the parent registered an integer editor and three boolean editors under
		// these names. A different type would throw ClassCastException here.
		scalabilityLimitEditor = (IntegerFieldEditor) findFieldEditor(keys[4]);
		partialExtractionEditor = (BooleanFieldEditor) findFieldEditor(keys[5]);
		disableOutlineEditor = (BooleanFieldEditor) findFieldEditor(keys[3]);
		disableFoldingEditor = (BooleanFieldEditor) findFieldEditor(keys[2]);
		// controls is inherited, and the groups are fetched by name rather than through
		// findFieldEditor.
		outlineGroup = (Group) controls.get(keys[1]);
		foldingGroup = (Group) controls.get(keys[0]);
	}
	
	@Override
	protected void adjustGridLayout() {
		// Forces a single column so each editor and group takes a full row.
		super.adjustGridLayout();
		
		((GridLayout)getFieldEditorParent().getLayout()).numColumns = 1;
	}
	
	@Override
	protected Control createContents(Composite parent) 
	{
		EcEclipseUiUtils.setContextHelp(parent,EcHelpContexts.PREFS_EDIT_VERILOG_SCAL_DLG);	
		return super.createContents( parent );
	}
	
	@Override
	public boolean performOk() 
	{
		
		boolean updateRequiredTmp=false;
		boolean updateRequiredOutline=false;
		boolean updateRequiredFolding=false;
		// The state is read before saving. It is later used to let folding reconcile even when the
		// outline is rebuilt.
		int stateTmp=TextEditorPreferencePage.getState();
		// All change flags are computed before super.performOk, while VerilogPrefs still reports
		// the previously stored values.
		boolean limitChanged = scalabilityLimitChanged();
		updateRequiredTmp = partialExtractionChanged(limitChanged);
		updateRequiredOutline = disableOutlineChanged(limitChanged);
		updateRequiredFolding = disableFoldingChanged(limitChanged);	
		if (!super.performOk())
			return false;	
		if(updateRequiredFolding)
		{
			EcEditorUtils.updateEditorsFoldingDirty();
		}
		if(updateRequiredOutline)
		{
			EcEditorNative.getInstance().reBuildOutlineOfActiveFile();
		}
		// folding is only reconciled here when no outline rebuild took over (depends on the editor state)
		if((!updateRequiredOutline || stateTmp == 0) && updateRequiredFolding)
		{
			EcEditorUtils.reconcileFoldingOfActiveEditor();
		}
		// A partial extraction change triggers a full reload status and marks folding dirty again,
		// even if folding already updated above.
		if (updateRequiredTmp)
		{
			TemplateEditorUtility.updatePreferencesDialogStatus(this.getContainer(), EcCommonConstants.BuildType.FULL_RELOAD);
			EcEditorUtils.updateEditorsFoldingDirty();
		}
		return true;
	}
	
	/**
	 * Works like performOk, but a partial extraction change asks the user to reload open projects.
	 * Confirming returns early and skips the outline and folding refresh.
	 */
	protected void performApply() 
	{
		boolean rebuildOutline = false;
		boolean reconcileFold = false;
		boolean updatePartTmp=false;
		boolean limitChanged = scalabilityLimitChanged();
		updatePartTmp = partialExtractionChanged(limitChanged);
		int stateTmp=TextEditorPreferencePage.getState();
		rebuildOutline = disableOutlineChanged(limitChanged);
		reconcileFold = disableFoldingChanged(limitChanged);
		if (!super.performOk())
			return ;
		if(reconcileFold)
		{
			EcEditorUtils.updateEditorsFoldingDirty();
		}
		if (updatePartTmp)
		{
			//on changing partialExtraction option, ask the user if they want to reload all projects
			String[] projectList = EcProjectManager.getAllOpenProjects();
			// With no open projects it returns before any outline or folding refresh.
			if( projectList.length <= 0 ) {
				return;
			}
			boolean updateNow = EcAsk.askYesNo( Messages.SettingChangedTitle, Messages.AskForReloadAllProject );
			if(updateNow){
				TemplateEditorUtility.reloadProjects(projectList);
				return;
			}
		}
		if( rebuildOutline ) {
			EcEditorNative.getInstance().reBuildOutlineOfActiveFile(); // rebuild outline now
		} 
		if( (!rebuildOutline || stateTmp == 0) && reconcileFold ) {
			EcEditorUtils.reconcileFoldingOfActiveEditor(); // merely reconcile folding now
		}
	}

	/**
	 * Returns true when the stored and new values differ. It also returns true when the option
	 * stays on and the limit changed. Example: stored true, new true, limit 500 to 800 gives true.
	 * Stored false, new false gives false whatever the limit. The outline and folding helpers
	 * follow the same rule.
	 */
	private boolean partialExtractionChanged(boolean limitChanged) {
		boolean currentValue = VerilogPrefs.isPartialExtraction();
		boolean newValue = partialExtractionEditor.getBooleanValue();
		if( currentValue != newValue ) {
			return true;
		}
		else if( newValue==true ) {
			return limitChanged;
		}
		return false;
	}
	
	private boolean disableOutlineChanged(boolean limitChanged) {
		boolean currentValue = VerilogPrefs.isDisableOutline();
		boolean newValue = disableOutlineEditor.getBooleanValue();
		if( currentValue != newValue ) {
			return true;
		}
		else if( newValue == true ) {
			return limitChanged;
		}
		return false;
	}

	private boolean disableFoldingChanged(boolean limitChanged) {
		boolean currentValue = VerilogPrefs.isDisableFolding();
		boolean newValue = disableFoldingEditor.getBooleanValue();
		if( currentValue != newValue ) {
			return true;
		}
		else if( newValue == true ) {
			return limitChanged; 
		}
		return false;
	}

	/**
	 * Compares the stored limit with the editor's integer value.
	 */
	private boolean scalabilityLimitChanged() {
		int currentValue = VerilogPrefs.getScalabilityLimit();
		int newValue = scalabilityLimitEditor.getIntValue();
		return currentValue != newValue;
	}
	/**
	 * Only a one-character input is altered, by XOR with 74. Longer inputs come back as an
	 * unchanged char array.
	 */
	private static char[] toXorChars(String str) 
	{
		char[] ca = str.toCharArray();
		if(ca.length < 2)
			ca[0] ^= 74;
		return ca;
	}
	/**
	 * XORs each char with key combined with one of seven constants chosen by position mod 7. For
	 * example, position 8 uses case 1. The result is interned.
	 */
	private static String decodeString(int key, char[] x)
	{
        int i = 0;
        for(int n = x.length; n > i; i++) {
        	char c = x[i];
        	switch(i % 7) {
        		case 0:  c ^= key ^ 14; break;
        		case 1:  c ^= key ^ 59; break;
        		case 2:  c ^= key ^ 82; break;
        		case 3:  c ^= key ^ 64; break;
        		case 4:  c ^= key ^ 111; break;
        		case 5:  c ^= key ^ 11; break;
        		default:  c ^= key ^ 74; break;
        	}
        	x[i] = c;
        }
        return new String(x).intern();
	}
}
