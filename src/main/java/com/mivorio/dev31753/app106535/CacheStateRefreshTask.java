/*
 * Walks the loaded playlist on a background thread and brings each cached item's entry in the
 * audio cache service in line with two settings and with what the playback service is doing. If
 * any entry changed, it refreshes the list adapter on the main thread. Both loops apply the same
 * pinned-flag rule. The first loop, used while a playback service is bound, also re-requests
 * queued downloads and rewrites playing, streaming and paused states. Cancellation is checked
 * before each item and again before the refresh.
 */
package com.mivorio.dev31753.app106535;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask
{
    final Podcast7212 podcast;

    public CacheStateRefreshTask(Podcast7212 podcast)
    {
        this.podcast = podcast;
    }

    protected final Object doInBackground(Object[] objects)
    {
        // This stays false when the playlist or the cache service is missing, so the adapter is
        // left alone.
        boolean itemsChanged1 = false;

        if(this.podcast.playlist != null)
        {
            if(this.podcast.audioCacheService != null)
            {
                boolean autoDelete = StorageUtils.isExternalStorageAvailable();
                boolean autoDownload = StorageUtils.isAutoDownloadEnabled();

                if(this.podcast.audioService != null)
                {
                    boolean sameList = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                    // With a different playlist the current item is AudioItem.empty(). sameList is
                    // tested wherever sameItem is used, so that comparison never marks an item
                    // current by itself.
                    AudioItem currentItem = sameList ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                    boolean itemsChanged2 = false;
                    int itemCount = this.podcast.playlist.size();

                    // Cancelling stops the loop before the next item; changes already written to
                    // the cache service remain.
                    for(int i = 0; i < itemCount && !this.isCancelled(); ++i)
                    {
                        AudioItem item = this.podcast.playlist.getItem(i);

                        if(item != null)
                        {
                            String cacheKey = item.getUri();
                            boolean sameItem = item.isSameItem(currentItem);

                            if(this.podcast.audioCacheService.isCached(cacheKey))
                            {
                                CacheItem cacheItem = this.podcast.audioCacheService.getItem(cacheKey);

                                // A pinned flag is kept only when autoDelete (read from
                                // isExternalStorageAvailable) is true and podcast.isDownloaded
                                // reports the key; every other pinned item gets setFlag(false).
                                if(cacheItem.isPinned() && !(autoDelete && this.podcast.isDownloaded(cacheKey)))
                                {
                                    this.podcast.audioCacheService.setFlag(cacheKey, false);
                                    itemsChanged2 = true;
                                }

                                CacheState state = cacheItem.getState();
                                // A QUEUED entry is re-requested only for a downloadable,
                                // non-local item, and with autoDownload on it never reaches the
                                // stop branch below.
                                if(autoDownload && state == CacheState.QUEUED)
                                {
                                    if(item.isDownloadable() && !item.isLocalFile())
                                        this.podcast.audioCacheService.requestDownload(item.getUri(), false, false);
                                }
                                else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!sameList || !sameItem))
                                {
                                    // A PLAYING or STREAMING entry that is not the player's
                                    // current item in this playlist is reset to STOPPED, clearing
                                    // active states left from an earlier track.
                                    this.podcast.audioCacheService.setState(cacheKey, CacheState.STOPPED);
                                    itemsChanged2 = true;
                                }
                            }

                            // This runs after the reset above, so the current item ends as
                            // STREAMING or PLAYING while playing, or PAUSED while paused. When it
                            // is neither, the state is left as it was.
                            if(sameList && sameItem)
                            {
                                if(this.podcast.audioService.isPlaying())
                                {
                                    if(this.podcast.audioService.isStreaming())
                                    {
                                        this.podcast.audioCacheService.setState(cacheKey, CacheState.STREAMING);
                                        itemsChanged2 = true;
                                    }
                                    else
                                    {
                                        this.podcast.audioCacheService.setState(cacheKey, CacheState.PLAYING);
                                        itemsChanged2 = true;
                                    }
                                }
                                else if(this.podcast.audioService.isPaused())
                                {
                                    this.podcast.audioCacheService.setState(cacheKey, CacheState.PAUSED);
                                    itemsChanged2 = true;
                                }
                            }
                        }
                    }

                    itemsChanged1 = itemsChanged2;
                }
                else
                {
                    // Without a playback service only the pinned-flag rule is applied; states and
                    // downloads are not touched.
                    boolean itemsChanged2 = false;
                    int itemCount = this.podcast.playlist.size();

                    for(int i = 0; i < itemCount && !this.isCancelled(); ++i)
                    {
                        AudioItem item = this.podcast.playlist.getItem(i);

                        if(item != null)
                        {
                            String cacheKey = item.getUri();

                            if(this.podcast.audioCacheService.isCached(cacheKey))
                            {
                                CacheItem cacheItem = this.podcast.audioCacheService.getItem(cacheKey);

                                if(cacheItem.isPinned() && !(autoDelete && this.podcast.isDownloaded(cacheKey)))
                                {
                                    this.podcast.audioCacheService.setFlag(cacheKey, false);
                                    itemsChanged2 = true;
                                }
                            }
                        }
                    }

                    itemsChanged1 = itemsChanged2;
                }
            }
        }

        return new Boolean(itemsChanged1);
    }

    protected final void onCancelled()
    {
        return;
    }

    protected final void onPostExecute(Object o)
    {
        Boolean valueReturned = (Boolean)o;

        // A task cancelled after doInBackground has finished skips the refresh even when entries
        // changed.
        if((!this.isCancelled()) && valueReturned)
        {
            BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }

        return;
    }
}
