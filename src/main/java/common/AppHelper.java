/*
 * App-wide helpers. A shared instance builds alert dialogs on a Material dialog theme and derives
 * a status bar color from a header color. Static methods read the installed version name.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;

import platform.Colors;

import words.gui.android.R;

public final class AppHelper
{
  /**
   * Created eagerly; the instance keeps no state.
   */
  private static final AppHelper INSTANCE = new AppHelper();

  public static AppHelper getInstance()
  {
    return INSTANCE;
  }

  public int statusBarColor(int headerColor)
  {
    // Darkens the color by a fifth toward black: 0xFFF1B68A becomes 0xFFC1926E.
    return Colors.shade(headerColor, -0.2f);
  }

  public Context themedContext(Context context)
  {
    // The wrapper gives dialogs the alert theme whatever the activity's own theme is.
    return new ContextThemeWrapper(context, android.R.style.Theme_Material_Dialog_Alert);
  }

  public AlertDialog.Builder createDialogBuilder(Activity activity)
  {
    return new AlertDialog.Builder(themedContext(activity));
  }

  public void showError(Activity activity, int messageId)
  {
    createDialogBuilder(activity).setMessage(messageId).setPositiveButton(R.string.ok, null).show();
  }

  public static String getVersion(Context context)
  {
    try
    {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // The lookup is for the running app's own package; the checked exception is rethrown
      // unchecked.
      throw new IllegalStateException(e);
    }
  }

  public static String getVersionText(Context context)
  {
    // Formats the version string resource with the version name, for example 1.0.
    return context.getString(R.string.version, getVersion(context));
  }
}
