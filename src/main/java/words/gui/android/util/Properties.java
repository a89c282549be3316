/*
 * Typed access to the app's default shared preferences. It covers player names, orientation, the
 * custom word list stored as one newline-joined string, the set of backup ids already used, and
 * whether a purchase key exists. Each getInstance makes a fresh wrapper over the application
 * context; all state lives in the preferences.
 */
package words.gui.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import billing.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import words.gui.android.R;

public final class Properties
{
  private final Context context;
  private final SharedPreferences prefs;

  private Properties(Context context)
  {
    this.context = context;
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static Properties getInstance(Context context)
  {
    return new Properties(context.getApplicationContext());
  }

  public String getPlayerName(int index)
  {
    // The index is zero-based and the key one-based: index 0 reads playerName1 and defaults to the
    // formatted default name for 1.
    return prefs.getString("playerName" + (index + 1), context.getString(R.string.default_player_name, index + 1));
  }

  public boolean isSensorOrientation()
  {
    // This key comes from a string resource, unlike the literal keys elsewhere here; unset means
    // portrait.
    return prefs.getBoolean(context.getString(R.string.sensorOrientationKey), false);
  }

  public List<String> getCustomDictionary()
  {
    String words = prefs.getString("customDictionary", "");
    // An empty string maps to an empty list, because split would return one empty word. The
    // returned list is a mutable copy.
    return new ArrayList<>(words.isEmpty() ? List.of() : Arrays.asList(words.split("\n")));
  }

  public void setCustomDictionary(List<String> words)
  {
    // apply writes asynchronously. A word containing a newline comes back as two words.
    prefs.edit().putString("customDictionary", String.join("\n", words)).apply();
  }

  public boolean isIdKnown(String id)
  {
    return prefs.getStringSet("knownIds", Set.of()).contains(id);
  }

  public void rememberId(String id)
  {
    // Copied because the set that getStringSet returns must not be modified.
    Set<String> ids = new HashSet<>(prefs.getStringSet("knownIds", Set.of()));
    ids.add(id);
    prefs.edit().putStringSet("knownIds", ids).apply();
  }

  // Only a real store records a purchase.
  public Purchase getPurchase()
  {
    // Only the presence of the key counts; its stored value is ignored.
    return prefs.contains("purchase") ? new Purchase() : null;
  }

  public boolean isSubscribed()
  {
    return getPurchase() != null;
  }
}
