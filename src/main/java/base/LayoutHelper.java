/*
 * Sets an activity's layout. When the activity also implements ColorScheme, it paints the window
 * background dark and the list dividers in the accent color.
 */
package base;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import theme.ColorScheme;

public final class LayoutHelper
{
  public static void setContentLayout(Activity activity, int layoutId)
  {
    activity.setContentView(layoutId);
    if (activity instanceof ColorScheme)
    {
      ColorScheme scheme = (ColorScheme) activity;
      activity.getWindow().getDecorView().setBackgroundColor(scheme.getDarkColor());
      // Precondition for a ColorScheme activity: its layout holds a ListView with
      // android.R.id.list.
      ListView list = activity.findViewById(android.R.id.list);
      list.setDivider(new ColorDrawable(scheme.getAccentColor()));
      // The divider height is in pixels.
      list.setDividerHeight(2);
    }
  }
}
