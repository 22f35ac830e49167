/*
 * Implements EcUIAPIs by forwarding each call to EcEclipseUiUtils, EcEditorMgr, EcEditorUtils or
 * XtextUtils, so callers of the interface never handle Eclipse types themselves. Some calls are
 * wrapped in Display runnables to run on the SWT UI thread. Line selection without a column and
 * declaration lookup are queued with asyncExec and return at once. Column selection and the three
 * progress calls use syncExec and block until they finish. The progress calls share the monitor
 * held by EcProgressManager and do nothing when there is none. Auto-completion pulls proposals
 * from the active SVEditor's completion processor, found by an id decoded once at class load.
 */
package com.raltetor.svassist.editor.highlight;

import com.raltetor.svassist.editor.highlight.assist.CompletionProcessor;
import com.raltetor.svassist.common.XtextUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.core.api.EcUIAPIs;
import com.raltetor.svassist.editors.EcEditorMgr;
import com.raltetor.svassist.editors.EcEditorUtils;
import com.raltetor.svassist.editors.vlog.SVEditor;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcProgressManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

public class EditorApiBridge implements EcUIAPIs
{
	//Variables
	private static final String contentAssistProcessorId = decodeString(22, toXorChars(""));

	//Interface Implementation
	@Override
	public void openFileFromProjectInEditorAndSelectLine(final String sProjName, final String sPath, final int iLineNum)
	{
		EcEclipseUiUtils.openFileFromProjectInEditorAndSelectLine(sProjName, sPath, iLineNum);
	}

	@Override
	public void openFileFromProjectInEditor(final String sProjName, final String sPath)
	{
		EcEclipseUiUtils.openFileFromProjectInEditor(sProjName, sPath );
	}

	@Override
	public void openFileFromProjectInEditorAndFormat(final String sProjName, final String sPath)
	{
		EcEclipseUiUtils.openFileFromProjectInEditorAndFormat(sProjName, sPath );
	}

	@Override
	public void selectLineInEditor(final String tabId,  final int lineNumber, final boolean activate)
	{
		// asyncExec only queues the runnable, so the caller returns before the line is selected
		// and cannot learn whether it worked.
		Display.getDefault().asyncExec( new Runnable() { @Override public void run()
		{
			EcEclipseUiUtils.processGuiEvents(); EcEditorMgr.selectLineInEditor(  tabId,  lineNumber, activate);
		}});
	}

	@Override
	public void selectLineAndColumnInEditor(final String tabId,  final int lineNumber, final int columnNumber, final boolean activate)
	{
		// Unlike selectLineInEditor this uses syncExec, so the calling thread waits until the
		// selection has been applied on the UI thread.
		Display.getDefault().syncExec( new Runnable() { @Override public void run()
		{
			EcEclipseUiUtils.processGuiEvents(); EcEditorMgr.selectLineAndColumnInEditor(  tabId,  lineNumber, columnNumber,activate);
		}});
	}

	@Override
	public void gotoDeclarationInEditor(final String tabId, final int lineNumber)
	{
		// logPrefix is decoded once with its own seed and key table, and the tab id is appended to
		// it in the error logged when the lookup fails.
		Display.getDefault().asyncExec( new Runnable() { private static final String logPrefix = decodeString(82, toXorChars("")); @Override public void run()
		{
			EcEclipseUiUtils.processGuiEvents();
			// A false result means the jump did not happen. It is only logged, because the
			// runnable runs later and has no way to hand a result back to the caller.
			if (!XtextUtils.getInstance().gotoXTextNodeDeclaration(tabId, lineNumber))
			{
				EcLog.error(logPrefix + tabId);
			}
		}

		// Decodes a string stored in XOR-scrambled form
		private static char[] toXorChars(String str)
		{
			char[] chars = str.toCharArray();
			if (chars.length == 1)
			{
				chars[0] ^= 0x41;
			}
			return chars;
		}

		// Same scheme as the outer decodeString, but with this class's own key table.
		private static String decodeString(int seed, char[] chars)
		{
			for (int n = 0; n < chars.length; n++)
			{
				int key;
				switch (n % 7)
				{
					case 0: key = 66; break;
					case 1: key = 34; break;
					case 2: key = 73; break;
					case 3: key = 72; break;
					case 4: key = 107; break;
					case 5: key = 64; break;
					default: key = 65; break;
				}
				chars[n] = (char) (chars[n] ^ (seed ^ key));
			}
			return new String(chars).intern();
		}});
	}

