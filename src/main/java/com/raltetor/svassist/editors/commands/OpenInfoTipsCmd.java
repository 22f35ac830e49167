/*
 * Opens the content-assist popup in an SV editor with a completion processor in info-tips mode. It
 * takes the ContentAssistant from the editor's viewer configuration and sets the mode on the
 * processor under the first id. It then reinstalls the assistant on the viewer, shows completions,
 * and clears the mode on the processor under the second id. For any other editor it does nothing.
 */
package com.raltetor.svassist.editors.commands;

import com.raltetor.svassist.common.commands.EcBaseCmdHandler;
import com.raltetor.svassist.editor.highlight.assist.CompletionProcessor;
import com.raltetor.svassist.editors.vlog.SVEditor;
import com.raltetor.svassist.ui.EcEclipseUiUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.ui.IEditorPart;

public class OpenInfoTipsCmd extends EcBaseCmdHandler {

    /**
     * Filled in the static block; holds the two processor keys used to look up processors in the
     * assistant.
     */
    private static final String[] processorIds;
    static{
    	// One packed block decoded with delta 56; the first chunk is 29 characters long, and the
    	// character after each chunk gives the next length. A zero-length block leaves both
    	// entries empty.
    	String[] m=new String[2];int count=0,cLen="".length();char cLim='\u001d';int cPtr=-1;
    	while(true){if(cLen==0){java.util.Arrays.fill(m,"");break;}cPtr++;m[count++]=decodeString(56,prepareKey("".substring(cPtr,cPtr+cLim)));
    	if((cPtr+=cLim)>=cLen){break;}else{cLim="".charAt(cPtr);}}
    	processorIds=m;
    }
	@Override
    public Object baseExecute(ExecutionEvent event,
            IProgressMonitor monitor)
                                     throws ExecutionException {
		IEditorPart part=EcEclipseUiUtils.getActiveEditor();
		if(part instanceof SVEditor){
			SVEditor editor = (SVEditor)part;
			// Both casts assume the configuration returns a ContentAssistant and that the
			// processors are CompletionProcessor instances; any other type throws
			// ClassCastException.
			ContentAssistant assistant = (ContentAssistant)editor.getViewerConfiguration().getContentAssistant(editor.getViewer());
			CompletionProcessor processor = (CompletionProcessor)assistant.getContentAssistProcessor(processorIds[0]);
			processor.setInfoTipsMode(true);
			assistant.uninstall();
			// The assistant is uninstalled and installed again on the current viewer before
			// showPossibleCompletions runs.
			assistant.install(editor.getViewer());
			assistant.showPossibleCompletions();
			((CompletionProcessor)assistant.getContentAssistProcessor(processorIds[1])).setInfoTipsMode(false);
		}
		return null;
	}
	
	// decodes the packed string constants
	private static char[] prepareKey(String keyString){
	    char[] key=keyString.toCharArray();if(key.length<2){key[0]^=4;}return key;
	}
	/**
	 * Same cycling seven-mask XOR as the other handlers, with its own masks; the array is changed
	 * in place and the result is interned.
	 */
	private static String decodeString(int delta,char[] chars){
	    int cMax=chars.length,c,mask;
	    for(int i=0;i<cMax;i++){
	        c=chars[i];
	        switch(i%7){
	        case 0:mask=0x3e;break;
	        case 1:mask=0x45;break;
	        case 2:mask=0x51;break;
	        case 3:mask=0x3b;break;
	        case 4:mask=0x01;break;
	        case 5:mask=0x4f;break;
	        default:mask=0x04;break;
	        }
	        c^=delta^mask;chars[i]=(char)c;
	    }return new String(chars).intern();
	}
}
