package com.raltetor.svassist.ui;

/**
 * Help context ids of the editors' dialogs and preference pages.
 */
public class EcHelpContexts {

	/** Text editor and VHDL syntax colouring preference pages. */
	public static final String PREFS_EDIT_DLG = "com.raltetor.svassist.prefs_edit_dlg";

	/** Verilog and template syntax colouring preference pages. */
	public static final String PREFS_EDIT_VER_DLG = "com.raltetor.svassist.prefs_edit_ver_dlg";

	/** Verilog scalability preference page. */
	public static final String PREFS_EDIT_VERILOG_SCAL_DLG = "com.raltetor.svassist.prefs_edit_verilog_scal_dlg";
}
