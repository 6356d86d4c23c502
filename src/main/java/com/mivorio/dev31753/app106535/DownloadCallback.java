package com.mivorio.dev31753.app106535;

/**
 * Progress and cancel hook of one transfer run by FileDownloader through ConnectionFilter.download.
 */
class DownloadCallback {
  private final FileDownloader downloader;
  private final String fromUri;
  /** Set on the main thread, read by the transfer loop on the worker thread. */
  volatile boolean cancelled;

  DownloadCallback(FileDownloader downloader, String fromUri) {
    this.downloader = downloader;
    this.fromUri = fromUri;
  }

  void onProgress(long progressBytes, long totalBytes) {
    downloader.sendProgressBroadcast(fromUri, progressBytes, totalBytes);
  }
}
