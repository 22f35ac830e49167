/*
 * Splits SystemVerilog documents into partitions with an ordered list of predicate rules, built
 * once when the shared scanner is first requested. The static initializer fills tokenNames from
 * two packed segments through tokenDecode. Both the public partition type constants and the token
 * data used in createRules come from that table, so the static block has to finish before any rule
 * is built. Keyword words come from the style map of the SyntaxColorPreferences singleton.
 */
package com.raltetor.svassist.editor.highlight.assist;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editor.highlight.JavaIdentifierWordDetector;
import com.raltetor.svassist.editor.highlight.PatternWordRule;
import com.raltetor.svassist.rules.KeywordRule;
import com.raltetor.svassist.rules.WordDetectors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordPatternRule;

/**
 * Partition scanner for SystemVerilog files, built from comment,
 * keyword, word and multi-line rules.
 */
public class SystemVerilogPartitionScanner extends RuleBasedPartitionScanner {
	
	public final static String directiveType;
	public final static String preprocessorType;
	public final static String identifierType;
	public final static String stringLiteralType;
	public final static String escapedIdentifierType;
	public final static String keywordType;
	public final static String numberType;
	public final static String systemTaskType;
	public final static String blockCommentType;
	/**
	 * Holds eight of the nine type constants above; directiveType is not among them.
	 */
	public final static String[] allTokenTypes;

	private static SystemVerilogPartitionScanner instance;
	
	/**
	 * Created on the first call and reused, so createRules runs once and every caller shares the
	 * same rules.
	 */
	public static SystemVerilogPartitionScanner getInstance() {
		if (instance == null) {
			instance = new SystemVerilogPartitionScanner();
		}
		return instance;
	}
	
	private SystemVerilogPartitionScanner() {
		super();
		
		List<IRule> rules = createRules();
		
		// Add rules for all possible partitions
		IPredicateRule[] result = new IPredicateRule[rules.size()];
		// Every rule must implement IPredicateRule, since copying a non-predicate rule into this
		// array throws ArrayStoreException.
		rules.toArray( result );
		
		setPredicateRules( result );
	}

	/**
	 * Creates the list of rules for handling partitions. 
	 */
	private List<IRule> createRules() {
	    // Used only to decide whether the loop below skips its first hasNext() check.
	    BaseSourceEditor[] instances = MergeSourceViewerConfiguration.getInstance();
		IToken singleLineComment = new Token( tokenNames[9]);
		IToken multiLineComment  = new Token( tokenNames[16]);
		IToken systemVerilogKey  = new Token( tokenNames[2]);
		IToken numberKey         = new Token( tokenNames[12]);
		IToken directiveKeyword  = new Token( tokenNames[15]);
		IToken doubleQuoteString = new Token( tokenNames[4]);
		IToken escapedIdString   = new Token( tokenNames[22]);
		IToken preprocessorKey   = new Token( tokenNames[1]);
		IToken sysTaskKey        = new Token( tokenNames[20]);

		// The scanner tries rules in list order and takes the first match, so the comment rules
		// added first get the chance to match before the keyword, word and string rules.
		List<IRule> rules = new ArrayList<IRule>();
		
		// Add rule for single line comments.
		rules.add( new EndOfLineRule( tokenNames[8], singleLineComment));
		
		// Add rule for multi line comments.
		rules.add( new MultiLineRule( tokenNames[6], tokenNames[5], multiLineComment , (char) 0, true ) ); 

		JavaIdentifierWordDetector detector = new JavaIdentifierWordDetector();
		
		// IdentifierWordDetector starts a word only at a backtick and continues it with letters or
		// underscores, so only such words can match the keywords added below.
		KeywordRule keywordRule = new KeywordRule(new WordDetectors.IdentifierWordDetector(), systemVerilogKey );
		// Every style key that passes the filter becomes a keyword.
		// While instances is set, the first entry, if there is one, is read without a hasNext() check.
		Iterator<?> iter = SyntaxColorPreferences.getInstance().loadStyles().entrySet().iterator();
		boolean checkNext = instances == null || !iter.hasNext();
		while (true) {
			if (checkNext && !iter.hasNext()) {
				break;
			}
			String word = (String) ((Map.Entry<?, ?>) iter.next()).getKey();
			if (!word.isEmpty() && word.contains( "" )) {
				keywordRule.addKeyword(word);						
			}
			checkNext = true;
		}
		rules.add( keywordRule );
		
		rules.add( new WordPatternRule( detector, "",	"", directiveKeyword ) );
		
		// Preprocessor, system task and number tokens
		Map<String, IToken> words = new HashMap<String, IToken>();
		
		words.put(tokenNames[17], preprocessorKey);
		words.put(tokenNames[0], sysTaskKey);
		words.put(tokenNames[13], numberKey);
		PatternWordRule pwrule = new PatternWordRule( detector, words );
		rules.add( pwrule );
		
		// Both rules use backslash as the escape character. With breaksOnEOF false, an unclosed
		// string does not match, while an unclosed escaped identifier ends at end of file.
		rules.add( new MultiLineRule( "", "", doubleQuoteString, '\\', false ));
		rules.add( new MultiLineRule( "", "", escapedIdString, '\\', true ));
		
		return rules;
	}

