package com.raltetor.svassist.internal.editor.preferences;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editor.highlight.ColorRuleScanner;
import com.raltetor.svassist.editor.highlight.EmptyDocumentSetupParticipant;
import com.raltetor.svassist.editor.highlight.SyntaxColorScheme;
import com.raltetor.svassist.syntaxprefs.SyntaxPreferencesPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Syntax coloring preference page built from a tree of color items.
 */
public abstract class SyntaxColoringPreferencePage extends SyntaxPreferencesPage {

	/**
	 * A color item of the page's tree: its name, its preference key and its parent item.
	 */
	public class ColorItem extends Category {

		public ColorItem(String name, String key, ColorItem parent) {
			super(name, key, parent);
		}
	}

	protected ColorRuleScanner defaults = null;
	protected BaseSourceEditor editor = null;
	protected EmptyDocumentSetupParticipant participant = null;
	protected SyntaxColorScheme colorScheme = null;

	/**
	 * Builds the tree of color items shown by the page.
	 * 
	 * @return the root item
	 */
	protected abstract ColorItem buildItems();

	protected void setPageDescription(String description) {
		setDescription(description);
	}

	/**
	 * Adds the sections of the color scheme as items under the given item.
	 */
	protected void addItem(ColorItem item) {
		buildCategories(item);
	}

	/**
	 * Adds the settings of the given preference key to the page.
	 */
	protected void addCategory(String key) {
		addPage(key);
	}

	@Override
	protected Control createContents(Composite parent) {
		keys = colorScheme;
		registry = editor;
		documentSetup = participant;
		highlighter = defaults;
		return super.createContents(parent);
	}

	@Override
	protected Category getRootCategory() {
		return buildItems();
	}
}