	@Override
	public void addActiveEditorReference(String sRefID)
	{
		EcEditorMgr.addEditorReferenceId( sRefID, EcEclipseUiUtils.getActiveEditorReference());		
	}
	
	@Override
	public void refreshVisEditorTab(String sVISTabId)
	{
		EcEditorMgr.refreshVisEditorTab(sVISTabId);		
	}
	
	@Override
	public void activateTab(String sEditorRefID)
	{
		EcEditorMgr.activateTab(sEditorRefID);
	}
	
	@Override
	public boolean closeTab(String sEditorRefID)
	{
		return EcEditorMgr.closeTab(sEditorRefID);
	}
	
	@Override
	public void saveFile(String sFileId)
	{
		EcEditorUtils.saveFile(sFileId);
	}
	
	@Override
	public void saveFileAs(String sProjName, String sEditorRefID, String sNewFilePath)
	{
		EcEditorUtils.saveFileAs(sProjName, sEditorRefID, sNewFilePath, true);
	}

	@Override
	public String[] getSelectedID(final String IDType)
	{
		return EcEclipseUiUtils.getSelectedItemBrowserIDs(IDType);
	}

	@Override
	public void commentFunction(int startOffset, int endOffset)
	{
		EcEditorUtils.commentFunction(startOffset,endOffset);	
	}

	@Override
	public void removeFunction(int startOffset, int endOffset)
	{
		// Deletes the range and then saves the active editor at once, with no progress reporting;
		// the string-offset deleteInFile below does not save.
		EcEditorUtils.deleteInFile(startOffset,endOffset);
		EcEclipseUiUtils.getActiveEditor().doSave(new NullProgressMonitor());
	}

	@Override
	public void deleteInFile(final String startOffset, final String endOffset)
	{
		EcEditorUtils.deleteInFile( startOffset,endOffset);
	}

	@Override
	public void insertInFile(final String offset, final String textToBeInserted)
	{
		EcEditorUtils.insertInFile(offset, textToBeInserted);		
	}

	@Override
	public void replaceInFile(final String startOffset, final String endOffset, final String sTextToInsert)
	{
		EcEditorUtils.replaceInFile(startOffset, endOffset, sTextToInsert);		
	}
	
	@Override
	public String[][] getAutoCompleteList()
	{
		// Pending GUI events are handled before the active editor is read.
		EcEclipseUiUtils.processGuiEvents();
		
		// The completion processor fills this list, and each inner list becomes one row of the
		// returned array.
		List<List<String>> proposalRows = new ArrayList<List<String>>();
		
		IEditorPart editor = EcEclipseUiUtils.getActiveEditor();
		// Any other kind of active editor, or none, leaves the list empty, and the method then
		// returns a zero-length array.
		if ( editor instanceof SVEditor )
		{
			SVEditor svEd = (SVEditor)editor;
			// contentAssistProcessorId picks the processor registered for that content type in the
			// editor's content assistant. The cast gives access to collectProposals.
			CompletionProcessor proc = (CompletionProcessor)svEd.getViewerConfiguration().getContentAssistant(svEd.getViewer()).getContentAssistProcessor(contentAssistProcessorId);
			ITextSelection textSel = (ITextSelection)svEd.getSelectionProvider().getSelection();
			// This is the start of the selection; with a plain caret it is the caret position.
			int iOffset = textSel.getOffset();
			proc.collectProposals(svEd.getViewer(), iOffset, proposalRows );
		}
		
		// Rows are copied in list order, and each keeps its own length. For example, proposal
		// lists of 3 and 2 strings give a jagged 2-row array.
		String[][] autoCompleteList = new String[ proposalRows.size() ][];
		int i=0;
		for( List<String> proposal: proposalRows ) {
			String[] proposals = proposal.toArray( new String[] {} );
			autoCompleteList[i++] = proposals; 
		}
		
		return autoCompleteList;
	}
	
