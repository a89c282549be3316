/*
 * Window and orientation settings for a single activity.
 */
package platform;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public final class ScreenHelper
{
  public static void setStatusBarColor(Activity activity, int color)
  {
    activity.getWindow().setStatusBarColor(color);
  }

  public static void setSensorOrientation(Activity activity, boolean sensor)
  {
    // true lets the device sensor rotate the screen; false locks it to portrait.
    // DefaultActivityStyle passes the stored preference here.
    activity.setRequestedOrientation(sensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }
}
