/*
 * Text editor for template files built on the shared source editor. It installs a
 * template-specific viewer configuration at setup and again each time the text presentation is
 * invalidated. On save it tells the native project layer which file changed and then refreshes the
 * file browser. String constants are derived at class load through the two private helpers at the
 * end.
 */
package com.raltetor.svassist.editors.templates;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.core.jni.EcProjectNative;
import com.raltetor.svassist.editors.EcFileEditorInput;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.browsers.EcBrowserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;

public class EcTemplateEditor extends BaseSourceEditor {

	private static final String DEFAULT_ID = decode(111, toKeyedChars(""));

	public EcTemplateEditor(){
		super(DEFAULT_ID);
	}
	
	public EcTemplateEditor(String id) {
		super(id);
	}
	
	protected void initializeEditor() {
		super.initializeEditor();

		// The configuration is also kept in the inherited viewerConfiguration field, so base-class
		// code can reach it.
		setSourceViewerConfiguration(viewerConfiguration = new TemplateSourceViewerConfiguration(this));
	}

	/**
	 * Initializes the editor, wrapping file inputs in an EcFileEditorInput.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// File inputs are wrapped as EcFileEditorInput; the early return after that happens only
		// when the resolver's shared holders are non-null.
		BaseSourceEditor[] editorHolders = EcEditorTemplatesResolver.getHolders(); 
		if (input instanceof IFileEditorInput) {
			super.init(site, new EcFileEditorInput(((IFileEditorInput)input).getFile()));
			if(editorHolders != null)
				return;
		}
		super.init(site, input);
	}
	
    public void invalidateTextPresentation() {
		super.invalidateTextPresentation();
		
		SourceViewer sourceViewer = (SourceViewer) getSourceViewer();
		// The old configuration is removed before a fresh one is applied, so its installed helpers
		// do not stay attached.
		sourceViewer.unconfigure();
		sourceViewer.configure(new TemplateSourceViewerConfiguration(this));
	}
    
	/*
	 * @see IWorkbenchPart#doSave(IProgressMonitor)
	 */
    @Override
	public void doSave(IProgressMonitor progressMonitor) {
		try {
    		super.doSave(progressMonitor);

    		String inputFilePath = EcEclipseUiUtils.getInputFilePath(getEditorInput()); 
    		EcProjectNative.getInstance().updateAfterSave(inputFilePath);
		} finally {
			// Runs in finally, so the browser is refreshed even when saving or the native update
			// throws.
			EcBrowserFactory.refreshFileBrowser();
		}
	}

	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		// Only one-character strings get this extra XOR; empty and longer strings pass through
		// unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x12;
		}
		return chars;
	}

	// Decodes an obfuscated string constant.
	private static String decode(int key, char[] chars) {
		// The mask repeats every seven characters; for example, index 8 gives 8 % 7 = 1, so mask
		// 44, and that char is XORed with key ^ 44.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 44;
					break;
				case 2:
					mask = 1;
					break;
				case 3:
					mask = 44;
					break;
				case 4:
					mask = 75;
					break;
				case 5:
					mask = 56;
					break;
				default:
					mask = 18;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
