/*
 * Installs a FastPartitioner, under the partitioning id in partitionId, on each document that
 * supports IDocumentExtension3. The partitioner uses the SystemVerilog partition scanner and its
 * token types, and documents without that extension are left unpartitioned.
 */
package com.raltetor.svassist.editors.vlog;

import com.raltetor.svassist.editor.highlight.assist.SystemVerilogPartitionScanner;
import com.raltetor.svassist.editor.highlight.EmptyDocumentSetupParticipant;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;

/**
 * Verilog file document setup participant. Installs the document partitioner.
 *
 */
public class VerilogDocumentSetupParticipant extends EmptyDocumentSetupParticipant {
		
	/**
	 * Filled on first use and then shared by every document this class sets up.
	 */
	private static RuleBasedPartitionScanner partitionScanner;
	/**
	 * Computed once at class load through toXorChars and decodeChars.
	 */
	public static final String partitionId = decodeChars(85, toXorChars("")); 
	
	private static RuleBasedPartitionScanner getPartitionScanner() {
		if (partitionScanner == null)
			partitionScanner = SystemVerilogPartitionScanner.getInstance();
		return partitionScanner;
	}
	
	public void setup(IDocument document) {
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			// Each document gets its own partitioner, while the scanner behind it is shared.
			IDocumentPartitioner partitioner = new FastPartitioner(
					getPartitionScanner(),
					SystemVerilogPartitionScanner.allTokenTypes);
			extension3.setDocumentPartitioner(partitionId, partitioner);
			partitioner.connect(document);
		}
	}
	
	/**
	 * Only a one-char string is changed, XORing its char with 0x60; others, including an empty
	 * one, pass through as they are.
	 */
	private static char[] toXorChars(String str) {
		char[] newStr = str.toCharArray();
		if (newStr.length == 1)
			newStr[0] ^= 0x60;
		return newStr;
	}

	/**
	 * Same scheme as in the editor, with a different position table: each char is XORed with a
	 * table value combined with initialKey, and the result is interned.
	 */
	private static String decodeChars(int initialKey, char[] cStr) {
		if (cStr.length <= 0)
			return new String(cStr).intern();
		
		char[] newCStr = null;
		char key = (char)initialKey;
		int ctr = 0;
		newCStr = cStr;
		
		for (ctr = 0; ctr < newCStr.length; ++ctr) {
			
			switch (ctr % 7) {
			case 0x00: key = 0x72; break;
			case 0x01: key = 0x4D; break;
			case 0x02: key = 0x7A; break;
			case 0x03: key = 0x64; break;
			case 0x04: key = 0x2C; break;
			case 0x05: key = 0x1B; break;
			default: key = 0x60; break;
			}
			
			key ^= (char)initialKey;			
			newCStr[ctr] = (char)(newCStr[ctr] ^ key);
		}
		return new String(newCStr).intern();
	}
}
