package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7208$AudioCacheServiceReceiver extends BroadcastReceiver
{
    final Podcast7208 podcast;
    
    public Podcast7208$AudioCacheServiceReceiver(final Podcast7208 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.podcast.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (stringExtra != null && stringExtra.length() > 0) {
                int n;
                if (this.podcast.playlist != null) {
                    n = this.podcast.playlist.indexOfUri(stringExtra);
                }
                else {
                    n = -1;
                }
                if (n != -1 && intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false)) {
                    if (this.podcast.audioService != null) {
                        this.podcast.audioService.setPlaylist(this.podcast.playlist);
                        this.podcast.audioService.refreshPlaylist();
                        this.podcast.audioService.setPlaylistActive(true);
                    }
                    final Intent intent2 = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this.podcast, AudioService.class);
                    intent2.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", n);
                    intent2.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                    this.podcast.startService(intent2);
                    this.podcast.bindAudioService();
                }
            }
        }
        else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (stringExtra2 != null && stringExtra2.length() > 0 && this.podcast.playlist != null && this.podcast.playlist.indexOfUri(stringExtra2) != -1) {
                Toast.makeText(this.podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
            if (stringExtra3 != null && stringExtra3.equals("Podcast7208_cache.dat")) {
                this.podcast.loadTask = new CacheRefreshTask2(this.podcast);
                if (this.podcast.loadTask != null) {
                    this.podcast.loadTask.execute();
                }
                final BaseAdapter baseAdapter2 = (BaseAdapter)this.podcast.getListAdapter();
                if (baseAdapter2 != null) {
                    baseAdapter2.notifyDataSetChanged();
                }
            }
        }
        else if (!"com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action)) {
            final String stringExtra4 = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
            if (stringExtra4 != null && stringExtra4.length() > 0) {
                Toast.makeText(this.podcast, stringExtra4, Toast.LENGTH_LONG).show();
            }
        }
    }
}
