/*
 * Builds the single partition scanner shared by the template editor, from an ordered list of
 * predicate rules for comments, strings, branch words, variables, keyword lines, scoping lines,
 * preference-driven compiler words, macros and enum/type words. All token names and rule patterns
 * come from a 34-slot string table that a static block fills once when the class loads. The public
 * constants expose some of those slots so other classes can refer to the same content-type names.
 */
package com.raltetor.svassist.editors.templates;

import com.raltetor.svassist.editor.highlight.BaseSourceEditor;
import com.raltetor.svassist.editor.highlight.JavaIdentifierWordDetector;
import com.raltetor.svassist.editor.highlight.PatternWordRule;
import com.raltetor.svassist.editor.highlight.assist.SyntaxColorPreferences;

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
import org.eclipse.jface.text.rules.PatternRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordPatternRule;

public final class TemplatePartitionScanner extends RuleBasedPartitionScanner 
{
	private static final String[] tokenStrings;

		// strings are stored as length-prefixed chunks in two encoded blocks
		static {
			// Each block is read as chunks. The first chunk has a fixed length (3 here, 9 in the
			// second block), and every later chunk is preceded by one character holding its
			// length. For example, with a first length of 3, the chunk covers indexes 0 to 2,
			// index 3 holds the next length n, and the next chunk starts at index 4. The token
			// counter runs on from the first block into the second.
			int token =0;
			String[] tokenStrings_temp = new String[34];
		    String enc="";
		    int len = enc.length();
		    int chunk = 3;
		    int i = -1;
		    do {
		    	// An empty first block fills all 34 slots with empty strings, so the later index
		    	// lookups never see null.
		    	if (len == 0) { java.util.Arrays.fill(tokenStrings_temp, ""); break; }
		    	i++;
		    	tokenStrings_temp[token++] = decodeString(65,
		    		decodeChars(enc.substring(i,i+chunk).toCharArray()));
		    	i += chunk;
		    	if (i < len) chunk = enc.charAt(i);
		    } while (i < len);
		    enc = "";
		    len = enc.length();
		    chunk = 9;
		    i = -1;
		    do {
		    	// An empty second block adds nothing and keeps whatever the first block stored.
		    	if (len == 0) break;
		    	i++;
		    	tokenStrings_temp[token++] = decodeString(6,
		    		decodeChars(enc.substring(i,i+chunk).toCharArray()));
		    	i += chunk;
		    	if (i < len) chunk = enc.charAt(i);
		    } while (i < len);
		    tokenStrings = tokenStrings_temp;
		    
		}

    /**
     * These aliases use the same table slots as the Token objects made in createRules, so the
     * names match the token data the scanner returns.
     */
    public static final String Template_PARTITIONING = tokenStrings[5];
    public static final String Template_SingleLine_COMMENT = tokenStrings[2];
    public static final String Template_BRANCHING = tokenStrings[12];
    public static final String Template_COMPILER = tokenStrings[27];
    public static final String Template_KEYWORD = tokenStrings[32];
    public static final String Template_STRING = tokenStrings[17];
    public static final String Template_SCOPING = tokenStrings[16];
    public static final String Template_VAR = tokenStrings[8];
    public static final String Template_MACRO = tokenStrings[6];
    public static final String Template_ENUM = tokenStrings[23];
    public static final String Template_TYPE = tokenStrings[28];
    

    /**
     * Ten slots, passed to FastPartitioner as the legal content types and added to the viewer's
     * configured types.
     */
    public static final String[] Template_PARTITION_TYPES =
     new String[] { tokenStrings[7], tokenStrings[20], tokenStrings[29], tokenStrings[1], tokenStrings[9], 
    		tokenStrings[25], tokenStrings[31], tokenStrings[10], tokenStrings[15], tokenStrings[21] };

    private static TemplatePartitionScanner instance = null;
    /**
     * Created on the first call and returned on every later call, so any change to the rules only
     * shows after a new class load.
     */
    public static TemplatePartitionScanner getTemplateSyntaxhighlightRules() {
        if (instance == null)
            instance = new TemplatePartitionScanner();

        return instance;
    }

    private TemplatePartitionScanner() {
        List<IRule> iRules = createRules();
        IPredicateRule[] rules = new IPredicateRule[iRules.size()];
        // Every rule in the list must implement IPredicateRule, or toArray throws
        // ArrayStoreException.
        iRules.toArray(rules);

        setPredicateRules(rules);
    }

