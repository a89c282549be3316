/*
 * Opens the app's store page in whatever handles a view intent, or shows a long toast when no app
 * can.
 */
package platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class WebPage
{
  public static void open(Activity activity, int notFoundMessageId)
  {
    // The page is built from this app's package name.
    Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    try
    {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }
    catch (ActivityNotFoundException e)
    {
      // When no activity can show the link, the toast uses the message id the caller passed in.
      Toast.makeText(activity, notFoundMessageId, Toast.LENGTH_LONG).show();
    }
  }
}
