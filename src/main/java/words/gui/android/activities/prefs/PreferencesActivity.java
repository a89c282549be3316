/*
 * Builds the settings screen from a preference XML resource, looks up its entries by key strings
 * and wires click and change handlers to them. These handlers open other screens, export and
 * import backups through BackupClient, send a log, request ad consent, and start or manage a
 * subscription through BillingHelper. Transfer callbacks dismiss a progress dialog and show a
 * toast, and the long-press variants also copy the failure's stack trace to the clipboard.
 * Player-name summaries and the version title are refreshed on resume and on each
 * shared-preference change while the listener is registered between onResume and onPause. Billing
 * callbacks and a delayed refresh post subscription updates to the UI thread, where the consent
 * entry is removed once a purchase exists.
 */
package words.gui.android.activities.prefs;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import ads.AdSetup;

import backup.BackupClient;

import base.BaseActivity;
import base.LayoutHelper;
import base.ThemeHelper;

import billing.BillingHelper;
import billing.Purchase;

import callbacks.EventCallback;
import callbacks.ResultCallback;

import common.AppHelper;
import common.IdDialogs;

import java.io.PrintWriter;
import java.io.StringWriter;

import network.TransferError;

import platform.Colors;
import platform.ScreenHelper;
import platform.WebPage;

import progress.ProgressListener;

import theme.ColorScheme;

import tools.Tuple;

