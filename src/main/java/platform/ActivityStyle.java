/*
 * Setup applied to an activity before its views exist; BaseActivity.onCreate calls it first.
 */
package platform;

import android.app.Activity;

public interface ActivityStyle
{
  void apply(Activity activity);
}
