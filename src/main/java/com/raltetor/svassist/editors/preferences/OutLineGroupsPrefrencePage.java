package com.raltetor.svassist.editors.preferences;

import com.raltetor.svassist.ui.EcEclipseUiUtils;
import com.raltetor.svassist.ui.cdt.browsers.IColumnAwareBrowser;
import com.raltetor.svassist.ui.preferences.ViewPreferencePage;

/**
 * Extends the ViewPreferencePage to create an outline group preference page.
 * 
 * 
 */
public class OutLineGroupsPrefrencePage extends ViewPreferencePage {

  /*
   * Id of the view whose groups the page sets
   */
  private static final String viewId = decodeString(87, toKeyChars(""));

  /**
   * Instantiates an outline groups preference page.
   */
  public OutLineGroupsPrefrencePage() {
    super(viewId);
  }

  /**
   * Performs the action to perform if the OK button is pressed.
   */
  @Override
  public boolean performOk() {
    boolean ok = super.performOk();
    if (ok) {
      IColumnAwareBrowser active = EcEclipseUiUtils.getActiveContentPage();
      if (active != null) {
        active.refresh();
      }
    }

    return ok;
  }
  private static char[] toKeyChars(String ks) {
    char[] kchs = ks.toCharArray();
    if(kchs.length == 1){
      kchs[0] = (char)(kchs[0] ^ 0x66);
    }
    return kchs;
  }
  private static String decodeString(int start, char[] encStr) {
    int count = encStr.length;
    for (int index = 0; index < count; index++) {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 69;
          break;
        case 1:
          mask = 120;
          break;
        case 2:
          mask = 99;
          break;
        case 3:
          mask = 13;
          break;
        case 4:
          mask = 14;
          break;
        case 5:
          mask = 116;
          break;
        default:
          mask = 102;
          break;
      }
      encStr[index] = (char)(encStr[index] ^ (start ^ mask));
    }
    return new String(encStr).intern();
  }
}
