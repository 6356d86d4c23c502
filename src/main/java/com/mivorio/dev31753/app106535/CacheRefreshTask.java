/*
 * Runs in the background to match the cache entries of every playlist item to storage and playback
 * state. doInBackground walks the playlist of the Podcast7207. It clears the flag on pinned
 * entries whose file is not usable, requests downloads for queued entries and moves cache states
 * to follow audioService, and it returns whether it wrote any state or flag. onPostExecute then
 * calls notifyDataSetChanged on the list adapter, but only for a true result from a run that was
 * not cancelled.
 */
package com.mivorio.dev31753.app106535;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    final Podcast7207 podcast;

    public CacheRefreshTask(Podcast7207 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without both a playlist and a cache service there is nothing to reconcile, so the result
        // is false.
        if((this.podcast.playlist != null) && (this.podcast.audioCacheService != null)) {
            boolean mounted = StorageUtils.isExternalStorageAvailable();
            boolean writable = StorageUtils.isAutoDownloadEnabled();
            if(this.podcast.audioService != null) {
                // When the service holds a different playlist, currentItem is an empty item, so no
                // entry counts as current and any PLAYING or STREAMING entry is reset to STOPPED.
                boolean samePlaylist = this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.podcast.playlist.size();
                changed = false;
                // Checking isCancelled on each step lets a cancel end the walk early; the check in
                // onPostExecute then keeps the partial result from touching the list.
                for(int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if(item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if(this.podcast.audioCacheService.isCached(url)) {
                            CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
                            // A pinned entry is unflagged when storage is not mounted or the file
                            // is not downloaded. For example, mounted=true with isDownloaded=false
                            // still clears the flag.
                            if((cacheItem.isPinned()) && ((!mounted) || (!this.podcast.isDownloaded(url)))) {
                                this.podcast.audioCacheService.setFlag(url, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Downloads are requested only for QUEUED entries of downloadable
                            // remote items, and only when auto download is enabled; this path does
                            // not set changed.
                            if((writable) && (state == CacheState.QUEUED)) {
                                if((item.isDownloadable()) && (!item.isLocalFile())) {
                                    this.podcast.audioCacheService.requestDownload(item.getUri(), false, false);
                                }
                            }
                            else if((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                if((!samePlaylist) || (!isCurrent)) {
                                    this.podcast.audioCacheService.setState(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // This runs whether or not the item is cached, so the current item gets a
                        // STREAMING, PLAYING or PAUSED state from the service. When the service is
                        // neither playing nor paused, its entry is left as it is.
                        if((samePlaylist) && (isCurrent)) {
                            if(this.podcast.audioService.isPlaying()) {
                                if(this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.podcast.audioCacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if(this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without a playback service, only the pinned-flag check runs and playback states
                // are not touched.
                int count = this.podcast.playlist.size();
                changed = false;
                for(int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if(item != null) {
                        String url = item.getUri();
                        if((this.podcast.audioCacheService.isCached(url)) && (this.podcast.audioCacheService.getItem(url).isPinned()) && ((!mounted) || (!this.podcast.isDownloaded(url)))) {
                            this.podcast.audioCacheService.setFlag(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            if(this.podcast.playlist != null) {
                AudioCacheService service = this.podcast.audioCacheService;
            }

            changed = false;
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if(!this.isCancelled()) {
            if(changed.booleanValue()) {
                BaseAdapter listAdapter = (BaseAdapter) this.podcast.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
