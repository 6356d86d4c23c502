/*
 * Turns audio service broadcasts into updates of the episode screen. Playback state changes are
 * applied only when they come from player type 2 and concern the track this screen shows.
 * Otherwise the seek bar, buttons and blinking are reset. Position changes move the seek bar and
 * store the position in the cache service, track changes switch the shown track, and errors show
 * the ERROR state while the audio service is bound. All work goes through the activity's
 * package-visible members.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7208_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast7208_Episode activity;

	public Podcast7208_Episode$AudioServiceReceiver(Podcast7208_Episode activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action)) {
			String stateStr = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATE");
			// An absent or unrecognised state name yields null, and the broadcast is dropped.
			PlaybackState state = parsePlaybackState(stateStr);
			if (state == null) {
				return;
			}
			int playerType = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev31753.app106535.extra.CURRENT_ITEM");
			// All of these must hold: the sender is this screen's player type, the playlist's
			// current index is the shown track, and the broadcast item is the same as the
			// playlist's current item.
			if (playerType == 2 && activity.playlist != null && currentItem != null &&
					activity.playlist.getCurrentIndex() == activity.trackIndex &&
					currentItem.isSameItem(activity.playlist.getCurrentItem())) {
				activity.setPlayButtons(state == PlaybackState.Playing);
				if (state == PlaybackState.Playing) {
					activity.syncProgress();

					activity.stopBlinking();
					// resolveState prefers the cache service's stored state for the URL and falls
					// back to PLAYING only when the service reports NONE, so a downloaded episode
					// keeps its DOWNLOADED label.
					activity.showState(activity.resolveState(activity.getCurrentUrl(), CacheState.PLAYING));
				} else if (state == PlaybackState.Paused) {
					// Only Paused starts the blink task; Playing, Stopped and Preparing stop it.
					activity.startBlinking();
					activity.showState(CacheState.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					activity.resetProgress();

					activity.stopBlinking();
					activity.showState(activity.resolveState(activity.getCurrentUrl(), CacheState.STOPPED));
				} else if (state == PlaybackState.Preparing) {
					activity.stopBlinking();
					if (activity.playlist != null) {
                        AudioItem nowPlayingItem = activity.playlist.getItem(activity.trackIndex);
                        if (nowPlayingItem != null && nowPlayingItem.isRemote()) {
                            // Buffering is shown for a remote item when the cache service is
                            // unbound or has no pinned copy of the item.
                            if (activity.audioCacheService == null || !activity.audioCacheService.isPinned(nowPlayingItem.getUri())) {
                                activity.showStatus(activity.getString(R.string.buffering));
                            }
                        }
                    }
				}
				if (state == PlaybackState.Playing) {
					activity.updateCurrentTrackItem();
				}
			} else {
				// A state change for another track or player returns this screen to its idle look.
				activity.resetProgress();
				activity.setPlayButtons(false);
				activity.stopBlinking();
			}
		} else if ("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILE");
			// isCurrentUrl rejects null and empty names, so a broadcast without FILE is ignored.
			if (activity.isCurrentUrl(file)) {
				// A missing SEEK_POSITION reads as 0 ms.
				int position = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
				// getSeekBar finds the bar again even after onStop has cleared the field.
				if (activity.getSeekBar() != null) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.formatMillis(position));
                }
				if (activity.audioCacheService != null) {
					activity.audioCacheService.setCount(file, position);
				}
			}
		} else if ("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Ignored on this screen.
		} else if ("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED".equals(action)) {
			int index = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", -1);
			// Only an index different from the shown one calls showTrack, so repeated broadcasts
			// for the shown track do nothing.
			if (index != activity.trackIndex) {
				activity.showTrack(index);
			}
		} else if ("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action)) {
			if (activity.audioService != null) {
				activity.showState(CacheState.ERROR);
			}
		}
	}

	/**
	 * Maps a state name to its enum constant. It returns null for null or unknown names instead of
	 * throwing.
	 */
	private static PlaybackState parsePlaybackState(String stateStr) {
		if (stateStr == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(stateStr);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
