/*
 * Two dialogs around a backup id. One shows an id as its message; the other asks for an id in a
 * text field and passes the entry to a callback.
 */
package common;

import android.app.Activity;
import android.widget.EditText;

import java.util.function.Consumer;

import words.gui.android.R;

public final class IdDialogs
{
  public static void showExportId(Activity activity, String id)
  {
    AppHelper.getInstance().createDialogBuilder(activity).setTitle(R.string.backup_id).setMessage(id)
            .setPositiveButton(R.string.ok, null).show();
  }

  public static void promptImportId(Activity activity, Consumer<String> callback)
  {
    EditText field = new EditText(activity);
    // The callback runs only when OK is pressed, and gets the text trimmed, so an entry of only
    // spaces arrives as an empty string.
    AppHelper.getInstance().createDialogBuilder(activity).setTitle(R.string.backup_id).setView(field)
            .setPositiveButton(R.string.ok, (dialog, which) -> callback.accept(field.getText().toString().trim()))
            .show();
  }
}
