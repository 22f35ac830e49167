package com.raltetor.svassist.editors.commands;

import com.raltetor.svassist.common.commands.EcBaseCmdHandler;
import com.raltetor.svassist.editor.highlight.CommentToggler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class extends the EcBaseCmdHandler to provide the methods to toggle
 * Verilog comments
 */
public class VerilogToggleCommentHandler extends EcBaseCmdHandler {

  private static final String[] decodedStrings = decodeStrings();

  private static final String firstString = decodedStrings[0];
  
  
  /**
   * 
   * Toggles comments through the comment toggler.
   * 
   */
  @Override
  public Object baseExecute(ExecutionEvent event, IProgressMonitor monitor)
      throws ExecutionException {
    CommentToggler.toggleComment(decodedStrings[1], false, false);
    return null;
  }
  private static char[] toKeyChars(String ks) {
    char[] kchs = ks.toCharArray();
    if(kchs.length < 2){
      kchs[0] = (char)(kchs[0] ^ 0x4d);
    }
    return kchs;
  }
  private static String decodeString(int start, char[] encStr) {
    int count = encStr.length;
    for (int index = 0; index < count; index++) {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 95;
          break;
        case 1:
          mask = 6;
          break;
        case 2:
          mask = 94;
          break;
        case 3:
          mask = 31;
          break;
        case 4:
          mask = 56;
          break;
        case 5:
          mask = 35;
          break;
        default:
          mask = 77;
          break;
      }
      encStr[index] = (char)(encStr[index] ^ (start ^ mask));
    }
    return new String(encStr).intern();
  }
  /*
   * Splits the packed block into chunks; the first chunk length is fixed,
   * every further length is the character in front of its chunk.
   */
  private static String[] decodeStrings() {
    String[] decodedStrings1 = new String[2];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0002';
    int pos = -1;
    while (true) {
      if (packedLength == 0) { java.util.Arrays.fill(decodedStrings1, ""); break; }
      pos++;
      decodedStrings1[count++] = decodeString(110,
          toKeyChars(packed.substring(pos, pos + chunkLength)));
      if ((pos += chunkLength) >= packedLength) {
        break;
      }
      chunkLength = packed.charAt(pos);
    }
    return decodedStrings1;
  }
}
