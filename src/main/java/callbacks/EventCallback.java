/*
 * Adapts ResultCallback for results that carry no value: post(null) ends in onEvent on the
 * activity's UI thread.
 */
package callbacks;

import android.app.Activity;

public abstract class EventCallback extends ResultCallback<Void>
{
  public EventCallback(Activity activity)
  {
    super(activity);
  }

  public abstract void onEvent();

  @Override
  public void onResult(Void value)
  {
    onEvent();
  }
}
