/*
 * Colors an activity offers so that LayoutHelper can tint its background and list dividers.
 */
package theme;

public interface ColorScheme
{
  int getAccentColor();

  int getDarkColor();
}
