/*
 * Settings entry that shows the subscription state. The summary reads subscribed when a Purchase
 * exists and not subscribed otherwise. refresh reloads it from Properties, where a purchase exists
 * once its key is stored.
 */
package words.gui.android.activities.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import billing.Purchase;

import words.gui.android.R;
import words.gui.android.util.Properties;

public class SubscriptionPreference extends Preference
{
  public SubscriptionPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setAvailable(boolean available)
  {
    // An unavailable entry stays visible but disabled.
    setEnabled(available);
  }

  public void setPurchase(Purchase purchase)
  {
    setSummary(purchase != null ? R.string.subscribed : R.string.not_subscribed);
  }

  public void refresh()
  {
    setPurchase(Properties.getInstance(getContext()).getPurchase());
  }
}
