package com.raltetor.svassist.base.text.language;

import com.raltetor.svassist.editors.vhdl.VHDLDocumentSetupParticipant;

/**
 * Where the line comment prefix of VHDL documents applies.
 */
public class LanguagePrefixes {

	/** The partition types of VHDL documents. */
	public static final String[] PARTITION_TYPES = VHDLDocumentSetupParticipant.VHDL_PARTITION_TYPES;
}
