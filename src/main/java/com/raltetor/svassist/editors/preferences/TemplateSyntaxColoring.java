/*
 * Builds a syntax-coloring preference page for templates. The constructor fills the inherited
 * color keys, registry, document setup and highlighter fields and loads a preview source.
 * getRootCategory builds a category tree and registers pages, taking every label and id from a
 * string table. That table is built once when the class loads, by XOR-decoding chunks of packed
 * blocks, so it is ready before any constructor runs.
 */
package com.raltetor.svassist.editors.preferences;

import com.raltetor.svassist.editors.templates.EcTemplateEditor;
import com.raltetor.svassist.editors.templates.TemplateColorProvider;
import com.raltetor.svassist.editors.templates.TemplateDocumentSetupParticipant;
import com.raltetor.svassist.editors.templates.TemplateSourceViewerConfiguration;
import com.raltetor.svassist.editors.templates.TemplateSyntaxHighlightScanner;
import com.raltetor.svassist.editor.highlight.SyntaxConfiguration;
import com.raltetor.svassist.syntaxprefs.SyntaxPreferencesPage;
import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.EcHelpContexts;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TemplateSyntaxColoring extends SyntaxPreferencesPage {

  private static final String[] decodedStrings = decodeStrings();

  public TemplateSyntaxColoring() {
    // Set up the inherited editor objects.
    keys = TemplateColorProvider.getColorProvider();
    registry = new EcTemplateEditor();
    documentSetup = new TemplateDocumentSetupParticipant();
    highlighter = TemplateSyntaxHighlightScanner.getScanner();
    loadSource(decodedStrings[18]);
  }

  @Override
  public SyntaxConfiguration getNewSourceConfiguration() {
    // Uses the registry assigned in the constructor, so it depends on the constructor having run.
    return new TemplateSourceViewerConfiguration(registry);
  }

  @Override
  protected Control createContents(Composite parent) {
    // The help context is attached to parent before the superclass builds the page contents.
    EcEclipseUiUtils.setContextHelp(parent, EcHelpContexts.PREFS_EDIT_VER_DLG);
    return super.createContents(parent);
  }

  @Override
  protected Category getRootCategory() {
    // The root has null fields and only serves as the parent; the categories below are never
    // stored, so root is the only handle returned.
    final Category root = new Category(null, null, null);
    new Category(decodedStrings[12], decodedStrings[24], root);
    new Category(decodedStrings[20], decodedStrings[5], root);
    new Category(decodedStrings[23], decodedStrings[17], root);
    new Category(decodedStrings[8], decodedStrings[14], root);
    new Category(decodedStrings[9], decodedStrings[0], root);
    new Category(decodedStrings[16], decodedStrings[13], root);
    new Category(decodedStrings[6], decodedStrings[7], root);
    new Category(decodedStrings[19], decodedStrings[11], root);
    addPage(decodedStrings[2]);
    addPage(decodedStrings[10]);
    addPage(decodedStrings[21]);
    addPage(decodedStrings[1]);
    addPage(decodedStrings[15]);
    addPage(decodedStrings[22]);
    addPage(decodedStrings[3]);
    addPage(decodedStrings[4]);
    return root;
  }
  private static char[] toKeyChars(String ks) {
    char[] kchs = ks.toCharArray();
    // Only a one-character chunk gets its first char flipped with 0x2f before the positional XOR.
    if(kchs.length < 2){
      kchs[0] = (char)(kchs[0] ^ 0x2f);
    }
    return kchs;
  }
  private static String decodeString(int start, char[] encStr) {
    int count = encStr.length;
    // The mask cycles every 7 chars: with start 105 and index 8, 8 % 7 = 1 selects mask 28, so the
    // char is XORed with 105 ^ 28 = 117.
    for (int index = 0; index < count; index++) {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 27;
          break;
        case 1:
          mask = 28;
          break;
        case 2:
          mask = 19;
          break;
        case 3:
          mask = 117;
          break;
        case 4:
          mask = 10;
          break;
        case 5:
          mask = 24;
          break;
        default:
          mask = 47;
          break;
      }
      encStr[index] = (char)(encStr[index] ^ (start ^ mask));
    }
    return new String(encStr).intern();
  }
  /*
   * Decodes two packed blocks, the first with key 105 and the second with
   * key 92. The first chunk length of each block is fixed, every further
   * length is the character in front of its chunk.
   */
  private static String[] decodeStrings() {
      // count is not reset between the loops, so the second block's strings fill the slots after
      // the first block's.
      String[] decodedStrings1 = new String[25];
      int count = 0;
      String packed = "";
      int packedLength = ""
          .length();
      char chunkLength = '\t';
      int pos = -1;
      while (true) {
        // An empty first block fills every slot with the empty string and stops.
        if (packedLength == 0) { java.util.Arrays.fill(decodedStrings1, ""); break; }
        // pos starts at -1, so the first chunk of fixed length 9 covers 0..8; the char at 9 then
        // gives the next length, and pos++ moves past it.
        pos++;
        decodedStrings1[count++] = decodeString(105,
            toKeyChars(packed.substring(pos, pos + chunkLength)));
        if ((pos += chunkLength) >= packedLength) {
          break;
        }
        chunkLength = packed.charAt(pos);
      }
      // The second block resets pos and chunkLength and keeps count; an empty block leaves the
      // existing slots as they are.
      packed = "";
      packedLength = "".length();
      chunkLength = '\u0011';
      pos = -1;
      while (true) {
        if (packedLength == 0) break;
        pos++;
        decodedStrings1[count++] = decodeString(92,
            toKeyChars(packed.substring(pos, pos + chunkLength)));
        if ((pos += chunkLength) >= packedLength) {
          break;
        }
        chunkLength = packed.charAt(pos);
      }
      return decodedStrings1;
  }
}
