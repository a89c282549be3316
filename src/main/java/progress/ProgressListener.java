/*
 * Callbacks for a long job: the total first, then running counts.
 */
package progress;

public interface ProgressListener
{
  void onMaximum(int maxCount);

  // false asks the job to stop, where it can
  boolean onProgress(int count);
}
