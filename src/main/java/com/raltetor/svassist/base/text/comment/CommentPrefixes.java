package com.raltetor.svassist.base.text.comment;

import com.raltetor.svassist.editor.highlight.assist.SystemVerilogPartitionScanner;

/**
 * Where the line comment prefix of SystemVerilog/Verilog documents applies.
 */
public class CommentPrefixes {

	/** The partition types of SystemVerilog/Verilog documents. */
	public static final String[] PARTITION_TYPES = SystemVerilogPartitionScanner.allTokenTypes;
}
