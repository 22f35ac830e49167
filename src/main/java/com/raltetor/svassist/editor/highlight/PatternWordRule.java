package com.raltetor.svassist.editor.highlight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;

public class PatternWordRule implements IPredicateRule
{
	protected IWordDetector wordDetector;
	
	protected IToken successToken;
	
	protected static final int UNSET = -1;
	
	protected int startColumn = UNSET;
	protected String contentType;
	
	private StringBuffer buffer = new StringBuffer();
	private List<Pattern> patterns = new ArrayList<Pattern>();
	private Map<String, IToken> tokensByPattern = new HashMap<String, IToken>();
	
	/**
	 * Constructor with undefined columns
	 * 
	 * @param wordDetector the word detector
	 * @param tokensByPattern the tokens keyed by the regular expression they are returned for
	 */
	public PatternWordRule( IWordDetector wordDetector, Map<String, IToken> tokensByPattern )
	{
		this( wordDetector, tokensByPattern, Token.UNDEFINED );
	}
	
	/**
	 * Constructor with undefined columns.
	 * 
	 * @param wordDetector the word detector
	 * @param tokensByPattern the tokens keyed by the regular expression they are returned for
	 * @param successToken the token to be returned on success
	 */
	public PatternWordRule( IWordDetector wordDetector, Map<String, IToken> tokensByPattern, IToken successToken )
	{				
		this.wordDetector = wordDetector;
		this.successToken = successToken;
		this.tokensByPattern = tokensByPattern;
		
		compilePatterns();
	}
	
	/*
	 * @see IRule#evaluate(ICharacterScanner)
	 */
	public IToken evaluate( ICharacterScanner scanner )
	{
		return evaluate( scanner, false );
	}
	
	/*
	 * @see IRule#getSuccessToken()
	 */
	public IToken getSuccessToken()
	{
		return successToken;
	}
	
	/**
	 * Returns the result of the word evaluation.
	 * 
	 * @return the token to be returned as result of the word evaluation
	 */
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		
		int c= scanner.read();

		if (wordDetector.isWordStart((char) c)) {
			if (startColumn == UNSET || (startColumn == (scanner.getColumn() - 1))) {
			
				buffer.setLength(0);
				do {
					buffer.append((char) c);
					c= scanner.read();
				} while (c != ICharacterScanner.EOF && wordDetector.isWordPart((char) c));
				scanner.unread();
				
				int i = 0;
				for( Map.Entry<String, IToken> tokenByPatternEntry: tokensByPattern.entrySet() )
				{
					String pattern = tokenByPatternEntry.getKey();
					IToken token   = tokenByPatternEntry.getValue();
					
					Matcher matcher = patterns.get( i ).matcher( buffer );
					if( matcher != null 
							&& matcher.matches() )
					{
						return token;
					}
					i++;
				}

				if (successToken.isUndefined())
					rewind(scanner);
				return successToken;
			}
		}

		scanner.unread();
		return Token.UNDEFINED;
	}
	
	/**
	 * Rewinds the scanner.
	 * 
	 * @param scanner the scanner to be rewinded
	 */
	protected void rewind(ICharacterScanner scanner)
	{
		int i= buffer.length();
		while (-- i >= 0)
			scanner.unread();
	}

	private void compilePatterns()
	{
		for( Map.Entry<String, IToken> tokenByPatternEntry: tokensByPattern.entrySet() )
		{
			String pattern = tokenByPatternEntry.getKey();
			
			patterns.add( Pattern.compile( pattern ) );
		}
	}
}
