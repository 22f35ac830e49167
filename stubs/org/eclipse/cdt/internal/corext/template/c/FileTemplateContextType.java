/*
 * Stand-in for CDT's FileTemplateContextType: the context type of new-file templates.
 */
package org.eclipse.cdt.internal.corext.template.c;

import org.eclipse.jface.text.templates.ContextTypeRegistry;

/**
 * Context type of new-file templates, with the global template variables.
 */
public class FileTemplateContextType extends CodeTemplateContextType {

	public static final String ID = "org.eclipse.cdt.ui.text.filetemplates";

	public FileTemplateContextType(String id, String name) {
		super(id, name);
	}

	/**
	 * Adds the file template context type to the registry.
	 */
	public static void registerContextTypes(ContextTypeRegistry registry) {
		registry.addContextType(new FileTemplateContextType(ID, "File"));
	}
}
