/*
 * Moves the custom dictionary to and from a backup server over HTTP, and can send a short device
 * log there too. Each public method hands a Transfer lambda to start, which runs it on a new
 * thread and turns any exception into a TransferError posted through the failed callback. Results
 * return through ResultCallback.post, which routes them to the UI thread. request builds the URL
 * from the backupUrl string resource plus a path, POSTs when it is given a body, and reads the
 * reply as text. Import merges the downloaded words into the stored dictionary and reports
 * progress for each word.
 */
package backup;

import android.content.Context;
import android.os.Build;

import callbacks.EventCallback;
import callbacks.ResultCallback;

import common.AppHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.stream.Collectors;

import network.TransferError;

import progress.ProgressListener;

import tools.Tuple;

import words.gui.android.R;
import words.gui.android.util.Properties;

/**
 * Plain HTTP to the backup server, on a worker thread.
 */
public final class BackupClient
{
  /**
   * Lets a lambda throw IOException, which Runnable does not allow, so that start can catch it on
   * the worker thread.
   */
  private interface Transfer
  {
    void run() throws IOException;
  }

  private final Context context;

  private BackupClient(Context context)
  {
    // Keeps the application context, so the worker thread holds that rather than the caller's
    // activity.
    this.context = context.getApplicationContext();
  }

  public static BackupClient getInstance(Context context)
  {
    // Makes a new client on each call; the only state is the context.
    return new BackupClient(context);
  }

  public void exportBackup(ResultCallback<String> done, ResultCallback<Tuple<TransferError, Exception>> failed)
  {
    // Joins on newline, the same separator Properties uses to store the list. An empty dictionary
    // therefore sends an empty body, which is still a POST because the body is not null.
    String words = String.join("\n", Properties.getInstance(context).getCustomDictionary());
    // The empty path targets the base URL. done receives the reply text, or null if the server
    // answers 404.
    start(failed, () -> done.post(request("", words)));
  }

  public void sendLog(ResultCallback<String> done, ResultCallback<Tuple<TransferError, Exception>> failed)
  {
    // Three lines: app version name, Android release and device model.
    String log = "App " + AppHelper.getVersion(context) + "\nAndroid " + Build.VERSION.RELEASE + "\nDevice " + Build.MODEL;
    start(failed, () -> done.post(request("", log)));
  }

  public void importBackup(String id, EventCallback done, EventCallback notFound,
          ResultCallback<Tuple<TransferError, Exception>> failed, ProgressListener progress)
  {
    start(failed, () ->
    {
      String backup = request(id, null);
      // request returns null only on a 404 reply, which is treated here as an unknown id.
      if (backup == null)
      {
        notFound.post(null);
        return;
      }
      // lines() also splits on carriage returns. Blank lines are dropped, so an empty backup
      // yields zero words and changes nothing.
      List<String> words = backup.lines().filter(word -> !word.isEmpty()).collect(Collectors.toList());
      // The maximum counts downloaded words, so a word that is already present still advances the
      // bar. For lake, sun and tree merged onto [tree], the maximum is 3.
      progress.onMaximum(words.size());
      Properties props = Properties.getInstance(context);
      List<String> dictionary = props.getCustomDictionary();
      for (int i = 0; i < words.size(); i++)
      {
        // Each added word is seen by the next check, so a word repeated inside the backup is added
        // only once.
        if (!dictionary.contains(words.get(i)))
        {
          dictionary.add(words.get(i));
        }
        progress.onProgress(i + 1);
      }
      // The merged list is written once, after all words have been handled.
      props.setCustomDictionary(dictionary);
      done.post(null);
    });
  }

  private void start(ResultCallback<Tuple<TransferError, Exception>> failed, Transfer transfer)
  {
    // Each transfer gets its own thread; the callbacks post back to the UI thread themselves.
    new Thread(() ->
    {
      try
      {
        transfer.run();
      }
      catch (SocketException | UnknownHostException e)
      {
        // ConnectException is a SocketException, so a server that is down also lands here, not
        // only a missing network.
        failed.post(new Tuple<>(TransferError.NO_NETWORK, e));
      }
      catch (SecurityException e)
      {
        // Raised when the app is not allowed network access.
        failed.post(new Tuple<>(TransferError.NETWORK_ACCESS_DENIED, e));
      }
      catch (Exception e)
      {
        // Any other failure ends here, including the IOException that getInputStream throws for
        // non-404 error statuses.
        failed.post(new Tuple<>(TransferError.FAILED, e));
      }
    }).start();
  }

  // POSTs the body when there is one; answers the reply, or null for an unknown id.
  private String request(String path, String body) throws IOException
  {
    // The path is appended to the resource URL exactly as given.
    HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.backupUrl) + path).openConnection();
    if (body != null)
    {
      // setDoOutput switches HttpURLConnection to POST. getBytes() encodes with the default
      // charset.
      connection.setDoOutput(true);
      connection.getOutputStream().write(body.getBytes());
    }
    // getResponseCode sends the request and waits for the status. 404 is the only status mapped to
    // null.
    if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
    {
      return null;
    }
    // The whole reply is read into memory and decoded with the default charset.
    return new String(connection.getInputStream().readAllBytes());
  }
}
