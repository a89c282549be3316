/*
 * Standard activity style: sets the theme, then chooses sensor-driven or portrait orientation from
 * the stored preference. The preference is read afresh on every apply, so a change reaches the
 * next activity that opens.
 */
package common;

import android.app.Activity;

import base.ThemeHelper;

import platform.ActivityStyle;
import platform.ScreenHelper;

import words.gui.android.util.Properties;

public class DefaultActivityStyle implements ActivityStyle
{
  @Override
  public void apply(Activity activity)
  {
    ThemeHelper.applyTheme(activity);
    ScreenHelper.setSensorOrientation(activity, Properties.getInstance(activity).isSensorOrientation());
  }
}
