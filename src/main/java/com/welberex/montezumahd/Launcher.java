/*
 * Shows a splash screen and, on a background thread, prepares the game's content on external
 * storage before starting DemoActivity with that folder's path as an extra. On the first run,
 * every top-level asset ending in ".zip" is copied into the folder and extracted beside itself,
 * and then a marker file is written. On later runs the marker's presence skips that work, and the
 * thread only waits five seconds before starting the game. The static runner holds the worker
 * thread, so a create that finds it set starts nothing. If storage is not mounted, a dialog is
 * shown and the activity finishes when it is dismissed.
 */
package com.welberex.montezumahd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.welberex.montezumahd.dialogbox.NativeDialogAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Launcher extends Activity {
  /**
   * The path ends with "/" because asset and marker names are appended to it directly.
   */
  protected String filePath = Environment.getExternalStorageDirectory()
      .getPath() + "/Android/data/com.welberex.montezumahd/";
  protected String fileName = "data.arc";
  private static Thread runner = null;

  public static Launcher instance = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.i(getClass().getSimpleName(), "onCreate loader");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);

    // A non-null runner means a worker from an earlier create is still running, so this instance
    // only shows the splash.
    if (runner == null) {
      instance = this;
      if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.no_media_header).setMessage(R.string.no_media_message)
            .setPositiveButton(R.string.no_media_ok, null).create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            finish();
          }
        });
        alertDialog.show();
      } else {
        instance.runActivityThread();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.i(getClass().getSimpleName(), "onDestroy loader");
  }

  public void runActivityThread() {
    runner = new Thread() {
      @Override
      public void run() {

        // The marker is created only after every zip has been copied and extracted, so its
        // presence means the content is complete.
        File checker = new File(filePath + "copy_completed_2.txt");
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
            && checker.exists()) {
          // game content is already unpacked
          try {
            // Keeps the splash visible for five seconds on the fast path.
            Thread.sleep(5000);
            startActivity(new Intent(Launcher.this, DemoActivity.class).putExtra(
                DemoActivity.FILE_NAME_KEY, filePath));
          } catch (Throwable e) {
          }
          // Cleared so that a later create can start a new worker.
          runner = null;
          finish();
        } else {

          try {
            File
                outDir =
                    new File(filePath);
            // The result is not checked; if the folder cannot be made, the first createNewFile in
            // copyFileToSDCard fails and the error path below runs.
            outDir.mkdirs();
            String[] assetNames = getAssets().list("");
            Log.d(getClass().getSimpleName(), "" + assetNames);
            for (String assetName : assetNames) {
              Log.d(getClass().getSimpleName(), assetName);
              if (assetName.endsWith(".zip")) {
                copyFileToSDCard(getAssets(), assetName, filePath + assetName);
              }

            }
            // Written last, so a run that stops partway leaves no marker, and the next launch
            // unpacks everything again.
            new File(filePath + "copy_completed_2.txt").createNewFile();
          } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "error", e);
            // Removes the whole folder, including partially copied or extracted files, so the next
            // launch starts from scratch.
            delete(filePath);
            NativeDialogAdapter.showDialog(Launcher.this, R.string.unpackErrorHeader,
                R.string.unpackErrorContent);
            finish();
            runner = null;
            return;
          }
          try {
            startActivity(new Intent(Launcher.this, DemoActivity.class)
                .putExtra(DemoActivity.FILE_NAME_KEY, filePath));
          } catch (Throwable e) {
          }
          finish();
          runner = null;
        }
      }
    };
    runner.start();
  }

  /**
   * Extracts each entry of the archive at filePath + filename into filePath, keeping the entry's
   * relative path. It returns false if a parent folder cannot be made or an output file cannot be
   * replaced. Read and write errors propagate as IOException, and the archive is closed in every
   * case.
   */
  private static boolean unpackFiles(String filePath, String filename) throws IOException {
    Log.d(Launcher.class.getSimpleName(), "unpack file " + filePath + " " + filename);
    ZipFile zipFile = null;
    try {
      zipFile = new ZipFile(filePath + filename);

      Enumeration<? extends ZipEntry> zipIterator = zipFile.entries();
      while (zipIterator.hasMoreElements()) {
        ZipEntry entry = zipIterator.nextElement();
        // Entries with size 0 are skipped, which covers directory entries and empty files. Their
        // folders come from the parent mkdirs of the files inside them. A size of -1, meaning
        // unknown, is still extracted.
        if ("".equals(entry.getName()) || entry.getSize() == 0) {
          continue;
        }

        Log.d(Launcher.class.getSimpleName(), "entity name is " + entry.getName());

        File f = new File(filePath + entry.getName());
        /* Make sure the dir exists */
        f = f.getParentFile();
        // mkdirs also returns false when the folder already exists, so exists() tells that case
        // apart from a real failure.
        if (!f.mkdirs()) {
          if (!f.exists()) {
            return false;
          }
        }

        InputStream in = zipFile.getInputStream(entry);

        File f1 = new File(filePath + entry.getName());

        // Any file already there is deleted first, so the new contents replace it.
        if (f1.exists() && !f1.delete()) {
          return false;
        }

        if (!f1.createNewFile()) {
          return false;
        }

        FileOutputStream out = new FileOutputStream(f1);
        try {
          // transfer bytes from the zip file to the output file
          byte[] buff = new byte[4096];
          int read = 0;
          // read returns -1 only at the end of the stream; a return of 0 writes nothing and loops
          // again.
          while ((read = in.read(buff)) >= 0) {
            out.write(buff, 0, read);
          }
        } finally {
          out.close();
        }
        in.close();

      }

      return true;
    } finally {
      if (zipFile != null) {
        zipFile.close();
      }
    }
  }

  /**
   * Copies the asset from byte for byte to the path to, replacing any file already there, then
   * extracts it into the folder that contains to. Both streams are closed in finally, with errors
   * on close ignored. A failed delete or create, or a false result from unpackFiles, is raised as
   * IOException.
   */
  protected static void copyFileToSDCard(AssetManager assets, String from, String to)
      throws IOException {
    Log.d(Launcher.class.getSimpleName(), "copy file " + from + " " + to);
    InputStream input = null;
    OutputStream out = null;
    try {
      input = assets.open(from);
      File f = new File(to);
      if (f.exists()) {

        if (!f.delete()) {
          throw new IOException();
        }
      }
      if (!f.createNewFile()) {
        throw new IOException();
      }
      out = new FileOutputStream(f);
      byte[] buffer = new byte[8192];
      int bytesRead;
      while ((bytesRead = input.read(buffer)) >= 0) {
        out.write(buffer, 0, bytesRead);
      }
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
    }
    // For example, to = filePath + "a.zip" splits into dir = filePath, which still ends with "/",
    // and file = "a.zip". Without a "/", lastIndexOf gives -1, so dir is "" and file is the whole
    // string.
    String dir = to.substring(0, to.lastIndexOf("/") + 1);
    String file = to.substring(to.lastIndexOf("/") + 1);
    if (!unpackFiles(dir, file)) {
      throw new IOException();
    }
  }

  /**
   * Deletes a file or folder tree depth-first. It returns true if the path does not exist, and
   * stops with false at the first child that cannot be deleted, which leaves the remaining items
   * in place.
   */
  protected static boolean delete(String path) {
    File f = new File(path);
    if (!f.exists()) {
      return true;
    }
    if (f.isDirectory()) {
      // The separator is added so that child names join into valid paths.
      if (!path.endsWith(File.separator)) {
        path += File.separator;
      }
      for (String item : f.list()) {
        if (!delete(path + item)) {
          return false;
        }
      }
      return f.delete();
    } else {
      return f.delete();
    }
  }

}