	private static final String[] tokenNames;
	
	static {
		// Sized for 24 names; if the two segments together produce more parts, count runs past the
		// array.
		String[] decoded = new String[24];
		int count = 0;
		// First packed segment, decoded with seed 120
		String packed = "";
		int length = packed.length();
		// Only the first part has a fixed length; each later part is preceded by one char that
		// gives its length. For example, with length 17 the first part covers indices 0 to 16,
		// index 17 holds the next length, and index++ makes that part start at 18.
		int partLength = '\u0011';
		int index = -1;
		while (true) {
			// If the first segment is empty, every slot is filled instead of being decoded.
			if (length == 0) { java.util.Arrays.fill(decoded, ""); break; }
			index++;
			decoded[count++] = tokenDecode(120, packed.substring(index, index + partLength));
			if ((index += partLength) >= length) {
				break;
			}
			partLength = packed.charAt(index);
		}
		// Second packed segment, decoded with seed 58
		packed = "";
		// Continues filling at count, after the first segment's entries, with its own seed and
		// starting length.
		length = packed.length();
		partLength = '\u0010';
		index = -1;
		while (true) {
			if (length == 0) break;
			index++;
			decoded[count++] = tokenDecode(58, packed.substring(index, index + partLength));
			if ((index += partLength) >= length) {
				break;
			}
			partLength = packed.charAt(index);
		}
		tokenNames = decoded;
		
		// These constants are read from the decoded table, so they can only be assigned after
		// tokenNames is set above.
		preprocessorType = tokenNames[3];
		identifierType = tokenNames[10];
		numberType = tokenNames[19];
		blockCommentType = tokenNames[14];
		stringLiteralType = tokenNames[7];
		escapedIdentifierType = tokenNames[23];
		directiveType = tokenNames[18];
		systemTaskType = tokenNames[11];
		keywordType = tokenNames[21];
		allTokenTypes = new String[] {
			preprocessorType, identifierType, stringLiteralType, escapedIdentifierType, 
			keywordType, numberType, systemTaskType, blockCommentType};
	}

	private static String tokenDecode(int seed, String keysString) {
		char[] keys = keysString.toCharArray();
		// A one-char input gets an extra XOR with 0x3c before the loop.
		if (keys.length < 2) keys[0] ^= 0x3c;
		int length = keys.length;
		for (int i = 0; i < length; i++) {
			// Offsets repeat every seven chars and are XORed with the seed first, so char i and
			// char i+7 get the same mask; for example, index 8 uses the mask of index 1.
			int pos = i % 7;
			int offset = 0;
			switch (pos) {
			case 0: offset = 30;  break;
			case 1: offset = 125; break;
			case 2: offset = 29;  break;
			case 3: offset = 58;  break;
			case 4: offset = 112; break;
			case 5: offset = 59;  break;
			default: offset = 60; break;
			}
			offset ^= seed;
			keys[i] ^= offset;
		}
		return new String(keys).intern();
	}
}
