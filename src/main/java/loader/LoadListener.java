/*
 * A progress listener that can also take text messages while something loads.
 */
package loader;

import progress.ProgressListener;

public interface LoadListener extends ProgressListener
{
  void onMessage(String message);
}
