/*
 * Configures the template editor's source viewer: it names the document partitioning, lists the
 * content types, and builds a presentation reconciler. The reconciler pairs each content type with
 * a damager/repairer whose scanner returns one fixed colour and style. The partitioning name and
 * the content-type names come from a 13-slot string table filled once when the class loads. The
 * other type names come from TemplatePartitionScanner.
 */
package com.raltetor.svassist.editors.templates;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editor.highlight.SyntaxConfiguration;
import com.raltetor.svassist.editor.highlight.TextStyle;
import com.raltetor.svassist.editor.highlight.assist.SyntaxColorStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * This is the source viewer configuration for the template editor.
 */
public class TemplateSourceViewerConfiguration extends SyntaxConfiguration
{
    private BaseSourceEditor templateSource;

    public TemplateSourceViewerConfiguration(BaseSourceEditor editor) {
        super();

        this.templateSource = editor;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
    {
        TemplateColorProvider colorProvider = TemplateColorProvider.getColorProvider();
        // Colours are refreshed on every call, so a new reconciler uses the current preference
        // values.
        colorProvider.updateColors();
        PresentationReconciler reconciler = new PresentationReconciler();
        // The reconciler reads partitions under this partitioning name, so it must match the name
        // under which the document's partitioner was registered.
        reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

        BaseSourceEditor[] holders = EcEditorTemplatesResolver.getHolders();
        DefaultDamagerRepairer repairer = new DefaultDamagerRepairer(
            SyntaxColorStore.getInstance());
        // A damager is registered for one content type and a repairer for another. The repairer's
        // type is the one that getConfiguredContentTypes lists first.
        reconciler.setDamager(repairer, configStrings[4]);
        reconciler.setRepairer(repairer, configStrings[9]);
        
        // Each style from the colour provider is bound to its own content type.
        bindColors(reconciler, colorProvider);
        if (holders == null)
    	{
            // The missing holders are only logged, and the reconciler is still returned.
            BaseSourceEditor.log("");
    	}

        return reconciler;
    }
    
    private void bindColors(PresentationReconciler reconciler, TemplateColorProvider colorProvider)
    {
    	bindColor(reconciler, colorProvider.STRING, configStrings[0]); 
        bindColor(reconciler, colorProvider.SINGLE_LINE_COMMENT, configStrings[11]); 
        bindColor(reconciler, colorProvider.BRANCH, configStrings[6]);
        bindColor(reconciler, colorProvider.KEYWORD, configStrings[3]); 
        bindColor(reconciler, colorProvider.SCOPING, configStrings[5]);
        bindColor(reconciler, colorProvider.VAR, configStrings[2]); 
        bindColor(reconciler, colorProvider.ENUM, configStrings[10]);
        bindColor(reconciler, colorProvider.TYPE, configStrings[7]); 
        bindColor(reconciler, colorProvider.COMPILER, configStrings[8]); 
        bindColor(reconciler, colorProvider.MACRO, configStrings[12]); 
    }


    private void bindColor(PresentationReconciler reconciler, TextStyle structure,
        String partition)
    {
        // Display.getCurrent() is only non-null on the UI thread, so this must run there. A new
        // Color is made on each call.
        Color bindcolor =  new Color(Display.getCurrent(),structure.getColor());
        // The background is null, so only the foreground colour and style bits apply. The same
        // object serves as both damager and repairer.
        DefaultDamagerRepairer dr =
            new DefaultDamagerRepairer(
                new ConfigScanner(
                    new TextAttribute(
                        bindcolor,
                        		null,structure.getStyleBits())
                       ));
        reconciler.setDamager(dr, partition);
        reconciler.setRepairer(dr, partition);
    }
    
    @Override
    public String getConfiguredDocumentPartitioning(
        ISourceViewer sourceViewer)
    {
        // Slot 1 of the string table is used as the partitioning name.
        return configStrings[1];
    }
    
    @Override
    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
    {
        // The list holds slot 9 first, then the ten partition types from the scanner, giving
        // eleven entries.
        List<String> list = new ArrayList<String>();
        list.add(configStrings[9]);
        list.addAll(Arrays.asList(TemplatePartitionScanner.Template_PARTITION_TYPES));
        return list.toArray(new String[0]);
    }
    
    private static final String[] configStrings;
	private static char [] decodeChars2(char [] chars) { 
		if(chars.length<2) {chars[0]^=97;} return chars;
	}
	private static String decodeString2(int seed,char[] chars) { 
		for(int i=0;i<chars.length;i++){
			chars[i]=(char) (seed^chars[i]^switch1(i%7));
		} 
		return new String(chars).intern();
	}
	private static int  switch1(int i ){
		switch(i) {
			case 0:return 69;
			case 1:return 30;
			case 2:return 34;
			case 3:return 25;
			case 4:return 88;
			case 5:return 76;
			default:return 97;
		}
	}
	// strings are stored as length-prefixed chunks in two encoded blocks
	static {
		// Same chunk layout as the scanner's table: a fixed first length (8, then 9), with each
		// later chunk preceded by its length character. An empty first block fills all 13 slots
		// with empty strings.
		String[] str_temp = new String[13] ;
		int k=0;
		String enc="";
	    int len = enc.length();
	    int chunk = 8;
	    int i = -1;
	    do
	    { 
	    	 if (len == 0) { java.util.Arrays.fill(str_temp, ""); break; }
	    	 i++;
	    	 str_temp[k++] = decodeString2(116,decodeChars2(enc.substring(i,i+chunk).toCharArray()));
	    	 i += chunk;
	    	 if (i < len) chunk = enc.charAt(i);
	    } while (i < len);
	    enc = "";
	    len = enc.length();
	    chunk = 9;
	    i = -1;
	    do
	    { 
	    	 if (len == 0) break;
	    	 i++;
	    	 // The second block uses seed 33 and continues at the slot where the first block
	    	 // stopped.
	    	 str_temp[k++] = decodeString2(33,decodeChars2(enc.substring(i,i+chunk).toCharArray()));
	    	 i += chunk;
	    	 if (i < len) chunk = enc.charAt(i);
	    } while (i < len);
	   configStrings = str_temp;
	}
}
