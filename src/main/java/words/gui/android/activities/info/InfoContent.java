/*
 * A serializable pair of string resource ids for InfoActivity; each subclass fixes the ids for one
 * page.
 */
package words.gui.android.activities.info;

import java.io.Serializable;

import words.gui.android.R;

public class InfoContent implements Serializable
{
  /**
   * Package-private, so InfoActivity can read them.
   */
  final int titleId;
  final int textId;

  public InfoContent(int titleId, int textId)
  {
    this.titleId = titleId;
    this.textId = textId;
  }

  /**
   * Privacy policy page content, ready to be put as an extra.
   */
  public static class PrivacyPolicy extends InfoContent
  {
    public PrivacyPolicy()
    {
      super(R.string.privacy_policy, R.string.privacy_text);
    }
  }
}
