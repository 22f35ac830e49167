/*
 * Gives each VHDL document a named partitioning in which "--" line comments and double-quoted
 * strings form their own partitions. SourceConfiguration colors text by these partition types. One
 * scanner is built lazily and shared by every partitioner this class creates.
 */
package com.raltetor.svassist.editors.vhdl;

import com.raltetor.svassist.editor.highlight.EmptyDocumentSetupParticipant;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * VHDL file document setup participant. Installs the document partitioner
 * that separates comments and strings.
 *
 */
public class VHDLDocumentSetupParticipant extends EmptyDocumentSetupParticipant {

	/**
	 * The reconciler in SourceConfiguration asks for this same name, so the two must match.
	 */
	public static final String VHDL_PARTITIONING = "__vhdl_partitioning";
	public static final String VHDL_COMMENT = "__vhdl_comment";
	public static final String VHDL_STRING = "__vhdl_string";
	/**
	 * These are the partitioner's legal content types; text that no rule matches gets the default
	 * content type.
	 */
	public static final String[] VHDL_PARTITION_TYPES = { VHDL_COMMENT, VHDL_STRING };

	private static RuleBasedPartitionScanner partitionScanner;

	private static RuleBasedPartitionScanner getPartitionScanner() {
		if (partitionScanner == null) {
			partitionScanner = new RuleBasedPartitionScanner();
			// At each position the rules are tried in order: a comment runs from "--" to the line
			// end, and a string runs from one quote to the next on the same line.
			partitionScanner.setPredicateRules(new IPredicateRule[] {
					new EndOfLineRule("--", new Token(VHDL_COMMENT)),
					new SingleLineRule("\"", "\"", new Token(VHDL_STRING)) });
		}
		return partitionScanner;
	}

	public void setup(IDocument document) {
		// A document without IDocumentExtension3 cannot hold a named partitioning and is left
		// unpartitioned.
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension3 = (IDocumentExtension3) document;
			IDocumentPartitioner partitioner = new FastPartitioner(
					getPartitionScanner(), VHDL_PARTITION_TYPES);
			extension3.setDocumentPartitioner(VHDL_PARTITIONING, partitioner);
			// Connecting makes the partitioner scan the current text and follow later changes.
			partitioner.connect(document);
		}
	}
}
