/*
 * Opens the startup screen, steps the main looper until a dialog or next screen appears, presses
 * OK on any dialog, then follows to the main menu, printing each screen's text.
 */
package words.gui.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import words.gui.android.activities.mainmenu.MainMenuActivity;
import words.gui.android.activities.startup.StartupActivity;

/**
 * Stand-in for the Android host: starts the app under Robolectric, prints its screens and dialog,
 * and presses OK as a user would. The tests drive the screens with it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
  @Test
  public void start() throws Exception
  {
    StartupActivity splash = startSplash(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("words.gui.android"));
    System.out.println("Splash: " + text(splash));
    if (getLatestAlertDialog() != null)
    {
      System.out.println("Dialog, OK pressed: " + pressOk());
    }
    System.out.println("Main menu: " + text(follow(splash, MainMenuActivity.class)));
  }

  static <T extends Activity> T open(Class<T> type, Intent intent)
  {
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  static <T extends Activity> T follow(Activity activity, Class<T> type)
  {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return open(type, intent);
  }

  static String text(Activity activity)
  {
    return shadowOf(activity.<ViewGroup>findViewById(android.R.id.content)).innerText();
  }

  // runs the main looper until the condition holds, while workers run
  static void waitFor(BooleanSupplier condition) throws InterruptedException
  {
    // Stops after 500 rounds of 10 ms sleeps, about five seconds, without failing if the condition
    // never holds.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
    {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  static StartupActivity startSplash(Intent intent) throws InterruptedException
  {
    StartupActivity splash = open(StartupActivity.class, intent);
    waitFor(() -> getLatestAlertDialog() != null || shadowOf(splash).peekNextStartedActivity() != null);
    return splash;
  }

  static String pressOk()
  {
    AlertDialog dialog = getLatestAlertDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(dialog).getMessage().toString();
  }
}
