package com.mivorio.dev31753.app106535;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Reads track tags from an AssetFileDescriptor on an AsyncTask worker thread and hands the
 * resulting TrackMetadata to its callback on the main thread. Cancelling drops the callback, and
 * onPostExecute also checks isCancelled(), so a cancelled task never reports. Failures yield
 * TrackMetadata.empty() rather than an exception, and MetadataListener treats that result as no
 * metadata.
 */
public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements TrackInfoTask
{
    private MetadataCallback callback;

    public MetadataLoadTask(MetadataCallback callback)
    {
        this.callback = callback;
    }
    @Override
    protected final TrackMetadata doInBackground(AssetFileDescriptor... descr)
    {
        return loadMetadata(descr);
    }

    @Override
    protected final void onCancelled()
    {
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(TrackMetadata meta)
    {
        if (!isCancelled() && callback != null)
        {
            callback.onMetadataLoaded(meta);
        }
    }

    private static TrackMetadata loadMetadata(AssetFileDescriptor... descr)
    {
        MediaMetadataRetriever mediaMeta = new MediaMetadataRetriever();
        // Only the first descriptor is read; a null first element goes straight to the empty
        // result.
        if (descr[0] != null)
        {
            try
            {
                AssetFileDescriptor afd = descr[0];
                // The offset and length limit reading to the asset's slice of a possibly larger
                // file.
                mediaMeta.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());

                String title = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String artist = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // Falls back to the album-artist tag when the track has no artist tag.
                if (artist == null)
                {
                    artist = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                String album = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                // Year and duration are kept as the strings the retriever returns, and any tag may
                // be null.
                String year = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                String duration = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String genre = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

                return new MetadataBuilder()
                    .setTitle(title)
                    .setArtist(artist)
                    .setAlbum(album)
                    .setYear(year)
                    .setDuration(duration)
                    .setGenre(genre)
                    .build();
            }
            catch (IllegalArgumentException iae)
            {
                iae.printStackTrace();
            }
            catch (RuntimeException re)
            {
                re.printStackTrace();
            }
            finally
            {
                // Runs after the return above as well, so the retriever is released on success and
                // on failure.
                try { mediaMeta.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }

        return TrackMetadata.empty();
    }
}
