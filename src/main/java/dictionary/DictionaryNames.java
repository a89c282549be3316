/*
 * Turns a language code into the language name, written in the default locale.
 */
package dictionary;

import java.util.Locale;

public final class DictionaryNames
{
  private static final DictionaryNames INSTANCE = new DictionaryNames();

  public static DictionaryNames getInstance()
  {
    return INSTANCE;
  }

  public String localize(String code)
  {
    // Under an English locale, de gives German, en gives English and fr gives French.
    return new Locale(code).getDisplayLanguage();
  }
}
