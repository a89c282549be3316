/*
 * The six player numbers, 1 through 6.
 */
package words.gui.android.activities;

import java.util.List;

public final class Players
{
  // in the order of the name keys
  public static final List<Integer> ALL = List.of(1, 2, 3, 4, 5, 6);
}
