/*
 * Screen for editing the custom word list. Tapping an entry removes it, and the add button appends
 * the trimmed field text unless it is empty or already listed. The adapter and the activity share
 * one list object, so each edit changes it in place. save then refreshes the view and writes the
 * whole list back to Properties.
 */
package words.gui.android.activities.dictedit;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import base.BaseActivity;

import common.DefaultActivityStyle;

import java.util.List;

import platform.ActivityStyle;

import words.gui.android.R;
import words.gui.android.util.Properties;

public class DictionaryEditorActivity extends BaseActivity
{
  /**
   * The same list object the adapter displays.
   */
  private List<String> words;
  private ArrayAdapter<String> adapter;

  @Override
  protected ActivityStyle createStyle()
  {
    return new DefaultActivityStyle();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dictionary_editor);
    // getCustomDictionary returns a new ArrayList, so it can be edited in place.
    words = Properties.getInstance(this).getCustomDictionary();
    adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, words);
    ListView list = findViewById(R.id.wordList);
    list.setAdapter(adapter);
    list.setOnItemClickListener((parent, view, position, id) ->
    {
      words.remove(position);
      save();
    });
    EditText field = findViewById(R.id.wordField);
    findViewById(R.id.addButton).setOnClickListener(view ->
    {
      String word = field.getText().toString().trim();
      if (!word.isEmpty() && !words.contains(word))
      {
        words.add(word);
        // The field is cleared only when the word is accepted; rejected input stays in the field.
        field.setText("");
        save();
      }
    });
  }

  private void save()
  {
    adapter.notifyDataSetChanged();
    // The whole list is saved after every single edit.
    Properties.getInstance(this).setCustomDictionary(words);
  }
}
