/*
 * Makes the installed dictionary folder match the dictionaries shipped as assets. It first reads
 * every shipped file not yet installed and deletes installed files that are no longer shipped. It
 * then writes the missing ones, one progress step per word, and the listener can stop the copy.
 * The result pairs the added and deleted names, without the .txt suffix, or is null. All asset and
 * file IO runs on the calling thread.
 */
package dictionary;

import android.content.Context;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import loader.LoadListener;

/**
 * Installs the shipped dictionaries (assets dictionaries/<language code>.txt) and deletes the others.
 */
public final class DictionarySync
{
  private final Context context;
  private final LoadListener listener;

  private DictionarySync(Context context, LoadListener listener)
  {
    this.context = context;
    this.listener = listener;
  }

  public static DictionarySync create(Context context, LoadListener listener)
  {
    return new DictionarySync(context, listener);
  }

  // null when nothing changed or the copy was stopped
  public Pair<List<String>, List<String>> synchronize()
  {
    // Installed dictionaries live in files/dictionaries, named by language code without a suffix.
    File folder = new File(context.getFilesDir(), "dictionaries");
    // Creating the folder keeps folder.list() below from returning null on the first run.
    folder.mkdirs();
    // LinkedHashMap keeps the asset listing order, which is the order the added names are reported
    // in.
    Map<String, List<String>> missing = new LinkedHashMap<>();
    List<String> deleted = new ArrayList<>();
    try
    {
      List<String> shipped = Arrays.asList(context.getAssets().list("dictionaries"));
      for (String file : shipped)
      {
        // replace removes every .txt in the name, so en.txt becomes en.
        String name = file.replace(".txt", "");
        // Only existence is checked, so an installed file is never compared with its asset.
        if (!new File(folder, name).exists())
        {
          try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("dictionaries/" + file))))
          {
            // Each missing dictionary is read fully into memory before anything is written.
            missing.put(name, reader.lines().collect(Collectors.toList()));
          }
        }
      }
      for (String name : folder.list())
      {
        // A name is reported as deleted only when delete actually succeeds.
        if (!shipped.contains(name + ".txt") && new File(folder, name).delete())
        {
          deleted.add(name);
        }
      }
      // The maximum is the total word count across all missing files, so progress runs across
      // files; with nothing missing it is 0.
      listener.onMaximum(missing.values().stream().mapToInt(List::size).sum());
      int count = 0;
      for (String name : missing.keySet())
      {
        // copied into the cache first, so that a stopped copy installs nothing
        File copy = new File(context.getCacheDir(), name);
        try (PrintWriter out = new PrintWriter(copy))
        {
          for (String word : missing.get(name))
          {
            out.println(word);
            // count keeps rising across files. A false answer returns at once: files already moved
            // stay installed, and the current one is never moved into the folder.
            if (!listener.onProgress(++count))
            {
              return null;
            }
          }
        }
        // Only a fully written copy is moved into the folder.
        copy.renameTo(new File(folder, name));
      }
    }
    catch (IOException e)
    {
      // IO failures reach the caller unchecked.
      throw new UncheckedIOException(e);
    }
    // Null when nothing was added or deleted, for example on a start with de and en already
    // installed.
    return missing.isEmpty() && deleted.isEmpty() ? null : new Pair<>(new ArrayList<>(missing.keySet()), deleted);
  }
}
