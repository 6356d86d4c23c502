/*
 * Runs queued download requests on the IntentService worker thread and reports each outcome as a
 * broadcast with a DOWNLOADING, PROGRESS, ERROR, CANCELLED or DOWNLOADED action. onHandleIntent
 * reads the intent extras and calls downloadFile, which resolves the target file, holds a wifi
 * lock and streams the response through ConnectionFilter. Cancel intents reach onStartCommand on
 * the main thread, so they can act while a download runs on the worker. The two threads share the
 * volatile cancelled flag, currentUrl and progressListener, and onDestroy sets the same flags.
 */
package com.mivorio.dev31753.app106535;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A service that initiates downloads of files.
 */
public class FileDownloader extends IntentService {
  /**
   * Written on the main thread and read by the worker, hence volatile; onHandleIntent checks it
   * after downloadFile returns to choose CANCELLED over DOWNLOADED.
   */
  private volatile boolean cancelled;
  /**
   * URL of the request the worker is handling; onStartCommand compares a cancel request's FROM_URI
   * against it.
   */
  private volatile String currentUrl;
  /**
   * Callback for the current download, replaced at the start of each one; onStartCommand and
   * onDestroy set its cancelled field.
   */
  volatile DownloadCallback progressListener;

  public FileDownloader() {
    super("FileDownloader");
  }

  /**
   * Returns the written file, or the existing file when overwrite is false and it already exists.
   * Returns null when either path is null, or after an ERROR broadcast when an IOException occurs.
   * A directory toPath gets a name guessed from the URL, so toPath "/sdcard/dl" with a URL ending
   * in "song.mp3" yields "/sdcard/dl/song.mp3".
   */
  private File downloadFile(String fromUri, String toPath, String acceptHeader,
      Collection unacceptableMimeTypes, boolean overwrite) {
    if (fromUri == null || toPath == null) {
      return null;
    }
    File toFile = new File(toPath);
    if (toFile.isDirectory()) {
      String guessedFileName = URLUtil.guessFileName(fromUri, null, null);
      if (guessedFileName == null) {
        throw new IllegalArgumentException(
            getString(R.string.unable_to_determine_filename));
      }
      toFile = new File(toFile, guessedFileName);
    }
    // This check comes before the lock and the broadcasts, so reusing an existing file sends no
    // DOWNLOADING broadcast.
    if (!overwrite && toFile.exists()) {
      return toFile;
    }

    // Hold a wifi lock while the download is running.
    WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    WifiManager.WifiLock wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
    if (wl != null) {
      // A non-counted lock is freed by the single release in the finally block, however many
      // acquire calls ran.
      wl.setReferenceCounted(false);
      // If acquire throws UnsupportedOperationException, the download still proceeds without the
      // lock.
      try {
        wl.acquire();
      } catch (UnsupportedOperationException e) {
        e.printStackTrace();
      }  
    }

    try {
      String absolutePath = toFile.getAbsolutePath();

      // Notify activities that we are starting the download.
      Intent broadcastIntent = new Intent();
      broadcastIntent
          .setAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADING");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", fromUri);
      broadcastIntent.putExtra("com.mivorio.dev31753.app106535.extra.TO_PATH",
          absolutePath);
      sendBroadcast(broadcastIntent);

      progressListener = new DownloadCallback(this, fromUri);
      // The local keeps the callback handed to ConnectionFilter.download fixed for this download,
      // even if the field is later replaced.
      DownloadCallback listener = progressListener;

      if (fromUri == null) {
        throw new IllegalArgumentException("spec cannot be null");
      }
      HttpURLConnection connection = ConnectionFilter.openConnection(fromUri,
          acceptHeader, null, 30000, 60000);
      if (connection != null) {
        // Reject responses whose content type is in the unacceptable list.
        if (unacceptableMimeTypes != null
            && ConnectionFilter.hasContentType(connection, unacceptableMimeTypes)) {
          // Thrown as an IOException subtype, so the catch below turns it into an ERROR broadcast
          // carrying this message and a null result.
          throw new FileNotFoundException("Unacceptable content-type.");
        }
        ConnectionFilter.download(connection, toFile, listener);
      }
    } catch (IOException e) {
      e.printStackTrace();
      sendErrorBroadcast(fromUri, e.getMessage());
      return null;
    } finally {
      // isHeld is checked because acquire may have failed above.
      if (wl != null && wl.isHeld()) {
        wl.release();
      }
    }

