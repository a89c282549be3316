/*
 * Main menu reduced to a single button, which opens the settings screen and then closes the menu.
 */
package words.gui.android.activities.mainmenu;

import android.os.Bundle;
import android.widget.Button;

import base.BaseActivity;

import common.DefaultActivityStyle;

import platform.ActivityStyle;

import words.gui.android.R;
import words.gui.android.activities.prefs.PreferencesActivity;

public class MainMenuActivity extends BaseActivity
{
  @Override
  protected ActivityStyle createStyle()
  {
    return new DefaultActivityStyle();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The button is the whole content view, so it is the first child of the content frame.
    Button settings = new Button(this);
    settings.setText(R.string.preferences);
    settings.setOnClickListener(view ->
    {
      // Started before finish, so the settings screen becomes the next screen.
      openActivity(PreferencesActivity.class);
      // Back from the settings opens the main menu anew.
      finish();
    });
    setContentView(settings);
  }
}
