/*
 * Posts the refresh and availability callbacks to the main looper on construction; subscribe runs
 * purchase-done at once and returns true.
 */
package billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the store's billing, not rebuilt here: every purchase flow ends unpaid.
 */
public class BillingHelper
{
  private final Activity activity;
  private final Runnable purchaseDone;

  public BillingHelper(Activity activity, Runnable refresh, Runnable purchaseDone, Runnable availabilityChecked)
  {
    this.activity = activity;
    this.purchaseDone = purchaseDone;
    // posted, as a store connection would report
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(refresh);
    handler.post(availabilityChecked);
  }

  public boolean isAvailable()
  {
    return true;
  }

  public boolean subscribe()
  {
    purchaseDone.run();
    return true;
  }

  public void manageSubscription()
  {
    activity.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName())));
  }

  public void release()
  {
    Log.i("BillingHelper", "session released");
  }
}
