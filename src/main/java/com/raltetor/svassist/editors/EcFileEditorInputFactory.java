/*
 * Serves as the element factory whose ID EcFileEditorInput reports. Its ID and two name fields
 * come from a string table built once, when the class loads: the static initializer splits a
 * character sequence into chunks and turns each chunk into one table entry through decodeChars and
 * decodeString.
 */
package com.raltetor.svassist.editors;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.part.FileEditorInput;

public class EcFileEditorInputFactory implements IElementFactory {

    private final static String kindName;
    private final static String elementName;

    private static final String[] strings;

    static {
        final String[] strs = new String[3];
        int i = 0;
        final String chars = "";
        final int count = chars.length();
        char c = 52;

        // The first chunk's length comes from c with no prefix; after each chunk, j lands on the
        // character that gives the next chunk's length, and the ++j at the top of the next pass
        // steps past it.
        for (int j = -1;;) {
            if (count == 0) { java.util.Arrays.fill(strs, ""); break; }
            ++j;
            final String value = decodeString(14, decodeChars(chars.substring(j, j + c)));
            strs[i++] = value;
            j += c;
            if (j >= count) {
                break;
            }
            c = chars.charAt(j);
        }

        strings = strs;
        kindName = strings[0];
        elementName = strings[2];
    }

    public IAdaptable createElement(IMemento memento) {
        return null;
    }

    /**
     * Returns the ID of this element factory.
     * 
     * @return the element factory ID
     */
    public static String getFactoryId() {
        return EcFileEditorInputFactory.strings[1];
    }

    /**
     * Saves no state for the given file editor input.
     * 
     * @param memento
     *            the storage area for element state
     * @param input
     *            the file editor input
     */
    public static void saveState(IMemento memento, FileEditorInput input) {
    }

    /**
     * Only a chunk of exactly one character gets this extra XOR before the per-position pass.
     */
    private static char[] decodeChars(final String param) {
        char local[] = param.toCharArray();
        if (local.length < 2)
            local[0] ^= 113;
        return local;
    }

    /**
     * Each character is XORed in place with the header and with a mask chosen by its index modulo
     * 7, so index 8 reuses index 1's mask; the result is interned.
     */
    private static String decodeString(final int header, final char[] local5) {
        for (int local4 = local5.length, i = 0; local4 > i; i++)
            local5[i] ^= header
                    ^ ((i % 7) == 0 ? 94 : (i % 7) == 1 ? 104
                            : (i % 7) == 2 ? 125 : (i % 7) == 3 ? 66
                                    : (i % 7) == 4 ? 83 : (i % 7) == 5 ? 71
                                            : 113);
        return new String(local5).intern();
    }

}
