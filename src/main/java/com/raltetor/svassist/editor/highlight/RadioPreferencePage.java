/*
 * Builds a preference page with a single two-option radio group, stored in the editors plugin's
 * preference store. Every text on the page, the preference key and the two stored values come from
 * the labels array that decodeStrings fills once at class load. createFieldEditors uses these for
 * the group title, option labels and values. performOk accepts the page only when the stored value
 * equals one of the two option values.
 */
package com.raltetor.svassist.editor.highlight;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class RadioPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    private RadioGroupFieldEditor modeEditor;
    private String modeKey;
    
    private final String defaultKey;
    private final String altKey;

    /**
     * Nine slots, filled in order: the first block starts at index 0 and the second continues
     * where it stopped.
     */
    private static final String[] labels = decodeStrings();
    
    public RadioPreferencePage()
    {
        super( FieldEditorPreferencePage.GRID );

        defaultKey     = labels[0];
        altKey         = labels[1];

        setPreferenceStore( com.raltetor.svassist.editors.EcEditorsPlugin.getDefault().getPreferenceStore() );
        setDescription( labels[5] );
    }
    
    @Override protected Control createContents( Composite parent )
    {
        Control control = super.createContents( parent );

        return control;
    }

    public void init( IWorkbench workbench )
    { ; }

    @Override protected void createFieldEditors()
    {
        // Each row is {label, value}, so the stored values are labels[8] and labels[4], the same
        // two that performOk accepts.
        String [][] labelsAndValues = new String [][] { {labels[7], labels[8]}, {labels[2], labels[4]} };

        modeKey    = labels[3];
        // Using the row count as the column count lays the two buttons out side by side.
        modeEditor = new RadioGroupFieldEditor( modeKey, labels[6], labelsAndValues.length, labelsAndValues, getFieldEditorParent() );

        addField( modeEditor );
    }

    @Override public boolean performOk()
    {
        // super.performOk writes the field editor's value into the store first, so the check below
        // reads the value just chosen.
        boolean success = super.performOk();
        if( success )
        {
            IPreferenceStore store = getPreferenceStore();
            String           mode  = store.getString( modeKey );
            // Any other value makes performOk return false, and the preference dialog then stays
            // open.
            if( !mode.equals( labels[4] ) && !mode.equals( labels[8] ) )
            { success = false; }
        }
        return success;
    }

    // Unpacks two blocks of length-prefixed, XOR-scrambled strings
    private static String[] decodeStrings()
    {
        String[] result      = new String[9];
        int      count       = 0;
        String   packed      = "";
        int      length      = packed.length();
        int      chunkLength = 10;
        int      seed        = 123;
        boolean  lastBlock   = false;
        int      pos         = -1;
        // Each pass steps over the length char at pos, cuts chunkLength chars and decodes them. If
        // text remains, the char right after the chunk gives the next chunk's length. For example,
        // a first chunk covers 0 to 9, the char at 10 sets the next length, and the next chunk
        // starts at 11.
        while( true )
        {
            // A zero-length block fills every slot not yet written with an empty string and ends
            // the loop, so no slot is left null.
            if( length == 0 ) { java.util.Arrays.fill( result, count, result.length, "" ); break; }
            pos++;
            String chunk = packed.substring( pos, pos + chunkLength );
            result[count++] = decodeString( seed, toXorChars( chunk ) );
            pos += chunkLength;
            if( pos < length )
            {
                chunkLength = packed.charAt( pos );
                continue;
            }
            if( lastBlock )
            {
                break;
            }
            // When the first block runs out, the loop switches to the second block, which has its
            // own first chunk length and seed; running out of that block ends the loop.
            packed      = "";
            length      = packed.length();
            chunkLength = 26;
            seed        = 112;
            pos         = -1;
            lastBlock   = true;
        }

        return result;
    }

    private static char[] toXorChars( String str )
    {
        // A one-char chunk is also flipped with a fixed mask before decoding.
        char[] initialChars = str.toCharArray();

        if( initialChars.length < 2 )
         initialChars[ 0] = (char) (initialChars[ 0]^76);

        return initialChars;
    }

    /**
     * Each char is XORed with seed ^ key, where key is chosen by the char's position modulo seven,
     * and the result is interned.
     */
    private static String decodeString( int seed, char[] chars )
    {
        for( int n = 0; n < chars.length; n++ )
        {
            int key;
            switch( n%7 )
            {
                case 0: key = 19;  break;
                case 1: key = 95;  break;
                case 2: key = 44;  break;
                case 3: key = 24;  break;
                case 4: key = 125; break;
                case 5: key = 108; break;
                default: key = 76; break;
            }
            chars[ n] = (char)(chars[ n]^(seed ^ key));
        }

        return new String( chars).intern();
    }
}