import words.gui.android.R;
import words.gui.android.activities.Players;
import words.gui.android.activities.dictedit.DictionaryEditorActivity;
import words.gui.android.activities.info.InfoActivity;
import words.gui.android.activities.info.InfoContent;
import words.gui.android.activities.mainmenu.MainMenuActivity;
import words.gui.android.util.Properties;
import words.gui.android.views.GameInfoHeaderView;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ColorScheme
{
  /**
   * One entry per player, filled in onCreate by key; updateSummaries shows the stored name of
   * player i as the summary of entry i.
   */
  private Preference[] playerNamePreferences;
  private Preference versionPreference;
  private Preference backupPreference;
  private Preference restorePreference;
  private Preference consentPreference;
  private BillingHelper billingHelper;
  private AdSetup adManager;
  private SubscriptionPreference subscriptionPreference;

  /**
   * Opens InfoActivity with a privacy policy content object as its extra; returning true marks the
   * click as consumed.
   */
  private boolean openInfo(Preference preference)
  {
    Intent intent = new Intent(this, InfoActivity.class);
    intent.putExtra(BaseActivity.extraKey(InfoActivity.class), new InfoContent.PrivacyPolicy());
    startActivity(intent);
    return true;
  }

  /**
   * Runs after the user enters an id. An empty id does nothing, and an id already recorded in
   * Properties only shows a toast. Any other id shows the dialog and starts the import. On success
   * the id is remembered, so a second import of the same id is refused.
   */
  private void importDictionary(ProgressDialog dialog, boolean showError, String id)
  {
    if (!id.isEmpty())
    {
      Properties props = Properties.getInstance(this);
      if (props.isIdKnown(id))
      {
        Toast.makeText(this, R.string.import_id_already_used, Toast.LENGTH_LONG).show();
      }
      else
      {
        // The dialog was configured in promptImport but is shown only here, once an import
        // actually starts.
        dialog.show();
        BackupClient.getInstance(this).importBackup(id,
                new EventCallback(this)
                {
                  @Override
                  public void onEvent()
                  {
                    Properties.getInstance(PreferencesActivity.this).rememberId(id);
                    dialog.dismiss();
                    Toast.makeText(PreferencesActivity.this, R.string.import_finished, Toast.LENGTH_LONG).show();
                  }
                },
                new EventCallback(this)
                {
                  @Override
                  public void onEvent()
                  {
                    dialog.dismiss();
                    Toast.makeText(PreferencesActivity.this, R.string.import_not_found, Toast.LENGTH_LONG).show();
                  }
                },
                new ResultCallback<Tuple<TransferError, Exception>>(this)
                {
                  @Override
                  public void onResult(Tuple<TransferError, Exception> error)
                  {
                    dialog.dismiss();
                    showTransferError(error.first, R.string.import_error);
                    // showError is true only on the long-press path, which also puts the stack
                    // trace on the clipboard.
                    if (showError)
                    {
                      copyErrorToClipboard(error);
                    }
                  }
                },
                new ProgressListener()
                {
                  @Override
                  public void onMaximum(int maxCount)
                  {
                    // update the dialog on the UI thread
                    runOnUiThread(() -> dialog.setMax(maxCount));
                  }

                  @Override
                  public boolean onProgress(int count)
                  {
                    // update the dialog on the UI thread
                    runOnUiThread(() -> dialog.setProgress(count));
                    return false;
                  }
                }
        );
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The theme is applied before super.onCreate and before any view is inflated, so the views
    // below pick it up.
    ThemeHelper.applyTheme(this);
    super.onCreate(savedInstanceState);

    // Ads are shown only when Properties reports no subscription; consent results go to
    // onAdConsent and errors go to a no-op.
    adManager = new AdSetup(this, getString(R.string.admob_app_id),
            this::onAdConsent, PreferencesActivity::doNothing)
            .setTesting(false)
            .setShowAds(!Properties.getInstance(this).isSubscribed())
            .setFromPreferences(true);

    addPreferencesFromResource(R.xml.preferences);

    LayoutHelper.setContentLayout(this, R.layout.activity_preferences);
    GameInfoHeaderView header = findViewById(R.id.headerLayout);
    header.setup(R.drawable.preferences, R.string.preferences, -936310, null, null);

    ScreenHelper.setStatusBarColor(this, AppHelper.getInstance().statusBarColor(-936310));

    // Indices 0 through 5 are assigned directly by fixed keys, so Players.ALL must hold at least
    // six players or the assignments below throw.
    playerNamePreferences = new EditTextPreference[Players.ALL.size()];
    playerNamePreferences[0] = findPreferenceByRes(R.string.playerName1);
    playerNamePreferences[1] = findPreferenceByRes(R.string.playerName2);
    playerNamePreferences[2] = findPreferenceByRes(R.string.playerName3);
    playerNamePreferences[3] = findPreferenceByRes(R.string.playerName4);
    playerNamePreferences[4] = findPreferenceByRes(R.string.playerName5);
    playerNamePreferences[5] = findPreferenceByRes(R.string.playerName6);

    versionPreference = findPreferenceByRes(R.string.versionKey);
    versionPreference.setOnPreferenceClickListener(this::onVersionClick);
    backupPreference = findPreferenceByRes(R.string.backupKey);
    backupPreference.setOnPreferenceClickListener(this::onBackupClick);
    restorePreference = findPreferenceByRes(R.string.restoreKey);
    restorePreference.setOnPreferenceClickListener(this::onRestoreClick);
    findPreferenceByRes(R.string.sensorOrientationKey).setOnPreferenceChangeListener(this::onSensorOrientationChanged);
    findPreferenceByRes(R.string.privacyPolicyKey).setOnPreferenceClickListener(this::openInfo);
    consentPreference = findPreferenceByRes(R.string.consentDialogKey);
    consentPreference.setOnPreferenceClickListener(this::onConsentDialogClick);
    findPreferenceByRes(R.string.customDictKey).setOnPreferenceClickListener(this::onCustomDictClick);
    // The cast requires the subscription key to resolve to a SubscriptionPreference in the XML.
    subscriptionPreference = (SubscriptionPreference) findPreferenceByRes(R.string.subscriptionKey);
    subscriptionPreference.setOnPreferenceClickListener(this::onSubscriptionClick);

    // The three callbacks are, in order: refresh the stored purchase into the UI, refresh the
    // subscription row, and update availability and possibly open the purchase flow.
    billingHelper = new BillingHelper(this,
      this::scheduleRefresh,
      this::onSubscriptionDone,
      this::scheduleSubscriptionCheck
    );

    // refresh the subscription state once more after a second
    new Handler().postDelayed(this::scheduleRefresh, 1000L);

    // updateSummaries reads the preference fields assigned above, so it must run after them.
    registerLongClickListener();
    updateSummaries();
  }
  @Override
  protected void onDestroy()
  {
    // Releases the BillingHelper created in onCreate before the activity is torn down.
    billingHelper.release();
    super.onDestroy();
  }
  private void onSubscriptionDone()
  {
    subscriptionPreference.refresh();
  }

  /**
   * A null purchase leaves the consent entry in place, and a non-null purchase removes it from the
   * group under the other key. Because this runs on each refresh, later calls find the entry
   * already gone.
   */
  private void removeConsentPreference(Purchase purchase)
  {
    if (purchase != null)
    {
      PreferenceGroup group = (PreferenceGroup) findPreferenceByRes(R.string.otherKey);
      group.removePreference(consentPreference);
    }
  }

  private static void doNothing()
  {
  }

  /**
   * Resolves the string resource to its key text and searches the root screen, which yields null
   * when no preference has that key.
   */
  private Preference findPreferenceByRes(int resId)
  {
    return getPreferenceScreen().findPreference(getResources().getString(resId));
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Pairs with the registration in onResume, so no change events arrive while the screen is
    // paused.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Summaries are refreshed before the listener is registered, which catches changes made while
    // the screen was paused.
    updateSummaries();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  private void registerLongClickListener()
  {
    getListView().setOnItemLongClickListener(this::handleItemLongClick);
  }

  private void updateSummaries()
  {
    for(int i = 0; i < playerNamePreferences.length; i++)
    {
      // Index i is passed to Properties as the player number, so array order must match player
      // order.
      playerNamePreferences[i].setSummary(Properties.getInstance(this).getPlayerName(i));
    }
    versionPreference.setTitle(getResources().getString(R.string.app_name) + " " + AppHelper.getVersion(this));
  }

  private boolean onVersionClick(Preference preference)
  {
    WebPage.open(this, R.string.browserNotFound);
    return true;
  }

  private boolean onBackupClick(Preference preference)
  {
    exportDictionary(false);
    return true;
  }

  /**
   * A short click passes false; a long press passes true so that the failure's stack trace is
   * copied as well.
   */
  private void exportDictionary(boolean reportError)
  {
    final ProgressDialog dialog = new ProgressDialog(AppHelper.getInstance().themedContext(this));
    dialog.setCancelable(false);
    dialog.setTitle(R.string.exporting);
    dialog.setMessage(getString(R.string.exporting));
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    // The spinner dialog cannot be cancelled, so it stays up until one of the two callbacks
    // dismisses it.
    dialog.show();
    BackupClient.getInstance(this).exportBackup(
            new ResultCallback<String>(this)
            {
              @Override
              public void onResult(String value)
              {
                dialog.dismiss();
                // The exported id is remembered, so a later import of this same id is refused in
                // importDictionary.
                Properties.getInstance(PreferencesActivity.this).rememberId(value);
                IdDialogs.showExportId(PreferencesActivity.this, value);
              }
            },
            new ResultCallback<Tuple<TransferError, Exception>>(this)
            {
              @Override
              public void onResult(Tuple<TransferError, Exception> value)
              {
                dialog.dismiss();
                showTransferError(value.first, R.string.export_error);
                if (reportError)
                {
                  copyErrorToClipboard(value);
                }
              }
            }
    );
  }

  private boolean onRestoreClick(Preference preference)
  {
    promptImport(false);
    return true;
  }

  /**
   * Reached only from a long press on the version entry; success shows the returned id in a toast
   * and failure shows a transfer error, with no progress dialog either way.
   */
  private void sendLog()
  {
    BackupClient.getInstance(this).sendLog(
            new ResultCallback<String>(this)
            {
              @Override
              public void onResult(String id)
              {
                Toast.makeText(PreferencesActivity.this, getString(R.string.sendlog_message, id), Toast.LENGTH_LONG).show();
              }
            },
            new ResultCallback<Tuple<TransferError, Exception>>(this)
            {
              @Override
              public void onResult(Tuple<TransferError, Exception> value)
              {
                showTransferError(value.first, R.string.sendlog_error);
              }
            }
    );
  }

  private boolean onSensorOrientationChanged(Preference preference, Object value)
  {
    // The new value is applied at once, and returning true lets the preference store it.
    ScreenHelper.setSensorOrientation(this, (Boolean) value);
    return true;
  }

  private void onAdConsent(boolean privacyOptional)
  {
  }

  private boolean onConsentDialogClick(Preference preference)
  {
    adManager.requestConsent();
    return true;
  }

  private boolean onCustomDictClick(Preference preference)
  {
    startActivity(new Intent(this, DictionaryEditorActivity.class));
    return true;
  }

  private boolean onSubscriptionClick(Preference preference)
  {
    return subscribe();
  }

  // long clicks export or import with the error copied to the clipboard, or send the log
  private boolean handleItemLongClick(AdapterView parent, View view, int position, long id)
  {
    // The adapter yields the Preference at the pressed row, and identity comparison matches it to
    // the stored fields. Other rows return false, which leaves the long press unhandled.
    Object item = parent.getAdapter().getItem(position);
    boolean handled = false;
    if (item instanceof Preference)
    {
      if (item == backupPreference)
      {
        exportDictionary(true);
        handled = true;
      }
      else if (item == restorePreference)
      {
        promptImport(true);
        handled = true;
      }
      else if (item == versionPreference)
      {
        sendLog();
        handled = true;
      }
    }
    return handled;
  }

  private void promptImport(boolean reportError)
  {
    // Built here but shown only in importDictionary once a usable id is entered; the horizontal
    // style lets the ProgressListener set its maximum and progress.
    final ProgressDialog dialog = new ProgressDialog(AppHelper.getInstance().themedContext(this));
    dialog.setCancelable(false);
    dialog.setTitle(R.string.importing);
    dialog.setMessage(getString(R.string.importing_in_progress));
    dialog.setProgressDrawable(getResources().getDrawable(R.drawable.progress));
    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    IdDialogs.promptImportId(this, (String str) -> importDictionary(dialog, reportError, str));
  }

  private void copyErrorToClipboard(Tuple<TransferError, Exception> error)
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // Only the exception half of the tuple is used; its stack trace is written into a string
    // through the PrintWriter.
    error.second.printStackTrace(pw);
    String errorString = sw.toString();
    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    // A null clipboard service skips the copy.
    if (clipboard != null)
    {
      ClipData clip = ClipData.newPlainText("Error",errorString);
      clipboard.setPrimaryClip(clip);
    }
    Toast.makeText(this, R.string.error_copied_to_clipboard, Toast.LENGTH_SHORT).show();
  }

  private void showTransferError(TransferError error, int textResId)
  {
    // Only the two network errors replace the caller's message; for any other TransferError an
    // export failure keeps export_error and an import failure keeps import_error.
    switch (error)
    {
      case NETWORK_ACCESS_DENIED:
        textResId = R.string.export_import_network_access_denied;
        break;
      case NO_NETWORK:
        textResId = R.string.export_import_network_error;
        break;
    }
    Toast.makeText(this, textResId, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    // Any key change refreshes every summary, not only the one for the changed key.
    updateSummaries();
  }
  @Override
  public void onBackPressed()
  {
    // Back closes this screen and starts the main menu explicitly instead of returning to whatever
    // was below it.
    finish();
    startActivity(new Intent(this, MainMenuActivity.class));
  }

  @Override
  public int getAccentColor()
  {
    return -5197648;
  }

  /**
   * A subscribed user is sent to subscription management. Otherwise a purchase is started, and a
   * false return from BillingHelper.subscribe shows an error. The method always returns true, so
   * the click counts as handled.
   */
  private boolean subscribe()
  {
    Properties props = Properties.getInstance(this);
    if (props.isSubscribed())
    {
      billingHelper.manageSubscription();
    }
    else if (!billingHelper.subscribe())
    {
      AppHelper.getInstance().showError(this, R.string.subscribe_error);
    }
    return true;
  }

  @Override
  public int getDarkColor()
  {
    // The dark color is derived from the header color with Colors.shade and a negative factor.
    return Colors.shade(-936310, -0.58f);
  }

  /**
   * Billing callbacks are routed through runOnUiThread so the preference updates run on the main
   * thread.
   */
  private void scheduleRefresh()
  {
    runOnUiThread(this::refreshSubscriptionState);
  }

  private void scheduleSubscriptionCheck()
  {
    runOnUiThread(this::handleSubscriptionExtra);
  }

  private void handleSubscriptionExtra()
  {
    subscriptionPreference.setAvailable(billingHelper.isAvailable());
    // The showSubscription extra lets a caller open this screen straight into the purchase flow,
    // once billing availability has been set.
    if (getIntent().getBooleanExtra("showSubscription", false))
    {
      subscribe();
    }
  }

  /**
   * Reads the stored purchase from Properties and pushes it to both the consent entry and the
   * subscription row.
   */
  private void refreshSubscriptionState()
  {
    Properties props = Properties.getInstance(this);
    Purchase purchase = props.getPurchase();
    removeConsentPreference(purchase);
    subscriptionPreference.setPurchase(purchase);
  }
}
