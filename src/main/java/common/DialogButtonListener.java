/*
 * Forwards dialog button clicks to onButtonClick. The constructor accepts an activity but does not
 * keep it, so subclasses receive only the dialog and the button.
 */
package common;

import android.app.Activity;
import android.content.DialogInterface;

public abstract class DialogButtonListener implements DialogInterface.OnClickListener
{
  public DialogButtonListener(Activity activity)
  {
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    onButtonClick(dialog, which);
  }

  protected abstract void onButtonClick(DialogInterface dialog, int which);
}
