/*
 * Base for the app's activities. Each subclass supplies an ActivityStyle that is applied before
 * the framework's onCreate runs. The class also offers small helpers for intent extra keys,
 * opening activities and system UI flags.
 */
package base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import platform.ActivityStyle;

public abstract class BaseActivity extends Activity
{
  protected abstract ActivityStyle createStyle();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // first, so that the views pick the style up
    createStyle().apply(this);
    super.onCreate(savedInstanceState);
  }

  public static String extraKey(Class<?> activityClass)
  {
    // The full class name is the key, so sender and receiver agree by passing the same class.
    return activityClass.getName();
  }

  protected void openActivity(Class<?> activityClass)
  {
    startActivity(new Intent(this, activityClass));
  }

  protected void setScreenMode(int flags)
  {
    getWindow().getDecorView().setSystemUiVisibility(flags);
  }
}
