/*
 * Relays audio-cache broadcasts to the episode screen it was built with, updating that screen's
 * status label, download bar and menu entries. Every branch except LOADED compares the broadcast's
 * URI with the URI of the track the screen shows, so events about other files are ignored. When a
 * download finishes or the file is already cached, it hides the download bar and writes the new
 * state into the bound cache service. If the AUTOPLAY extra is set, it also starts the audio
 * service on the shown track. The episode activity registers this receiver in onStart and
 * unregisters it in onStop, and all state it reads or writes lives on that activity.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast7212_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views, bound services and track fields every branch reads and changes.
     * Receivers registered without a handler run onReceive on the main thread, so views can be
     * touched directly.
     */
    final Podcast7212_Episode episode;

    public Podcast7212_Episode$AudioCacheServiceReceiver(Podcast7212_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // LOADED is matched by cache file name, not by URI. Only the cache file this screen saves
        // in onStop makes it refresh the menu.
        if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheName = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
            if (cacheName != null && cacheName.equals("Podcast7212_cache.dat")) {
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            // A missing or empty URI never matches. getCurrentFileUri gives an empty string when
            // no playlist is set, so nothing matches before a playlist arrives.
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // The bar is looked up once and kept on the activity. If the layout has no such
                // view it stays null, which is why each use is guarded.
                if (episode.downloadProgress == null) {episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);}
                if (episode.downloadProgress != null) {episode.downloadProgress.setVisibility(View.GONE);}
                episode.refreshOptionsMenu();
                // The DOWNLOAD intent sent from the Download and play menu entry carries AUTOPLAY
                // true. Without the extra, the file is only marked DOWNLOADED and nothing plays.
                if (intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false)) {
                    Intent playIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, episode, AudioService.class);
                    episode.setStatus(CacheState.PLAYING);
                    if (uri != null) {
                        if (episode.audioCache != null && episode.playlist != null) {
                            // With the audio service bound, its current position is stored
                            // together with the state, so the resume point is kept. For example, a
                            // position of 83000 gives setEntry(uri, 83000, PLAYING). The -1 used
                            // for an unbound service selects setState, which writes only the
                            // state.
                            int seekTo = episode.audioService != null ? episode.audioService.getCurrentPosition() : -1;
                            if (seekTo != -1) {
                                episode.audioCache.setEntry(uri, seekTo, CacheState.PLAYING);
                            } else {
                                episode.audioCache.setState(uri, CacheState.PLAYING);
                            }
                        }
                    }
                    // PLAYER_TYPE 2 is the value every PLAY intent from this screen carries. It is
                    // also the only type the audio-service receiver applies state changes for.
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", episode.trackIndex);
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                    // startAudioService starts the service and, if it is not yet bound, binds to
                    // it.
                    episode.startAudioService(playIntent);
                } else {
                    episode.setStatus(CacheState.DOWNLOADED);
                    if (uri != null) {
                        if (episode.audioCache != null && episode.playlist != null) {
                            int seekTo = episode.audioService != null ? episode.audioService.getCurrentPosition() : -1;
                            if (seekTo != -1) {
                                episode.audioCache.setEntry(uri, seekTo, CacheState.DOWNLOADED);
                            } else {
                                episode.audioCache.setState(uri, CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // The deleted label appears at once. The task posted on the activity's handler
                // runs 4500 ms later, and only if the handler exists.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    episode.handler.postDelayed(new CacheStateUpdateTask(this), 4500);
                }
                // The toast uses the activity as its context, so it shows even though the text
                // comes from the receiver's context.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // A cancelled download on the shown file changes the label and the menu. The
                // download entry can then reappear, because CANCELLED is not one of the states
                // that block it.
                episode.setStatus(CacheState.CANCELLED);
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                // A non-empty message from the cache is placed inside the error_message string. A
                // missing or empty message falls back to the plain ERROR label.
                String errorString = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
                if (errorString != null && errorString.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorString));
                } else {
                    episode.setStatus(CacheState.ERROR);
                }
                episode.refreshOptionsMenu();
            }
        } else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // This branch reads the FILE extra, not FROM_URI as the other branches do.
            String uri = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
            if (uri != null && uri.length() > 0 && uri.equals(episode.getCurrentFileUri())) {
                String stateName = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATUS");
                if (stateName != null) {
                    // Enum valueOf throws IllegalArgumentException for a name that is not a
                    // CacheState constant. The null check only covers a missing extra.
                    CacheState state = CacheState.valueOf(stateName);
                    episode.setStatus(state);
                    episode.refreshOptionsMenu();
                }
            }
        }
    }
}
