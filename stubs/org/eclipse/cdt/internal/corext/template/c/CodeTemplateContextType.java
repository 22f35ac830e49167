/*
 * Stand-in for CDT's CodeTemplateContextType: the context type of code templates.
 */
package org.eclipse.cdt.internal.corext.template.c;

import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

/**
 * Context type of code templates, with the global template variables.
 */
public class CodeTemplateContextType extends TemplateContextType {

	public static final String ID = "org.eclipse.cdt.ui.text.codetemplates";

	public CodeTemplateContextType(String id, String name) {
		super(id, name);
		addResolver(new GlobalTemplateVariables.Cursor());
		addResolver(new GlobalTemplateVariables.Dollar());
		addResolver(new GlobalTemplateVariables.Date());
		addResolver(new GlobalTemplateVariables.Year());
		addResolver(new GlobalTemplateVariables.Time());
		addResolver(new GlobalTemplateVariables.User());
	}

	/**
	 * Adds the code template context type to the registry.
	 */
	public static void registerContextTypes(ContextTypeRegistry registry) {
		registry.addContextType(new CodeTemplateContextType(ID, "Code"));
	}
}
