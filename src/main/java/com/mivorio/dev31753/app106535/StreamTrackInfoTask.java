/*
 * doInBackground runs a MediaMetadataRetriever on the first argument and builds a TrackMetadata
 * through MetadataBuilder. onPostExecute hands the result to the callback on the UI thread unless
 * the task was cancelled. Cancelling clears the callback, so a screen that drops the lookup gets
 * no late result.
 */
package com.mivorio.dev31753.app106535;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a remote or local audio file (not an asset) on a background thread, as
 * MetadataLoadTask does for assets. Any failure gives TrackMetadata.empty().
 */
final class StreamTrackInfoTask extends AsyncTask<String, Void, TrackMetadata> implements TrackInfoTask {
    /**
     * Not final, because onCancelled nulls it so the cancelled task stops holding the callback.
     */
    private MetadataCallback callback;

    StreamTrackInfoTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackMetadata doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only uris[0] is read; the header-map overload accepts network URIs as well as paths.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // Files with no artist tag fall back to the album artist; both may be null, and the
            // builder receives that null as is.
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new MetadataBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist)
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // Only RuntimeExceptions land here, e.g. a data source that can't be opened; the
            // shared empty value can be tested by reference.
            return TrackMetadata.empty();
        } finally {
            try {
                // The retriever is released on both the success and the failure path, and an error
                // from release is ignored.
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.callback = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && callback != null) {
            callback.onMetadataLoaded(metadata);
        }
    }
}
