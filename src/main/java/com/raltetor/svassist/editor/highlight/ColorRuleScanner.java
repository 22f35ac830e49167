/*
 * Builds the syntax-highlighting rules for an editor as one word rule whose words are the keys of
 * the style map from the color table, each mapped to a token carrying that style's color and style
 * bits. Words the rule does not list get a token colored from the editors preference store, looked
 * up with a key that is decoded once when the class loads. The constructor and refreshRules both
 * rebuild the rules this way, so calling refreshRules after styles change swaps in new tokens.
 */
package com.raltetor.svassist.editor.highlight;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

/**
 *  This is to refresh the color of a code segments
 */
public abstract class ColorRuleScanner extends RuleBasedScanner
{
    private static final String colorKey = decode("");
    private SyntaxColorScheme fColorTable;
    protected boolean ignoreCase;


    /**
     * Constructor
     * 
     * @param colorTable
     * @param ignoreCase
     */
    public ColorRuleScanner(SyntaxColorScheme colorTable, boolean ignoreCase)
    {
        fColorTable   = colorTable;
        setRules(createRules(colorTable.loadStyles(), ignoreCase));
        // The flag is stored after setRules, so createRules uses its parameter here and never
        // reads the field.
        this.ignoreCase   = ignoreCase;
    }

    public void refreshRules()
    {
        // Reloads the styles each time and creates new Color objects on every rebuild.
        setRules(createRules(fColorTable.loadStyles(), ignoreCase));
    }

    protected IRule [] createRules(Map<String, TextStyle> styles, boolean ignoreCase)
    {
        String[] settings = SyntaxConfiguration.getSettings();
        IPreferenceStore ps = EditorsPlugin.getDefault().getPreferenceStore();

        // This color is used for the token of words that have no entry of their own in the map.
        RGB color = PreferenceConverter.getColor(ps, colorKey);
        Color  colr  = new Color(Display.getCurrent(), color);
        Token   tok  = new Token(new TextAttribute(colr));

        WordRule wordRule = new WordRule(new JavaIdentifierWordDetector(), tok, ignoreCase);
        Iterator<Entry<String, TextStyle>> iter = styles.entrySet().iterator();
        // with cached settings the first entry, if there is one, is taken without checking hasNext()
        boolean checkNext = settings == null || !iter.hasNext();
        while (!checkNext || iter.hasNext())
        {
            checkNext = true;
            Entry<String, TextStyle> entry = iter.next();
            String key = entry.getKey();
        
            if (key.isEmpty() || key.contains(""))
            { 
                continue;
            }
            
            // Each style gets its own Color and a token that carries the style bits from the
            // table.
            colr = new Color(Display.getCurrent(), entry.getValue().getColor());
            tok  = new Token(new TextAttribute(colr, null, entry.getValue().getStyleBits()));
            wordRule.addWord(key, tok);
        }
        return(new IRule[] {wordRule});
    }

    private static char[] toChars(String code)
    {
        char[] chars = code.toCharArray();
        int k = 0x64;

        // Only a one-character input gets this extra XOR before decode applies its masks.
        if(chars.length == 1)
            chars[0] ^= k;
        return chars;
    }

    private static String decode(String encoded)
    {
        char[] chars = toChars(encoded);
        int key = 50;
        int i,mask;
        int length = chars.length;
        for(i = 0; i < length; i++){
            // The mask repeats every seven positions: at index 8, 8%7 is 1, so the mask is 0x4 and
            // the character is XORed with 50^0x4, which is 0x36.
            switch(i%7)
            {
            case 0: mask = 0x49; break;
            case 1: mask = 0x4; break;
            case 2: mask = 0x7c; break;
            case 3: mask = 0x58; break;
            case 4: mask = 0x16; break;
            case 5: mask = 0x5d; break;
            default: mask = 0x64; break;
            }
            chars[i] = (char) (chars[i]^(key^mask));
        }
        return new String(chars).intern();
    }
}
