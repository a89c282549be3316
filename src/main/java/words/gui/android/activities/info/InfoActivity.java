/*
 * Shows an InfoContent passed as a serializable extra under this class's key, with its title, a
 * blank line and its text, in one plain TextView.
 */
package words.gui.android.activities.info;

import android.os.Bundle;
import android.widget.TextView;

import base.BaseActivity;

import common.DefaultActivityStyle;

import platform.ActivityStyle;

public class InfoActivity extends BaseActivity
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
    // The opener has to put the content under extraKey(InfoActivity.class), for example a
    // PrivacyPolicy.
    InfoContent content = (InfoContent) getIntent().getSerializableExtra(extraKey(InfoActivity.class));
    TextView text = new TextView(this);
    // Both ids are resolved here, when the page is shown.
    text.setText(getString(content.titleId) + "\n\n" + getString(content.textId));
    setContentView(text);
  }
}
