package com.raltetor.svassist.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Asks the user a question.
 */
public class EcAsk {

	/**
	 * Asks a question the user answers with Yes or No.
	 * @param title
	 * 		The dialog's title.
	 * @param question
	 * 		The question.
	 * @return
	 * 		true if the user answered Yes.
	 */
	public static boolean askYesNo(String title, String question) {
		return MessageDialog.openQuestion(PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(), title,
				question);
	}
}
