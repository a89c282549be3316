/*
 * Appends a header and then one newline-led line per item; an empty list adds nothing, not even
 * the header.
 */
package tools;

import java.util.List;

public final class Texts
{
  public static void appendList(StringBuilder builder, String header, List<String> items)
  {
    if (!items.isEmpty())
    {
      builder.append(header);
      for (String item : items)
      {
        builder.append('\n').append(item);
      }
    }
  }
}
