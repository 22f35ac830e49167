package com.raltetor.svassist.editors.preferences;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editor.highlight.SyntaxConfiguration;
import com.raltetor.svassist.editor.highlight.assist.MergeSourceViewerConfiguration;
import com.raltetor.svassist.editor.highlight.assist.SyntaxColorPreferences;
import com.raltetor.svassist.editor.highlight.assist.SyntaxColorStore;
import com.raltetor.svassist.syntaxprefs.SyntaxPreferencesPage;
import com.raltetor.svassist.editors.vlog.SVEditor;
import com.raltetor.svassist.editors.vlog.VerilogDocumentSetupParticipant;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class VerilogSyntaxColoring extends SyntaxPreferencesPage {
	public VerilogSyntaxColoring() 
	{
        keys = SyntaxColorPreferences.getInstance();
        registry = new SVEditor();
        documentSetup = new VerilogDocumentSetupParticipant();
        highlighter = SyntaxColorStore.getInstance();
        loadSource(keys2[18]);
    }
	@Override
	protected Control createContents(Composite parent) 
	{
		EcEclipseUiUtils.setContextHelp(parent,EcHelpContexts.PREFS_EDIT_VER_DLG);
		return super.createContents( parent );
	}
	
	@Override
	public SyntaxConfiguration getNewSourceConfiguration()
	{
		return new SyntaxColoringConfiguration((SVEditor) registry);
	}
	
	@Override
	protected Category getRootCategory() 
	{

		Category root = new Category(null, null, null);
		Category lang = new Category(keys2[4], null, root);
		buildCategories(lang);
		Category sv = new Category(keys2[16], null, root);
		Category spsv = new Category(keys2[15], keys2[23], lang);
		Category spsva = new Category(keys2[8], keys2[9], lang);
		int state = TextEditorPreferencePage.getState();
		Category sysf = new Category(keys2[10], keys2[11], lang);
		Category word = new Category(keys2[0], keys2[12], lang);
		Category spec = new Category(keys2[3], keys2[19], sv);
		Category deco = new Category(keys2[20], keys2[2], sv);
		Category com = new Category(keys2[22], keys2[7], root);
		Category str = new Category(keys2[1], keys2[21], root);
		addPage(keys2[26]);
		addPage(keys2[17]);
		addPage(keys2[6]);
		addPage(keys2[5]);
		addPage(keys2[14]);
		addPage(keys2[24]);
		addPage(keys2[13]);
		addPage(keys2[25]);
		if(BaseSourceEditor.getCurrent() != null)
		{
			TextEditorPreferencePage.setState(state + 1);
		}
		return root;
	}
	private class SyntaxColoringConfiguration extends MergeSourceViewerConfiguration 
	{
		public SyntaxColoringConfiguration(SVEditor editor)
		{
			super(editor);
		}
		public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) 
		{
			return null;
		}
		@Override
		public IReconciler getReconciler(ISourceViewer sourceViewer) 
		{
			return null;
		}
		@Override
		public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) 
		{
			return null;
		}				
	}
	private static final String[] keys2;
	static 
	{
		String[] decoded = new String[27];
		int count = 0;
		String str = "";
		int n = str.length();
		char len = '\f';
		int i = -1;
		decode: while (true)
		{
			if (n == 0) { java.util.Arrays.fill(decoded, ""); keys2 = decoded; break; }
			int key = 88;
			i++;
			String x = str.substring(i, i + len);
			int s = -1;
			while (true)
			{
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
					keys2 = decoded;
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
					len = '\u000e';
					i = -1;
					break;
				}
				key = 42;
				i++;
				x = str.substring(i, i + len);
				s = 0;
			}
		}
    }

	private static char[] toXorChars(String str) 
	{
		char[] ca = str.toCharArray();
		if(ca.length < 2)
			ca[0] ^= 38;
		return ca;
	}
	private static String decodeString(int key, char[] x)
	{
        int i = 0;
        for(int n = x.length; n > i; i++) {
        	char c = x[i];
        	switch(i % 7) {
        		case 0:  c ^= key ^ 18; break;
        		case 1:  c ^= key ^ 70; break;
        		case 2:  c ^= key ^ 55; break;
        		case 3:  c ^= key ^ 30; break;
        		case 4:  c ^= key ^ 64; break;
        		case 5:  c ^= key ^ 111; break;
        		default:  c ^= key ^ 38; break;
        	}
        	x[i] = c;
        }
        return new String(x).intern();
	}

}