	@Override
	public void setCursor(final String offset)
	{
		EcEditorUtils.setTextIndex(offset);		
	}
	
	@Override
	public void revertDocument()
	{
		EcEditorUtils.revertDocument();
	}
    
	@Override
	public String getTextInLine(final String sLineNum)
	{
		return EcEditorUtils.getTextInLine(sLineNum);
	}
	
	@Override
	public void progressBeginTask(final String taskName, final int work) {
		final IProgressMonitor monitor = EcProgressManager.getMonitor();
		// Without a monitor from EcProgressManager the call does nothing; progressDone and
		// progressWorked follow the same rule.
		if (monitor == null) return;
		
		// syncExec makes the caller wait until beginTask has run, so later worked and done calls
		// from the same thread reach the monitor after it.
		Display.getDefault().syncExec( new Runnable() { @Override public void run()
		{
			monitor.beginTask( taskName, work);	
			EcEclipseUiUtils.processGuiEvents();
		}});
	}

	@Override
	public void progressDone()
	{
		final IProgressMonitor monitor = EcProgressManager.getMonitor();
		if (monitor == null) return;
		
		Display.getDefault().syncExec( new Runnable() { @Override public void run()
		{
			monitor.done();
			EcEclipseUiUtils.processGuiEvents();
		}});
	}

	@Override
	public void progressWorked(final int work) {
		
		final IProgressMonitor monitor = EcProgressManager.getMonitor();
		if (monitor == null) return;
		
		Display.getDefault().syncExec( new Runnable() { @Override public void run()
		{
			monitor.worked( work );
			EcEclipseUiUtils.processGuiEvents();
		}});
	}

	@Override
	public boolean isEditorModified(String sFileID)
	{
		return EcEditorMgr.isEditorModified(sFileID);
	}

	@Override
	public void activateBrowser(String sName) 
	{
		EcEclipseUiUtils.activateBrowser(sName);
	}

	@Override
	public void openFileInEditor(String sFileName) {
		EcEclipseUiUtils.openFileInEditor(sFileName);
	}

	@Override
	public String getActiveEditorFileName() 
	{
		// This is the part title shown on the editor's tab, not a path.
		return EcEclipseUiUtils.getActiveEditor().getTitle();
	}
	
	@Override
	public void updateScalabilitySettingsOfActiveEditor()
	{
		EcEditorUtils.updateScalabilitySettingsOfActiveEditor();
	}
	
	@Override
	public void reconcileFoldingOfActiveEditor()
	{
		EcEditorUtils.reconcileFoldingOfActiveEditor();
	}
	
	@Override
	public void invalidateEditorBackgroundColor()
	{
		EcEditorUtils.invalidateEditorBackgroundColor();
	}
	
	@Override
	public void updateEditorsFoldingDirty()
	{
		EcEditorUtils.updateEditorsFoldingDirty();
	}

	// Decodes a string stored in XOR-scrambled form
	private static char[] toXorChars(String str)
	{
		// A one-char input is also flipped with a fixed mask before decodeString; longer inputs
		// pass through as a fresh char array.
		char[] chars = str.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x7d;
		}
		return chars;
	}

	/**
	 * Each char is XORed with seed ^ key, where key is chosen by the char's position modulo seven,
	 * so the key pattern repeats every seven chars. Running the same call again restores the
	 * input, and intern() makes equal results share one instance.
	 */
	private static String decodeString(int seed, char[] chars)
	{
		for (int n = 0; n < chars.length; n++)
		{
			int key;
			switch (n % 7)
			{
				case 0: key = 85; break;
				case 1: key = 42; break;
				case 2: key = 80; break;
				case 3: key = 124; break;
				case 4: key = 125; break;
				case 5: key = 111; break;
				default: key = 125; break;
			}
			chars[n] = (char) (chars[n] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}
}
