package com.mivorio.dev31753.app106535;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the statistics of a live SHOUTcast stream from its status page 7.html
 * ("current,status,peak,max,unique,bitrate,song title") on a background thread. Any failure
 * gives StreamMetadata.empty().
 */
final class RemoteTrackInfoTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoTask {
    private ExtendedMetadataCallback callback;

    RemoteTrackInfoTask(ExtendedMetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        try {
            // A server that streams at its root serves http://host:port/7.html; one that streams
            // at a mount path serves the page under that path.
            URL statusPage = new URL(urls[0].replaceAll("[/;]+$", "") + "/7.html");
            HttpURLConnection connection = (HttpURLConnection) statusPage.openConnection();
            // A SHOUTcast server sends the audio instead of the page to clients that are no browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return StreamMetadata.empty();
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1 && page.size() < 65536) {
                    page.write(buffer, 0, count);
                }
                String[] fields = page.toString("UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
                if (fields.length < 7) {
                    return StreamMetadata.empty();
                }
                return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                        Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                        Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return StreamMetadata.empty();
        }
    }

    @Override
    protected void onCancelled() {
        this.callback = null;
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && callback != null) {
            callback.onMetadataReceived(metadata);
        }
    }
}
