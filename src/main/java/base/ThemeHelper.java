/*
 * Gives every activity the Material theme without an action bar; it has to run before any views
 * are created.
 */
package base;

import android.app.Activity;

public final class ThemeHelper
{
  public static void applyTheme(Activity activity)
  {
    activity.setTheme(android.R.style.Theme_Material_NoActionBar);
  }
}
