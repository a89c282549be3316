/*
 * Hands a result computed on any thread to the UI thread of the activity passed to the
 * constructor, where onResult runs.
 */
package callbacks;

import android.app.Activity;

/**
 * Runs onResult on the activity's UI thread when posted from a worker.
 */
public abstract class ResultCallback<T>
{
  private final Activity activity;

  public ResultCallback(Activity activity)
  {
    this.activity = activity;
  }

  public abstract void onResult(T value);

  public void post(T value)
  {
    // runOnUiThread runs the lambda at once when called on the UI thread, and queues it otherwise.
    activity.runOnUiThread(() -> onResult(value));
  }
}