    /**
     * The base scanner tries the rules in list order and the first match wins. That is why comment
     * and string rules come before the word and variable rules, and why the macro word rule and
     * the enum/type map are added last.
     */
    private List<IRule> createRules()
    {
        BaseSourceEditor[] holders = EcEditorTemplatesResolver.getHolders();
        Token srl_comment_TOKEN = new Token(tokenStrings[2]),var_TOKEN = new Token(tokenStrings[8]),branch_TOKEN = new Token(tokenStrings[12]),scop_TOKEN = new Token(tokenStrings[16]),
        		comipiler_TOKEN = new Token(tokenStrings[27]),keyworld_TOKEN = new Token(tokenStrings[32]),macro_TOKEN = new Token(tokenStrings[6]),
        		string_TOKEN = new Token(tokenStrings[17]),type_TOKEN = new Token(tokenStrings[28]),enum_TOKEN = new Token(tokenStrings[23]);
    	List<IRule> rules = new ArrayList<IRule>();
    	rules.add(new EndOfLineRule("", srl_comment_TOKEN));
        // The (char)0 escape means no escape character, and the final true lets an unterminated
        // string run to the end of the document.
        rules.add(new MultiLineRule("", "", string_TOKEN, (char)0, true));
        JavaIdentifierWordDetector iwordDetector = new JavaIdentifierWordDetector(); 
        rules.add(new WordPatternRule(iwordDetector, tokenStrings[0], "", branch_TOKEN));

    	rules.add(new WordPatternRule(iwordDetector, tokenStrings[22], "", branch_TOKEN));
    	rules.add(new WordPatternRule(iwordDetector, tokenStrings[3], "", branch_TOKEN));
        // Variable patterns use no escape character and stop at the end of the line.
        rules.add(new PatternRule(tokenStrings[13], "", var_TOKEN, (char)0, true));
        rules.add(new PatternRule(tokenStrings[24], "", var_TOKEN, (char)0, true));
    	rules.add(new PatternRule(tokenStrings[26], "", var_TOKEN, (char)0, true));
        rules.add(new PatternRule(tokenStrings[14], "", var_TOKEN, (char)0, true));
        rules.add(new PatternRule(tokenStrings[19], "", var_TOKEN, (char)0, true));
    	rules.add(new EndOfLineRule(tokenStrings[33], keyworld_TOKEN));
    	rules.add(new EndOfLineRule(tokenStrings[18], keyworld_TOKEN));
        rules.add(new EndOfLineRule(tokenStrings[30], keyworld_TOKEN));
        rules.add(new EndOfLineRule("", scop_TOKEN));
        // without holders the first entry is read before any hasNext() check
        boolean checkNext = holders == null ? false : true;
        Iterator<?> iterator = SyntaxColorPreferences.getInstance().getPreferenceMap().entrySet().iterator();
        while (true) {
        	if(checkNext && !iterator.hasNext())
            {
                rules.add(new WordPatternRule(iwordDetector, "", "", macro_TOKEN));
                Map<String, IToken> map = new HashMap<String, IToken>();
                map.put(tokenStrings[11], enum_TOKEN);
                map.put(tokenStrings[4], type_TOKEN);
                rules.add(new PatternWordRule(iwordDetector, map));
                return rules;
            }
            // Each preference key is read as a String. A cast error is raised if a key has any
            // other type.
            String s = (String) ((Map.Entry<?, ?>) iterator.next()).getKey();
            if(s.contains(""))
            {
                // A word that starts with the preference key is marked with the compiler token.
                rules.add(new WordPatternRule(iwordDetector, s, "", comipiler_TOKEN));
            }
            checkNext = true;
        }
    }

	private static char [] decodeChars(char [] chars) { 
	   	if(chars.length<2) {chars[0]^=2;} return chars; 
	}
	private static String decodeString(int seed,char[] chars) { 
		for(int i=0;i<chars.length;i++){
			// Same scheme as the other template classes, with its own mask table and the seed
			// passed in by the caller.
			chars[i]=(char) (seed^chars[i]^switch0(i%7));
		} 
		return new String(chars).intern();
	}
	private static int  switch0(int i ){
		switch(i) {
			case 0:return 37;
			case 1:return 33;
			case 2:return 49;
			case 3:return 90;
			case 4:return 33;
			case 5:return 116;
			default:return 2;
		}
	}
}
