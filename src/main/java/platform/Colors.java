/*
 * Color arithmetic on packed ARGB ints.
 */
package platform;

import android.graphics.Color;

public final class Colors
{
  // negative: toward black by that fraction; positive: toward white
  public static int shade(int color, float amount)
  {
    // Moves toward black for a negative amount and toward white otherwise. Alpha is kept, and an
    // amount of 0 leaves the color as it is.
    int target = amount < 0 ? 0 : 255;
    float fraction = Math.abs(amount);
    return Color.argb(Color.alpha(color), mix(Color.red(color), target, fraction),
            mix(Color.green(color), target, fraction), mix(Color.blue(color), target, fraction));
  }

  private static int mix(int channel, int target, float fraction)
  {
    // A linear step toward the target, then rounded: channel 241 moved 0.2 toward 0 gives 192.8,
    // which rounds to 193.
    return Math.round(channel + (target - channel) * fraction);
  }
}
