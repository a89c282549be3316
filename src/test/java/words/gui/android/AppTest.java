/*
 * Robolectric tests that drive the settings screen, main menu, dictionary editor, info page and
 * startup flow end to end. Each test gets a fresh PreferencesActivity built in the field
 * initializers, a local BackupServer whose uploads land in the stored map, and Properties over the
 * same preferences. Helpers click preferences by finding their list position, fill in the restore
 * prompt, and idle the main looper so posted work runs. Work on BackupClient threads is awaited by
 * polling, and the server is stopped after each test.
 */
package words.gui.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getShownDialogs;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static words.gui.android.Launch.*;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import words.gui.android.activities.dictedit.DictionaryEditorActivity;
import words.gui.android.activities.info.InfoActivity;
import words.gui.android.activities.mainmenu.MainMenuActivity;
import words.gui.android.activities.prefs.PreferencesActivity;
import words.gui.android.activities.startup.StartupActivity;
import words.gui.android.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
  /**
   * Concurrent, because the server thread writes to it while the test thread reads.
   */
  private final Map<String, String> stored = new ConcurrentHashMap<>();
  /**
   * Listens on the fixed port 8765 for the whole test.
   */
  private final HttpServer server = BackupServer.start(8765, stored);
  /**
   * setup takes the activity through create, start and resume.
   */
  private final ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
  private final PreferencesActivity settings = controller.get();
  private final Properties props = Properties.getInstance(settings);
  /**
   * The folder DictionarySync installs into.
   */
  private final File folder = new File(settings.getFilesDir(), "dictionaries");

  public AppTest() throws Exception
  {
  }

  @After
  public void stopServer()
  {
    server.stop(0);
  }

  private CharSequence summary(String key)
  {
    return settings.findPreference(key).getSummary();
  }

  private void store(String key, String value)
  {
    // commit writes synchronously, so the next assertion sees the value.
    settings.getPreferenceScreen().getSharedPreferences().edit().putString(key, value).commit();
  }

  private void restore(String id, boolean longClick)
  {
    // Opens the id prompt, types the id and presses OK; idling then runs what OK posted.
    click("restore", longClick);
    AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(prompt).getView()).setText(id);
    prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void click(String key, boolean longClick)
  {
    ListView list = settings.getListView();
    int i = 0;
    // Walks the list positions until it reaches the item that is this key's preference.
    while (list.getItemAtPosition(i) != settings.findPreference(key))
    {
      i++;
    }
    if (longClick)
    {
      // Calls the long-click listener directly, with i as both position and id.
      list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
    }
    else
    {
      list.performItemClick(null, i, i);
    }
    // Runs whatever the click posted to the UI thread.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void waitForToast(String text) throws InterruptedException
  {
    // Polls until the latest toast matches; if waiting gives up, the assert then reports the
    // actual text.
    waitFor(() -> text.equals(getTextOfLatestToast()));
    assertEquals(text, getTextOfLatestToast());
  }

  @Test
  public void mainMenuOpensStyledSettings()
  {
    MainMenuActivity menu = open(MainMenuActivity.class, null);
    // The settings button is the only child of the content frame.
    menu.<ViewGroup>findViewById(android.R.id.content).getChildAt(0).performClick();
    PreferencesActivity opened = follow(menu, PreferencesActivity.class);
    ViewGroup header = opened.findViewById(R.id.headerLayout);
    assertEquals("Settings", shadowOf(header).innerText());
    // Header background in the settings color.
    assertEquals(0xFFF1B68A, ((ColorDrawable) header.getBackground()).getColor());
    // This is 0xFFF1B68A shaded by -0.2: red 241 becomes 193, green 182 becomes 146, blue 138
    // becomes 110.
    assertEquals(0xFFC1926E, opened.getWindow().getStatusBarColor());
    assertEquals(0xFF654C3A, ((ColorDrawable) opened.getWindow().getDecorView().getBackground()).getColor());
    assertEquals(0xFFB0B0B0, ((ColorDrawable) opened.getListView().getDivider()).getColor());
    assertEquals(15, opened.getListView().getCount());
  }

  @Test
  public void backOpensMainMenuAndLeavingReleasesBilling()
  {
    // Back finishes the settings screen and starts the main menu.
    settings.onBackPressed();
    follow(settings, MainMenuActivity.class);
    assertTrue(settings.isFinishing());
    controller.destroy();
    // Destroying the activity leaves exactly one log line under the BillingHelper tag.
    assertEquals(1, ShadowLog.getLogsForTag("BillingHelper").size());
  }

  @Test
  public void backupShowsIdAndServerHoldsWords() throws Exception
  {
    // Stored newline-joined, which is the body the server should receive.
    props.setCustomDictionary(List.of("tree", "lake"));
    click("backup", false);
    // The backup runs on a worker thread, so this waits until both the progress dialog and the id
    // dialog are shown.
    waitFor(() -> getShownDialogs().size() == 2);
    assertTrue(getShownDialogs().get(0) instanceof ProgressDialog);
    // The id dialog shows 1, the key the server stored the words under.
    assertEquals("1", shadowOf((AlertDialog) getShownDialogs().get(1)).getMessage());
    assertEquals("tree\nlake", stored.get("1"));
    // The shown id is now known, so restoring it later counts as already used.
    assertTrue(props.isIdKnown("1"));
  }

  @Test
  public void restoreRefusesEmptyKnownAndUnknownIdsThenAddsNewWords() throws Exception
  {
    stored.put("7", "lake\nsun\ntree");
    props.setCustomDictionary(List.of("tree"));
    props.rememberId("5");
    // A blank id, trimmed to empty, opens no import dialog, as the dialog count below shows.
    restore(" ", false);
    // 5 was remembered above, so it is refused with a toast.
    restore("5", false);
    assertEquals("Id already used", getTextOfLatestToast());
    // 9 is not on the server; the 404 reply ends in the Not found toast.
    restore("9", false);
    waitForToast("Not found");
    // 7 holds three words, and tree is already in the dictionary.
    restore("7", false);
    waitForToast("Import finished");
    // 4 prompts, 2 imports
    assertEquals(6, getShownDialogs().size());
    // The maximum is the downloaded word count, 3, not the 2 words actually added.
    assertEquals(3, ((ProgressDialog) getShownDialogs().get(5)).getMax());
    // Existing words come first and new ones follow in backup order; the second tree is skipped.
    assertEquals(List.of("tree", "lake", "sun"), props.getCustomDictionary());
    assertTrue(props.isIdKnown("7"));
  }

  @Test
  public void serverDownToastsAndLongClickCopiesTrace() throws Exception
  {
    // With the server stopped, connecting throws ConnectException, a SocketException, hence No
    // network.
    server.stop(0);
    click("backup", false);
    waitForToast("No network");
    // Restoring after a long click on the entry copies the failure's trace to the clipboard
    // instead of naming the error.
    restore("3", true);
    waitForToast("Error copied to clipboard");
    assertTrue(settings.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString().contains("ConnectException"));
  }

  @Test
  public void longClickOnVersionSendsLog() throws Exception
  {
    // A long click on the version entry uploads the device log; the toast carries the id the
    // server stored it under.
    click("version", true);
    waitForToast("Log sent, id 1");
    // The log opens with App and the version name, as sendLog builds it.
    assertTrue(stored.get("1").startsWith("App 1.0"));
  }

  @Test
  public void unpaidFlowKeepsConsentWhichAsksAgain()
  {
    click("subscription", false);
    // Without a stored purchase, the summary reads Not subscribed even after the click.
    assertEquals("Not subscribed", summary("subscription"));
    click("consentDialog", false);
    // Consent setup leaves exactly one log line under the AdSetup tag.
    assertEquals(1, ShadowLog.getLogsForTag("AdSetup").size());
  }

  @Test
  public void recordedPurchaseShowsSubscribedAndOpensManagement()
  {
    // Any value under the purchase key counts as a purchase.
    store("purchase", "test");
    // Gives the screen time to react to the preference change.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("Subscribed", summary("subscription"));
    // Once there is a purchase, the consent entry is gone from the screen.
    assertNull(settings.findPreference("consentDialog"));
    click("subscription", false);
    // For a subscriber, the click starts a view intent.
    assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
  }

  @Test
  public void showSubscriptionExtraStartsTheFlow()
  {
    store("purchase", "test");
    Intent intent = new Intent(settings, PreferencesActivity.class).putExtra("showSubscription", true);
    // With the showSubscription extra, a subscriber's screen starts the view intent as soon as it
    // opens.
    assertEquals(Intent.ACTION_VIEW, shadowOf(open(PreferencesActivity.class, intent)).getNextStartedActivity().getAction());
  }

  @Test
  public void playerNamesShowInSummaries()
  {
    // An unset name shows the default, numbered from 1.
    assertEquals("Player 1", summary("playerName1"));
    store("playerName1", "Ann");
    assertEquals("Ann", summary("playerName1"));
    // A change made while paused is not shown until resume refreshes the summaries.
    controller.pause();
    store("playerName6", "Bob");
    assertEquals("Player 6", summary("playerName6"));
    controller.resume();
    assertEquals("Bob", summary("playerName6"));
  }

  @Test
  public void versionOpensStorePageOrToasts()
  {
    // The title combines the app name with version name 1.0.
    assertEquals("Words 1.0", settings.findPreference("version").getTitle());
    click("version", false);
    // The store page URL ends with this app's package id.
    assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().endsWith("id=words.gui.android"));
    // From here on, unresolvable intents throw ActivityNotFoundException, so WebPage falls back to
    // its toast.
    shadowOf(settings.getApplication()).checkActivities(true);
    click("version", false);
    assertEquals("Browser not found", getTextOfLatestToast());
  }

  @Test
  public void sensorOrientationSwitchesAtOnceAndStays()
  {
    click("sensorOrientation", false);
    // The toggle takes effect on the open screen at once.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, settings.getRequestedOrientation());
    // Newly opened activities pick it up through DefaultActivityStyle.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, open(MainMenuActivity.class, null).getRequestedOrientation());
    click("sensorOrientation", false);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, settings.getRequestedOrientation());
  }

  @Test
  public void privacyPolicyOpensInfo()
  {
    click("privacyPolicy", false);
    // The info page text starts with the title, a blank line, and then the policy text.
    assertTrue(text(follow(settings, InfoActivity.class)).startsWith("Privacy policy\n\nNames"));
  }

  @Test
  public void customDictionaryEditsAndKeepsWords()
  {
    click("customDict", false);
    DictionaryEditorActivity editor = follow(settings, DictionaryEditorActivity.class);
    // Adds tree, rejects the blank entry and the repeated tree, then adds lake.
    for (String word : new String[] {"tree", " ", "lake", "tree"})
    {
      editor.<EditText>findViewById(R.id.wordField).setText(word);
      editor.findViewById(R.id.addButton).performClick();
    }
    // Tapping position 0 removes tree, which leaves lake.
    editor.<ListView>findViewById(R.id.wordList).performItemClick(null, 0, 0);
    assertEquals(List.of("lake"), props.getCustomDictionary());
    // A new editor reads the saved list back.
    assertEquals(1, open(DictionaryEditorActivity.class, null).<ListView>findViewById(R.id.wordList).getCount());
  }

  /**
   * Fakes installed dictionaries as files, then starts the splash screen.
   */
  private StartupActivity startWith(String... installed) throws Exception
  {
    folder.mkdirs();
    for (String name : installed)
    {
      // Empty files are enough, since DictionarySync checks only that they exist.
      new File(folder, name).createNewFile();
    }
    return startSplash(null);
  }

  @Test
  public void firstStartCopiesDictionariesThenConsentOpensMainMenu() throws Exception
  {
    StartupActivity splash = startSplash(null);
    assertEquals("Version 1.0", text(splash).trim());
    // The progress bar is full once the copy has finished.
    assertEquals(100, splash.<ProgressBar>findViewById(R.id.progressBar).getProgress());
    // Nothing is started until the result dialog is confirmed.
    assertNull(shadowOf(splash).peekNextStartedActivity());
    // The added names are localized and listed in asset order, de before en.
    assertEquals("Dictionaries updated.\n\nAdded:\nGerman\nEnglish\n\nHave fun!", pressOk());
    // The English dictionary was actually written into the folder.
    assertTrue(new File(folder, "en").length() > 0);
    // Confirming leads on to consent setup, which logs once under AdSetup.
    assertEquals(1, ShadowLog.getLogsForTag("AdSetup").size());
    follow(splash, MainMenuActivity.class);
    assertTrue(splash.isFinishing());
  }

  @Test
  public void laterStartGoesStraightToMainMenu() throws Exception
  {
    // With de and en already present nothing changes, so no dialog appears.
    StartupActivity splash = startWith("de", "en");
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    follow(splash, MainMenuActivity.class);
  }

  @Test
  public void dictionaryNoLongerShippedIsDeleted() throws Exception
  {
    // fr is not shipped, so it is deleted and reported by its language name.
    startWith("de", "en", "fr");
    assertEquals("Dictionaries updated.\n\nDeleted:\nFrench\n\nHave fun!", pressOk());
  }

  @Test
  public void backWhileCopyingStopsTheCopy() throws Exception
  {
    ActivityController<StartupActivity> splash = Robolectric.buildActivity(StartupActivity.class);
    // the worker waits at its first post while the main queue is held
    synchronized (Looper.getMainLooper().getQueue())
    {
      // Back is pressed before the worker can report any progress; the copy then stops with
      // nothing installed.
      splash.create().get().onBackPressed();
    }
    // A condition that never holds simply waits out the polling limit, giving the worker time to
    // end.
    waitFor(() -> false);
    assertNull(shadowOf(splash.get()).getNextStartedActivity());
    // The stopped copy left the dictionary folder empty.
    assertEquals(0, folder.list().length);
    // A later start copies both dictionaries afresh.
    startSplash(null);
    assertTrue(pressOk().contains("Added:\nGerman\nEnglish"));
  }
}
