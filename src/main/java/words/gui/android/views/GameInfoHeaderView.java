/*
 * Header strip with an icon and a black title. setup colors the background and fills both
 * children, found by the order they were added in.
 */
package words.gui.android.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GameInfoHeaderView extends LinearLayout
{
  public GameInfoHeaderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // setup finds the children by index, so this order of adding has to stay.
    addView(new ImageView(context));
    TextView title = new TextView(context);
    title.setTextColor(Color.BLACK);
    addView(title);
  }

  // the two optional extras are not shown
  public void setup(int iconId, int titleId, int color, Object extra, Object moreExtra)
  {
    // The color is a packed ARGB int, not a resource id.
    setBackgroundColor(color);
    ((ImageView) getChildAt(0)).setImageResource(iconId);
    ((TextView) getChildAt(1)).setText(titleId);
  }
}
