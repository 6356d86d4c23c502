package com.mivorio.dev31753.app106535;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** HTTP helpers for FileDownloader and IcecastMetadataTask. */
final class ConnectionFilter {
  private ConnectionFilter() {
  }

  /** Returns null when the URL is not an HTTP(S) one. A null proxy connects directly. */
  static HttpURLConnection openConnection(String url, String acceptHeader, Proxy proxy,
      int connectTimeoutMs, int readTimeoutMs) throws IOException {
    URLConnection connection = proxy == null ? new URL(url).openConnection()
        : new URL(url).openConnection(proxy);
    if (!(connection instanceof HttpURLConnection)) {
      return null;
    }
    connection.setConnectTimeout(connectTimeoutMs);
    connection.setReadTimeout(readTimeoutMs);
    if (acceptHeader != null) {
      connection.setRequestProperty("Accept", acceptHeader);
    }
    return (HttpURLConnection) connection;
  }

  /** True when the response's content type, without parameters, is one of mimeTypes. */
  static boolean hasContentType(HttpURLConnection connection, Collection mimeTypes) {
    String type = connection.getContentType();
    if (type == null) {
      return false;
    }
    type = type.split(";")[0].trim().toLowerCase(Locale.US);
    return mimeTypes.contains(type);
  }

  /**
   * Copies the response body to the file, reporting progress; stops when the callback is
   * cancelled and then removes the partial file.
   */
  static void download(HttpURLConnection connection, File to, DownloadCallback callback)
      throws IOException {
    long total = connection.getContentLength();
    InputStream in = connection.getInputStream();
    File parent = to.getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    OutputStream out = null;
    long done = 0;
    try {
      out = new FileOutputStream(to);
      byte[] buffer = new byte[16384];
      int count;
      while (!callback.cancelled && (count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
        done += count;
        callback.onProgress(done, total);
      }
    } finally {
      if (out != null) {
        out.close();
      }
      in.close();
      connection.disconnect();
    }
    if (callback.cancelled) {
      to.delete();
    }
  }

  /** True when the connection's URL (host, path, ...) contains one of the rules. */
  static boolean isBlocked(URLConnection connection, List<String> rules) {
    String url = connection.getURL().toString();
    for (String rule : rules) {
      if (url.contains(rule)) {
        return true;
      }
    }
    return false;
  }
}
