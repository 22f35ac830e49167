package com.raltetor.svassist.rules;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.WordRule;

public class KeywordRule extends WordRule implements IPredicateRule {
	private IToken successToken;

	public KeywordRule( IWordDetector detector, IToken successToken ) {
		super( detector );
		BaseSourceEditor[] rules = WordDetectors.IdentifierWordDetector.getRules();
			this.successToken = successToken;
			if (rules != null) {
				BaseSourceEditor.process("");
			}
	}

	/**
	 * Registers a word that is reported with the success token.
	 */
	public void addKeyword( String text ) {
		super.addWord( text, successToken );
	}

	/**
	 * Ignores the resume flag and evaluates as a plain word rule.
	 * 
	 * @see org.eclipse.jface.text.rules.IPredicateRule#evaluate(org.eclipse.jface.text.rules.ICharacterScanner, boolean)
	 */
	public IToken evaluate( ICharacterScanner scanner, boolean resume ) {
		return super.evaluate( scanner );
	}

	public IToken getSuccessToken() {
		return successToken;
	}
}
