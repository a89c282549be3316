/*
 * Shows the version and a progress bar at launch while a background thread synchronizes
 * dictionaries, then moves on to the main menu. If the sync returns added and deleted lists, a
 * dialog shows their localized names, and its OK button continues. Otherwise the thread goes
 * straight to ad consent. Either a consent result or an ad error opens the main menu and finishes
 * this activity. A volatile flag set by Back is read on the sync thread to report stop through
 * onProgress and to skip the follow-up steps.
 */
package words.gui.android.activities.startup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ProgressBar;
import android.widget.TextView;

import ads.AdSetup;

import base.BaseActivity;

import common.AppHelper;
import common.DefaultActivityStyle;
import common.DialogButtonListener;

import dictionary.DictionaryNames;
import dictionary.DictionarySync;

import java.util.ArrayList;
import java.util.List;

import loader.LoadListener;

import platform.ActivityStyle;

import tools.Texts;

import words.gui.android.R;
import words.gui.android.activities.mainmenu.MainMenuActivity;
import words.gui.android.util.Properties;

public class StartupActivity extends BaseActivity
{
  private ProgressBar progressBar;
  /**
   * Once true, onProgress returns false and run returns before showing a result or loading ads.
   */
  private volatile boolean finishRequested = false;

  @Override
  public void onBackPressed()
  {
    // Checked on the sync thread.
    finishRequested = true;
    finish();
  }

  private void openMainMenu()
  {
    openActivity(MainMenuActivity.class);
    finish();
  }

  @Override
  protected ActivityStyle createStyle()
  {
    return new DefaultActivityStyle();
  }
  /**
   * Runs the synchronization on its own thread and also acts as its LoadListener; each view update
   * and dialog is posted back through runOnUiThread.
   */
  private class SyncTask extends Thread implements LoadListener
  {
    private int maxProgress;
    private int lastProgress;

    @Override
    public void run()
    {
      // With no DictionarySync, or a null sync result, the flow skips the result dialog and goes
      // straight to ads.
      DictionarySync ds = DictionarySync.create(StartupActivity.this, this);
      if (ds != null)
      {
        Pair<List<String>, List<String>> syncResult = ds.synchronize();
        // If Back was pressed during the sync, the method stops here, so neither a dialog nor an
        // ad request follows on the finished activity.
        if (finishRequested)
        {
          return;
        }
        if (syncResult != null)
        {
          buildSyncResultMessage(syncResult);
        }
        else
        {
          scheduleAds();
        }
      }
      else
      {
        scheduleAds();
      }
    }

    private void buildSyncResultMessage(Pair<List<String>, List<String>> syncResult)
    {
      // The message is built as the prefix, an added section, a deleted section, then the postfix
      // after a blank line.
      StringBuilder builder = new StringBuilder();
      builder.append(getString(R.string.dict_sync_result_prefix));
      builder.append('\n');
      addSyncResultSection(builder, R.string.dict_sync_result_added, syncResult.first);
      addSyncResultSection(builder, R.string.dict_sync_result_deleted, syncResult.second);
      builder.append("\n\n").append(getString(R.string.dict_sync_result_postfix));
      runOnUiThread(()-> showSyncResult(builder));
    }
    private void addSyncResultSection(StringBuilder builder, int stringId, List<String> values)
    {
      Texts.appendList(builder, "\n" + getString(stringId), localizeNames(values));
    }

    private List<String> localizeNames(List<String> names)
    {
      List<String> result = new ArrayList<>();
      for (String s : names)
      {
        result.add(DictionaryNames.getInstance().localize(s));
      }
      return result;
    }

    private void scheduleAds()
    {
      runOnUiThread(this::loadAds);
    }

    private void loadAds()
    {
      AdSetup adManager = new AdSetup(StartupActivity.this,
              getString(R.string.admob_app_id),
              consent -> dispatchAdResult(StartupActivity.this, consent),
              () -> dispatchAdError(StartupActivity.this))
              .setTesting(false)
              .setShowAds(!Properties.getInstance(StartupActivity.this).isSubscribed());
      adManager.requestConsent();
    }
    private void showSyncResult(StringBuilder builder)
    {
      // The dialog cannot be cancelled, so OK is the only way on, and it continues to ads.
      DialogInterface.OnClickListener clickListener = new DialogButtonListener(StartupActivity.this)
      {
        @Override
        protected void onButtonClick(DialogInterface dialog, int which)
        {
          scheduleAds();
        }
      };
      AppHelper.getInstance()
              .createDialogBuilder(StartupActivity.this)
              .setTitle(R.string.information)
              .setMessage(builder.toString())
              .setCancelable(false)
              .setPositiveButton(R.string.ok, clickListener)
              .show();
    }

    private static void dispatchAdResult(StartupActivity caller, boolean result)
    {
      caller.onAdResult(result);
    }
    private static void dispatchAdError(StartupActivity caller)
    {
      caller.onAdError();
    }
    private void setProgressMax()
    {
      // The bar always runs from 0 to 100, and onProgress converts raw counts to percent.
      progressBar.setMax(100);
    }
    private void setProgressValue(int progress)
    {
      progressBar.setProgress(progress);
    }

    @Override
    public void onMaximum(int cnt)
    {
      maxProgress = cnt;
      runOnUiThread(this::setProgressMax);
    }

    @Override
    public boolean onProgress(int cnt)
    {
      // For example, with maxProgress 250 and a count of 50 this gives 20. The bar is posted to
      // only when the percentage changes, so many counts collapse into one update.
      int progress = cnt * 100 / maxProgress;
      if (progress != lastProgress)
      {
        runOnUiThread(() -> setProgressValue(progress));
        lastProgress = progress;
      }
      // Returns false once finishRequested has been set by Back.
      return !finishRequested;
    }

    @Override
    public void onMessage(String message)
    {
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_startup);

    setScreenMode(0);

    TextView versionTextView = findViewById(R.id.versionTextView);
    versionTextView.setText(AppHelper.getVersionText(this));

    progressBar = findViewById(R.id.progressBar);

    // The sync starts only after progressBar is assigned, because the listener callbacks write to
    // it.
    new SyncTask().start();
  }

  private void onAdError()
  {
    openMainMenu();
  }

  private void onAdResult(boolean result)
  {
    // The consent result is ignored; both outcomes lead to the main menu.
    openMainMenu();
  }
}
