package ads;

import android.app.Activity;
import android.util.Log;

import java.util.function.Consumer;

/**
 * Stand-in for the ad and consent service, not rebuilt here: no ads; consent is answered at once.
 */
public class AdSetup
{
  private final Activity activity;
  private final Consumer<Boolean> listener;

  public AdSetup(Activity activity, String appId, Consumer<Boolean> listener, Runnable onError)
  {
    this.activity = activity;
    this.listener = listener;
  }

  public AdSetup setTesting(boolean testing)
  {
    return this;
  }

  public AdSetup setShowAds(boolean showAds)
  {
    return this;
  }

  public AdSetup setFromPreferences(boolean fromPreferences)
  {
    return this;
  }

  public void requestConsent()
  {
    Log.i("AdSetup", "consent requested");
    activity.runOnUiThread(() -> listener.accept(false));
  }
}