    return toFile;
  }

  private void sendCancelledBroadcast(String fromUri) {
    Intent broadcastIntent = new Intent();
    broadcastIntent
        .setAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED");
    broadcastIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", fromUri);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    sendBroadcast(broadcastIntent);
  }

  private void sendErrorBroadcast(String fromUri, String errorMessage) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", fromUri);
    broadcastIntent.putExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE",
        errorMessage);
    sendBroadcast(broadcastIntent);
  }

  /**
   * Reports bytes so far and total for fromUri; unlike the other broadcast helpers it is not
   * private.
   */
  final void sendProgressBroadcast(String fromUri, long progressBytes,
      long totalBytes) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", fromUri);
    broadcastIntent.putExtra("com.mivorio.dev31753.app106535.extra.PROGRESS_BYTES",
        progressBytes);
    broadcastIntent.putExtra("com.mivorio.dev31753.app106535.extra.TOTAL_BYTES",
        totalBytes);
    sendBroadcast(broadcastIntent);
  }

  @Override
  public void onDestroy() {
    // Marking both flags lets a transfer still running on the worker observe the shutdown.
    cancelled = true;
    if (progressListener != null) {
      progressListener.cancelled = true;
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Cancel requests are handled in onStartCommand and carry no download.
    if ("com.mivorio.dev31753.app106535.FileDownloader.action.CANCEL".equals(intent.getAction())) {
      return;
    }
    // Remember the current URL so that cancel requests can be matched against it.
    currentUrl = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
    String toPath = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.TO_PATH");
    String acceptHeader = intent
        .getStringExtra("com.mivorio.dev31753.app106535.extra.ACCEPT_HEADER");
    ArrayList<String> unacceptableMimeTypes = intent
        .getStringArrayListExtra("com.mivorio.dev31753.app106535.extra.UNACCEPTABLE_MIME_TYPES");
    boolean overwrite = intent
        .getBooleanExtra("com.mivorio.dev31753.app106535.extra.OVERWRITE", true);

    // When the URL extra is missing, the ERROR broadcast carries a null FROM_URI.
    if (currentUrl == null || toPath == null) {
      sendErrorBroadcast(currentUrl, getString(R.string.error_invalid_parameters));
      return;
    }

    File toFile = downloadFile(currentUrl, toPath, acceptHeader,
        unacceptableMimeTypes, overwrite);

    // If the download was cancelled, notify any activities and return.
    if (cancelled) {
      sendCancelledBroadcast(currentUrl);
      return;
    }

    // If the download failed, an error notification was already sent. We have
    // nothing else to do.
    if (toFile == null) {
      return;
    }

    // AUTOPLAY defaults to false and is only passed through to receivers of DOWNLOADED.
    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY",
        false);

    // Notify activities that we have completed the download.
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADED");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent
        .putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", currentUrl);
    broadcastIntent.putExtra("com.mivorio.dev31753.app106535.extra.TO_PATH",
        toFile.getAbsolutePath());
    broadcastIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", autoplay);
    sendBroadcast(broadcastIntent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (action != null
          && action.equals("com.mivorio.dev31753.app106535.FileDownloader.action.CANCEL")) {
        // A missing FROM_URI cancels whatever is running, while an empty one matches nothing and
        // cancels nothing.
        String fromUri = intent
            .getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
        // Cancel only when no URL is given or it matches the current download.
        if (fromUri == null
            || (fromUri.length() > 0 && fromUri.equals(currentUrl))) {
          cancelled = true;
          if (progressListener != null) {
            progressListener.cancelled = true;
          }
          // currentUrl may still be null here if no download has started.
          sendCancelledBroadcast(currentUrl);
          // Stopping an IntentService ends its worker and drops requests still queued; onDestroy
          // then sets the same flags again.
          stopSelf();
        }
      }
    }
    // Cancel intents still go through super, which queues them, and onHandleIntent then discards
    // them.
    return super.onStartCommand(intent, flags, startId);
  }
}
