/*
 * Installs a partitioner on each document that supports IDocumentExtension3, so its text is split
 * into content types by one scanner that is built on first use and then shared. The partitioner is
 * registered under an identifier that is computed once when the class loads.
 */
package com.raltetor.svassist.editors.templates;

import com.raltetor.svassist.editor.highlight.EmptyDocumentSetupParticipant;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

public class TemplateDocumentSetupParticipant extends EmptyDocumentSetupParticipant
{
    /**
     * Null until the first setup call; after that, every partitioner created here reuses this one
     * rule set.
     */
    private static RuleBasedPartitionScanner scanner = null;
    private static RuleBasedPartitionScanner getSharedScanner() {
        if( scanner == null )
            scanner = TemplatePartitionScanner.getTemplateSyntaxhighlightRules();
        return scanner;
    }
    
    /**
     * decodeChars may alter a one-character array, then decodeString XORs each character with the
     * seed 78 and a value chosen by its position.
     */
    private static final String partitioningId = decodeString(78, decodeChars("".toCharArray()));

    @Override
    public void setup(IDocument document)
    {
        // Documents without the extension interface get no partitioner and are left unchanged.
        if (document instanceof IDocumentExtension3)
        {
            //Setup partitioner for document
            IDocumentExtension3 extension = (IDocumentExtension3) document;
            IDocumentPartitioner partitioner =
                new FastPartitioner(getSharedScanner(),
                    TemplatePartitionScanner.Template_PARTITION_TYPES) ;
            extension.setDocumentPartitioner(partitioningId, partitioner);
            // Connecting after registration makes the partitioner scan the current text, so
            // partition queries work straight away.
            partitioner.connect(document);
        }
    }
		
	private static char [] decodeChars(char [] chars) { 
		if(chars.length==1) {chars[0]^=114;} return chars;
	}
	private static String decodeString(int seed,char[] chars) { 
		for(int i=0;i<chars.length;i++){
			// Position i picks its mask through i % 7, so the masks repeat every seven characters.
			// For example, index 9 uses the same mask as index 2.
			chars[i]=(char) (seed^chars[i]^switch0(i%7));
		} 
		return new String(chars).intern();
	}
	private static int  switch0(int i ){
		switch(i) {
			case 0:return 113;
			case 1:return 113;
			case 2:return 116;
			case 3:return 34;
			case 4:return 114;
			case 5:return 71;
			default:return 114;
		}
	}
}
