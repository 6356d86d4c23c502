/*
 * Shows one episode from a playlist passed in the launching intent and lets the user play, stream,
 * download, cancel or delete it. The activity binds to the audio service and the audio cache
 * service in onStart and unbinds in onStop. It registers its three broadcast receivers in the same
 * pair, and they call back into its package-visible fields and methods to update the status text,
 * seek bar, buttons and menus. trackIndex and playlist choose the shown track, and getCurrentUrl
 * derives from them the URL that every cache lookup and receiver match uses.
 */
package com.mivorio.dev31753.app106535;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast7208_Episode extends SherlockActivity {

    /**
     * Handler on which the cache receiver posts its delayed runnable after a delete.
     */
    final Handler handler = new Handler();
    private PlayClickListener2 playClickListener = new PlayClickListener2(this, (byte)0);
    private PauseClickListener2 pauseClickListener = new PauseClickListener2(this, (byte)0);
    private ServiceConnection playerConnection = new PlayerConnection(this);
    private ServiceConnection cacheConnection = new CacheConnection(this);
    /**
     * Started for a paused track and stopped for the other playback states, both from the audio
     * receiver and from showTrack.
     */
    private RepeatingTask blinkTask = new RepeatingTask(new BufferingCallback(this));
    boolean blinkShown;
    /**
     * Posted on the seek bar by syncProgress 1000 ms ahead, only while the service is playing.
     */
    Runnable progressRunnable = new ProgressRunnable(this);
    /**
     * Stays -1 until onCreate looks up this activity's index. A negative result makes the action
     * bar show the app name instead.
     */
    int themeIndex = -1;
private boolean canShare = false;
    private MenuItem gotoTrackItem;
	private ImageView artView;
	private TextView statusText;
	boolean seeking;
	private ImageButton playButton, pauseButton;
	private View buttonsView;
    /**
     * Cached by the receivers on first use; it may stay null when the layout has no such view.
     */
    ProgressBar downloadProgress;
	SeekBar seekBar;
	/**
	 * serviceBound and serviceBinding together stop onStart from binding twice. onStop unbinds
	 * when either flag is set and then clears both.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	boolean cacheBound;
	private boolean cacheBinding;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Null whenever the player service is not connected; almost every use checks for null first.
	 */
	AudioService audioService;
	/**
	 * Null while unbound. Menu actions then fall back to service intents, and state queries show
	 * nothing.
	 */
	AudioCacheService audioCacheService;
	/**
	 * -1 means no track is shown yet. onStart then reads TRACK_INDEX from the intent instead of
	 * reusing this value.
	 */
	int trackIndex = -1;
	Playlist playlist;
	/**
	 * Replaced from preferences on every onStart. In startPlayback, STREAM plays remote items
	 * directly, while any other mode requests a download for items that are not pinned.
	 */
	PlayerMode playMode = PlayerMode.STREAM;
	private Podcast7208_Episode$AudioServiceReceiver audioReceiver;
	private Podcast7208_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast7208_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	private MenuItem downloadItem, cancelDownloadItem, deleteItem;

	/**
	 * Lazily finds the seek bar, because onStop nulls the field and later callers must find it
	 * again.
	 */
	final SeekBar getSeekBar() {
        if (seekBar == null) {
	        seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
		return seekBar;
	}

	/**
	 * Returns the cache service's state for the URL, or defaultState when the service is unbound
	 * or reports NONE. For example, a DOWNLOADED item keeps that label while playing, but an
	 * uncached one shows PLAYING.
	 */
	final CacheState resolveState(String url, CacheState defaultState) {
		CacheState state = CacheState.NONE;
		if (audioCacheService != null) {
			state = audioCacheService.getStateOf(url);
		}
		if (state == CacheState.NONE) {
			state = defaultState;
		}
		return state;
	}

	/**
	 * Fills every view for the playlist item at the index and makes it the current track. An index
	 * with no item leaves trackIndex and the screen unchanged. After the texts, it restores the
	 * cache state, the saved position and menu visibility, and, if the audio service is bound, the
	 * buttons and status that match its playback state.
	 */
	void showTrack(int index) {
if (playlist != null) {
            AudioItem trackItem = playlist.getItem(index);
            if (trackItem == null) return;
            trackIndex = index;
            String title = trackItem.getTitle();
            String description = trackItem.getDescription();
            String subtitle = "";

		if (trackItem.getDate() != null && trackItem.getDate().length() > 0) {
		    // A date that DateParser cannot read is shown as its raw text. A parsed date is shown
		    // as an abbreviated span relative to now, at minute resolution.
		    Date pubDate = DateParser.parse(trackItem.getDate());
		    Date now = new Date();
		    if (pubDate != null) {
                subtitle = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
		        subtitle = trackItem.getDate();
            }
        }

		TextView titleView = (TextView)findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(title);
		}

		TextView trackView = (TextView)findViewById(R.id.track_text);
		if (trackIndex != -1 && playlist != null) {
			// Shows a 1-based position; for example, index 2 in a 10-item playlist reads as 3 of
			// 10.
			String statusText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
			if (trackView != null) {
			    trackView.setText(statusText);
			    trackView.setVisibility(View.VISIBLE);
            }
		} else {
			if (trackView != null) {
			    trackView.setVisibility(View.GONE);
            }
		}

		TextView dateView = (TextView)findViewById(R.id.date_text);
		if (subtitle != null && subtitle.length() > 0) {
			if (dateView != null) {
			    dateView.setText(subtitle);
			    dateView.setVisibility(View.VISIBLE);
            }
		} else {
			if (dateView != null) {
			    dateView.setVisibility(View.GONE);
            }
		}

		TextView descriptionView = (TextView)findViewById(R.id.description_text);
        if (descriptionView != null) {
            if (description != null) {
                descriptionView.setText(description);
            } else {
                descriptionView.setText(getString(R.string.no_description));
            }
        }

		final String author = "";
		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistView = (TextView)findViewById(R.id.artist_text);
		if (author.length() > 0) {
			if (artistHeading != null) {
			    artistHeading.setVisibility(View.VISIBLE);
            }
			if (artistLine != null) {
			    artistLine.setVisibility(View.VISIBLE);
            }
			if (artistView != null) {
			    artistView.setText(author);
			    artistView.setVisibility(View.VISIBLE);
            }
		} else {
			if (artistHeading != null) {
			    artistHeading.setVisibility(View.GONE);
            }
			if (artistLine != null) {
			    artistLine.setVisibility(View.GONE);
            }
			if (artistView != null) {
			    artistView.setVisibility(View.GONE);
            }
		}
		
		// The item's URI is the key for the cache state and saved position shown next.
		String url = trackItem.getUri();
		updateState(url);
		
		if (trackItem != null && trackItem.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(trackItem.getDuration()));
			if (getSeekBar() != null) {
                // Duration is in seconds, but the seek bar counts milliseconds, so 1800 s gives a
                // max of 1,800,000.
                seekBar.setMax(trackItem.getDuration() * 1000);
            }
		}
		// Runs after the max is set, because ProgressBar clamps progress to its max and a saved
		// position past an old max would be cut.
		updateProgress(url);

		updateCurrentTrackItem();
		updateMenuItems();

		if (audioService != null) {
			// The remaining steps repeat the audio receiver's per-state handling, so the screen
			// matches the service without waiting for a broadcast.
			setPlayButtons(audioService.isPlaying());
			PlaybackState state = audioService.getPlaybackState();
			if (state == PlaybackState.Playing) {
				syncProgress();

				stopBlinking();
				showState(resolveState(getCurrentUrl(), CacheState.PLAYING));
			} else if (state == PlaybackState.Paused) {
				startBlinking();
				showState(CacheState.PAUSED);
			} else if (state == PlaybackState.Stopped) {
				resetProgress();

				stopBlinking();
				showState(resolveState(getCurrentUrl(), CacheState.STOPPED));
			} else if (state == PlaybackState.Preparing) {
                stopBlinking();
                if (playlist != null) {
                    AudioItem nowPlayingItem = playlist.getItem(trackIndex);
                    if (nowPlayingItem != null && nowPlayingItem.isRemote()) {
                        if (audioCacheService == null || !audioCacheService.isPinned(nowPlayingItem.getUri())) {
                            showStatus(getString(R.string.buffering));
                        }
                    }
                }
            }
		}

		// The event label combines the activity title for themeIndex with the track title.
		Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeIndex) + ")", "Show Track", title);
    	}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent replaces the stored one. Its playlist is taken only if present, and a
        // TRACK_INDEX of -1 keeps the current track.
        if (intent != null) {
            setIntent(intent);
            Playlist playlist = intent.getParcelableExtra("PLAYLIST");
            if (playlist != null) {
                this.playlist = playlist;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

	/**
	 * Starts the service with the intent, then binds with that same intent only when not yet
	 * bound. When already bound, progress is resynced at once instead.
	 */
	void startAudioService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		} else {
			syncProgress();
		}
	}

	/**
	 * Adds an item only if its id is not present yet, so no entry is added twice.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, titleId);
		}
	}

	/**
	 * STOPPED and READY clear the status text; every other state shows its label.
	 */
	void showState(CacheState state) {
		if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
		if (statusText != null) {
            if (state != CacheState.STOPPED && state != CacheState.READY) {
                statusText.setText(state.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
	}

	/**
	 * Decides how the shown track is played. Local files and assets play directly. Remote items
	 * that are not live streams play directly when pinned in the cache, stream in STREAM mode, and
	 * otherwise request a download with autoplay when canDownload allows it. Each play intent
	 * carries the seek bar position as SEEK_TO, and the same position is stored in the cache
	 * service.
	 */
	void startPlayback(PlayerMode playMode) {
		if (playlist == null) return;
		// Without a playlist or with an index outside it, nothing is done, not even the service
		// reset below.
		if (!playlist.isValidIndex(trackIndex)) return;

		if (audioService != null) {
                // A bound service receives this playlist and is reset before any play intent is
                // sent.
                audioService.setPlaylist(playlist);
                audioService.reset();
				audioService.setPlaylistActive(true);
		}

		AudioItem trackItem = playlist.getItem(trackIndex);
		if (trackItem == null) return;

		if (trackItem.isLocalFile() || trackItem.isAsset()) {
			Intent playIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
			playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
			playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
			int pos = getSeekPosition();
			playIntent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", pos);
			if (audioCacheService != null) {
				audioCacheService.setCount(trackItem.getUri(), pos);
			}
			showState(CacheState.PLAYING);
			startAudioService(playIntent);
		} else if (!trackItem.isLiveStream()) {
			if (trackItem.isRemote()) {
				if (audioCacheService != null) {
					if (audioCacheService.isPinned(trackItem.getUri())) {
						Intent playIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
						int pos = getSeekPosition();
						playIntent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", pos);
						audioCacheService.setCount(trackItem.getUri(), pos);
						// For a pinned item, STREAMING is shown only if the service is already on
						// this URL and streaming it; otherwise PLAYING is shown.
						if (audioService != null && isCurrentUrl(audioService.getCurrentItem().getUri()) &&
								audioService.isStreaming()) {
							showState(CacheState.STREAMING);
						} else {
							showState(CacheState.PLAYING);
						}
						startAudioService(playIntent);
					} else if (playMode == PlayerMode.STREAM) {
						Intent playIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
						int pos = getSeekPosition();
						playIntent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", pos);
						audioCacheService.setCount(trackItem.getUri(), pos);
						// In stream mode the reverse applies: PLAYING is shown only when the
						// service already plays this URL from a local file.
						if (audioService != null && isCurrentUrl(audioService.getCurrentItem().getUri()) &&
								audioService.isPlayingLocalFile()) {
							showState(CacheState.PLAYING);
						} else {
							showState(CacheState.STREAMING);
						}
						startAudioService(playIntent);
					} else {
						// Download mode does nothing when the item is already queued, downloading,
						// downloaded or playing.
						if (canDownload(trackItem.getUri())) {
							String url = trackItem.getUri();
							if (url != null && url.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									audioCacheService.setCount(trackItem.getUri(), getSeekPosition());
									// The arguments (false, true) match the download-and-play menu
									// entry, whose fallback intent sets AUTOPLAY true. A false
									// result means the download was not queued and shows a toast.
									boolean queued = (audioCacheService.requestDownload(url, false,
											true));
									if (!queued) {
										Toast.makeText(this, R.string.error_unable_to_start_download,
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				} else {
					Toast.makeText(this, R.string.error_unable_to_access_cache,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Shows exactly one of play and pause, and gives the whole buttons area the listener of the
	 * button that is visible, so a tap on the area acts like that button.
	 */
	void setPlayButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only with a bound cache service and a state outside QUEUED, DOWNLOADING, DOWNLOADED and
	 * PLAYING; for example, CANCELLED or ERROR allow a new download.
	 */
	private boolean canDownload(String url) {
		boolean canDownload = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getStateOf(url);
			if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING &&
					state != CacheState.DOWNLOADED &&
					state != CacheState.PLAYING) {
				canDownload = true;
			}
		}
		return canDownload;
	}

	/**
	 * True when the bound service holds this same playlist, whatever track it is on.
	 */
	private boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

	/**
	 * True for QUEUED or DOWNLOADING; always false while the cache service is unbound.
	 */
	private boolean isDownloading(String url) {
		boolean isDownloading = false;
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getStateOf(url);
			if (state ==  CacheState.QUEUED || state == CacheState.DOWNLOADING) {
				isDownloading = true;
			}
		}
		return isDownloading;
	}

	/**
	 * Like isPlayingPlaylist, but it also requires the service's track to be the shown one. It
	 * does not check that audio is actually sounding.
	 */
	private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentTrackIndex() == trackIndex;
    }

	/**
	 * Null and empty URLs never match, so a missing extra cannot match the empty URL returned when
	 * there is no playlist.
	 */
	final boolean isCurrentUrl(String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUrl());
	}

	final void pausePlayback() {
		if (audioService == null || playlist == null) return;

		// Pauses only when the service is on this playlist and track. The cache state is set to
		// PAUSED before the pause intent goes out.
		boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.getCurrentTrackIndex() == trackIndex;
		if (isPlaying) {
			if (audioCacheService != null) {
				audioCacheService.setState(getCurrentUrl(), CacheState.PAUSED);
			}
			Intent pauseIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PAUSE", null, this, AudioService.class);
			startService(pauseIntent);
		}
	}

	final void showStatus(String status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(status);
        }
    }

	/**
	 * Seek bar progress in milliseconds, or 0 when the bar is missing.
	 */
	private int getSeekPosition() {
		int pos = 0;
		if (getSeekBar() != null) {
            pos = seekBar.getProgress();
        }
		return pos;
	}

	/**
	 * Leaves the status unchanged while the cache service is unbound.
	 */
	final void updateState(String url) {
		if (audioCacheService != null) {
			CacheState state = audioCacheService.getStateOf(url);
			showState(state);
		}
	}

	/**
	 * Returns an empty string without a playlist. With one, trackIndex must name an existing item.
	 */
	final String getCurrentUrl() {
	    return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
    }

	/**
	 * Restores the position saved in the cache for the URL. A value of 0 or less leaves the bar
	 * and time untouched.
	 */
	final void updateProgress(String url) {
		if (audioCacheService != null) {
			int position = audioCacheService.getCount(url);
			if (position > 0) {
				if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    String timeStr = TimeFormatter.formatMillis(position);
                    setCurrentTime(timeStr);
                }
			}
		}
	}

    /**
     * The go-to-current-track item is shown when the service plays this playlist and its current
     * index differs from the shown track. The menu is invalidated only when that visibility flips.
     */
    final void updateCurrentTrackItem() {
        if (gotoTrackItem != null) {
            boolean prevShowCurrent = gotoTrackItem.isVisible();
            boolean showCurrent = audioService != null && trackIndex != -1 &&
                    isPlayingPlaylist() && (playlist == null || playlist.getCurrentIndex() != trackIndex);
            if (prevShowCurrent != showCurrent) {
                gotoTrackItem.setVisible(showCurrent);
                invalidateOptionsMenu();
            }
        }
    }
	
	private void setTotalTime(String timeStr) {
		if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
		if (totalTimeView != null) {
            totalTimeView.setText(timeStr);
        }
	}

	/**
	 * Recomputes the visibility of the download, cancel and delete items and invalidates the
	 * options menu only if one of them changed. onPrepareOptionsMenu repeats the same rules,
	 * except that it also counts QUEUED as downloading for cancel.
	 */
	final void updateMenuItems() {
		boolean menuNeedsUpdate = false;
		if (audioCacheService != null && playlist != null) {
            String url = getCurrentUrl();
            AudioItem currentItem = playlist.getItem(trackIndex);
            // Download and cancel apply only to remote items without a pinned cached copy, delete
            // only to remote items with one. With the cache unbound or no playlist, all three are
            // hidden.
            boolean isStreamingItem = currentItem != null && currentItem.isRemote() &&
                    !audioCacheService.isPinned(url);
            if (downloadItem != null) {
                boolean showDownload = isStreamingItem && canDownload(url);
                // Comparing with the current visibility keeps the dirty flag false when nothing
                // changed.
                if (downloadItem.isVisible() != showDownload) {
                    downloadItem.setVisible(showDownload);
                    menuNeedsUpdate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean showCancel = isStreamingItem && audioCacheService.getStateOf(url) == CacheState.DOWNLOADING;
                if (cancelDownloadItem.isVisible() != showCancel) {
                    cancelDownloadItem.setVisible(showCancel);
                    menuNeedsUpdate = true;
                }
            }
            if (deleteItem != null) {
                boolean showDelete = currentItem != null && currentItem.isRemote() && audioCacheService.isPinned(url);
                if (deleteItem.isVisible() != showDelete) {
                    deleteItem.setVisible(showDelete);
                    menuNeedsUpdate = true;
                }
            }
        } else {
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    menuNeedsUpdate = true;
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    menuNeedsUpdate = true;
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    menuNeedsUpdate = true;
                }
            }
        }
        // One invalidation covers all three items.
        if (menuNeedsUpdate) {
            invalidateOptionsMenu();
        }
    }

	final void setCurrentTime(String timeStr) {
		if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
		if (currentTimeView != null) {
            currentTimeView.setText(timeStr);
        }
	}

    /**
     * Clears the bar and shows 0:00, finding the bar again if onStop dropped it.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

	final void syncProgress() {
		// Always looks the bar up anew, so a layout reloaded after onStop is picked up.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null) return;
		if (audioService == null) return;

		boolean isPlaying = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.getCurrentTrackIndex() == trackIndex;
		// When the service is prepared on this track, the duration and position come from the
		// service. Otherwise the position saved in the cache is shown.
		if (audioService.isPrepared() && isPlaying) {
			// The service duration is used directly as the max, so both are in milliseconds here,
			// unlike the seconds-based value in showTrack.
			seekBar.setMax(audioService.getDuration());

			int pos = audioService.getCurrentPosition();
			if (pos > 0) {
				seekBar.setProgress(pos);
				setCurrentTime(TimeFormatter.formatMillis(pos));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			int duration = audioService.getDuration();
			if (duration > 0) {
				setTotalTime(TimeFormatter.formatMillis(duration));
			} else {
				setTotalTime("0:00");
			}

			if (audioService.isPlaying()) {
				// Schedules the first progress tick 1 s ahead, only while audio is playing.
				seekBar.postDelayed(progressRunnable, 1000);
			}
		} else {
			AudioItem nowPlayingItem = null;
			if (playlist != null) {
                nowPlayingItem = playlist.getItem(trackIndex);
            }
			if (audioCacheService != null && nowPlayingItem != null) {
				int seekTo = audioCacheService.getCount(nowPlayingItem.getUri());
				if (seekTo > 0) {
					seekBar.setProgress(seekTo);
					setCurrentTime(TimeFormatter.formatMillis(seekTo));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}

		// A new SeekListener bound to this activity is attached on every sync.
		seekBar.setOnSeekBarChangeListener(new SeekListener(this));

		// The buttons show playing only when the service is playing and is on this track.
		setPlayButtons(audioService.isPlaying() && isPlaying);
	}

	/**
	 * Starts the blink task even if no time view was found yet.
	 */
	final void startBlinking() {
		if (blinkTask != null) {
            blinkTask.start();
        }
	}

	/**
	 * Stops the task only once the current-time view is known, and makes that view visible again.
	 */
	final void stopBlinking() {
		if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
	}

    @Override
    public void onBackPressed() {
        // The shared helper runs first, then the activity finishes regardless of what the helper
        // did.
        ActivityLifecycleHelper.onBackPressed(this);
        finish();
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.podcast_episode_podcast7208);
        
        Analytics.init(this);

        playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // The play, pause and buttons views each get a long-press context menu built by
            // onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }
	    if (themeIndex == -1) {
		    themeIndex = ActionBarHelper.findActivityIndex(this, "com.mivorio.dev31753.app106535.Podcast7208");
	    }
	    ActionBar actionBar = this.getSupportActionBar();
	    if (actionBar != null) {
		    ActionBarHelper.setHomeEnabled(actionBar, true);
		    if (themeIndex >= 0) {
			    ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeIndex));
		    } else {
			    ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
		    }
	    }

	    View backgroundFrosting = findViewById(R.id.background_frosting);
	    if (backgroundFrosting != null) {
		    backgroundFrosting.setBackgroundColor(0x7f333333);
	    }

        // The saved track index is kept for onStart, which shows it once the playlist has been
        // read from the intent.
        if (savedInstanceState != null) {
            trackIndex = savedInstanceState.getInt("Track");
	        if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
        if (playlist != null && trackIndex == -1) {
	        Intent intent = getIntent();
	        if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = intent.getParcelableExtra("PLAYLIST");
		        showTrack(index);
	        }
        }

		ActivityLifecycleHelper.onCreate(this);

	    // Hardware volume keys adjust the music stream while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Dialog id 0 is built and prepared by DialogFactory. Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id)
        {
            case 0:
            {
                return DialogFactory.createDialog(this);
            }
        }
        return super.onCreateDialog(id);
    }

    /**
     * Keeps references to the four dynamic items for later visibility updates. When sharing is
     * enabled, it builds a text from the shown item and sets it on the share provider; otherwise
     * it removes the share item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (canShare) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");

                String text = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackIndex);
                    if (audioItem != null) {
                        title = audioItem.getTitle();
                        String artist = audioItem.getArtist();
                        String album = audioItem.getAlbum();
                        String pubDateStr = audioItem.getDate();
                        boolean haveArtist = artist != null && artist.length() > 0;
                        boolean haveAlbum = album != null && album.length() > 0;
                        boolean havePubDate = pubDateStr != null && pubDateStr.length() > 0;
                        // Only present parts and their separators are added; for example, an item
                        // with only an album and an unparseable date gives Title (Album).
                        if (haveArtist || haveAlbum || havePubDate) {
                            title += " (";
                            if (haveArtist) {
                                title += artist;
                                if (haveAlbum) {
                                    title += ", " + album;
                                }
                                if (havePubDate) {
                                    Date pubDate = DateParser.parse(pubDateStr);
                                    if (pubDate != null) {
                                        title += ", " + DateUtils.formatDateTime(this, pubDate.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (haveAlbum) {
                                title += album;
                                if (havePubDate) {
                                    Date pubDate = DateParser.parse(pubDateStr);
                                    if (pubDate != null) {
                                        title += ", " + DateUtils.formatDateTime(this, pubDate.getTime(),
                                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (havePubDate) {
                                Date pubDate = DateParser.parse(pubDateStr);
                                if (pubDate != null) {
                                    title += DateUtils.formatDateTime(this, pubDate.getTime(),
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            title += ")";
                        }
                        // The item's URI follows the decorated title after a space. Without a
                        // playlist, only the activity title is shared.
                        text = title + " " + audioItem.getUri();
                    }
                } else {
                    text = title;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to,
                        text));
                actionProvider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
	    // Shared action bar items are added after this screen's own menu.
	    ActionBarHelper.addCommonMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // The blink task is stopped here as well, because stopBlinking skips it when the time view
        // was never found.
        blinkTask.stop();
        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go-to-current-track is shown when the service holds this playlist and its current index
        // is set and differs from the shown track.
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean showCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                showCurrent = showCurrent && currentTrack != -1 && currentTrack != trackIndex;
                gotoTrackItem.setVisible(showCurrent);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }
        if (audioCacheService != null && playlist != null) {
            String url = getCurrentUrl();
            AudioItem item = playlist.getItem(trackIndex);
            // The rules match updateMenuItems, but visibility is set directly here, because the
            // menu is being prepared anyway.
            boolean isStreamingItem = item != null && item.isRemote() &&
                    !audioCacheService.isPinned(url);
            if (downloadItem != null) {
                boolean showDownload = isStreamingItem && canDownload(url);
                downloadItem.setVisible(showDownload);
            }
            if (cancelDownloadItem != null) {
                boolean showCancel = isStreamingItem && isDownloading(url);
                cancelDownloadItem.setVisible(showCancel);
            }
            if (deleteItem != null) {
                boolean showDelete = item != null && item.isRemote() && audioCacheService.isPinned(url);
                deleteItem.setVisible(showDelete);
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

	// Context menu item ids: 11 download and play, 12 download, 13 cancel download, 14 stream,
	// 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu == null) return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);

		// Items are offered only with a bound cache and a playlist. Remote items without a pinned
		// copy get download, cancel, stream, pause and stop. Other items get play, pause and stop.
		// Rewind and delete are added in both cases when they apply.
		if (audioCacheService != null && playlist != null) {
			AudioItem currentItem = playlist.getItem(trackIndex);
			if (currentItem != null && currentItem.isRemote() &&
					!audioCacheService.isPinned(getCurrentUrl())) {
				if (canDownload(getCurrentUrl())) {
					addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.audio_context_menu_download);
				}
				if (isDownloading(getCurrentUrl())) {
					addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
				}
				String url = getCurrentUrl();
				boolean canStream = false;
				if (audioCacheService != null) {
					CacheState state = audioCacheService.getStateOf(url);
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded, playing or paused; QUEUED still allows it.
					canStream = state != CacheState.STREAMING &&
							state != CacheState.DOWNLOADING &&
							state != CacheState.DOWNLOADED &&
							state != CacheState.PLAYING && state != CacheState.PAUSED;
				}
				if (canStream) {
					addMenuItem(menu, 14, R.string.audio_context_menu_stream);
				}
				if (isCurrentTrackPlaying() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				if (audioService != null) {
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					// audioService is null here, so isCurrentTrackPlaying is false and play is
					// always added.
					if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
			}
			// Rewind reads the seek bar field directly, so it is offered only when the bar has
			// been found since the last onStop and shows a position past 0.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			}
			if (audioCacheService.isPinned(getCurrentUrl())) {
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
            case 11: {
                // With the cache bound, the request goes straight to it. Otherwise a DOWNLOAD
                // intent carries the URL with AUTOPLAY true, matching the third argument of the
                // direct call.
                if (audioCacheService != null) {
                    audioCacheService.requestDownload(getCurrentUrl(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
                    startService(intent);
                }
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast7208");
                break;
            }
            case 12: {
                if (audioCacheService != null) {
                    audioCacheService.requestDownload(getCurrentUrl(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            case 13: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                break;
            }
            case 14:
                startPlayback(PlayerMode.STREAM);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast7208");
                break;
            case 15:
                // Play uses the mode loaded in onStart, while item 14 always forces STREAM.
                startPlayback(playMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast7208");
                break;
            case 16:
                // Pause is ignored unless the service is on this very track.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                break;
            case 17:
                // Stop requires only that the service holds this playlist, whichever track it
                // plays.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class);
                    startService(intent);
                }
                break;
            case 18: {
                if (isPlayingPlaylist()) {
                    // The rewind sets the service's current item to 0, which may not be the shown
                    // track. The seek bar resets only when the shown track is the one playing.
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setCount(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            case 19:
                if (audioCacheService != null) {
                    // Delete uses the bound cache when available, or else a DELETE intent with the
                    // URL.
                    audioCacheService.deleteCachedFile(getCurrentUrl());
                } else {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
            case R.id.stop:
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class);
                    startService(intent);
                }
                break;
            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                break;
            }
            case R.id.download: {
                if (audioCacheService != null) {
                    audioCacheService.requestDownload(getCurrentUrl(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            case R.id.cancel_download: {
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentUrl());
                }
                break;
            }
            case R.id.delete:
                if (audioCacheService != null) {
                    audioCacheService.deleteCachedFile(getCurrentUrl());
                } else {
                    Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    // A current index of -1 means the playlist has no current track, and only a
                    // toast is shown.
                    if (currentTrack == -1) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    } else {
                        showTrack(currentTrack);
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind: {
                if (isPlayingPlaylist()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            audioCacheService.setCount(currentItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            }
            default:
                // Unhandled ids go first to the shared action bar handler, and only then to the
                // superclass.
                if (!ActionBarHelper.handleMenuItem(this, item)) {
                    result = super.onOptionsItemSelected(item);
                }
                break;
        }
		return result;
	}

    @Override
    protected void onPause() {
	    // The helper's pre-pause hook runs before its pause hook, and both run before the
	    // superclass.
	    ActivityLifecycleHelper.onBeforePause();
		ActivityLifecycleHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
	    ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated screen keeps its track; onCreate reads it back under the same
        // key.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();

	    ActivityLifecycleHelper.onStart(this);

        // The playlist comes only from the launching intent. A kept trackIndex wins over the
        // intent's TRACK_INDEX, so a restored or changed track survives a restart.
        if (playlist == null) {
            playlist = getIntent().getParcelableExtra("PLAYLIST");
	    }
        if (playlist != null) {
            if (trackIndex != -1) {
	            showTrack(trackIndex);
            } else {
	            Intent intent = getIntent();
	            if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
		            if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }
        // Reloaded on each start, so a preference change takes effect when the screen returns.
        playMode = PodcastPreferences.getPlayerMode(this);
		// The binding flag is set before bindService, so a later onStart does not bind again while
		// the connection is still pending.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when null. onStop unregisters and nulls it,
		// so each start and stop pair registers it once.
		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Podcast7208_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
		}
		if (downloaderReceiver == null) {
			IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new Podcast7208_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, downloaderFilter);
            }
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast7208_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
		}

		// While audioService is still null, this call returns early and leaves the buttons
		// untouched.
		syncProgress();

		Analytics.startSession(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (audioCacheService != null) {
			// The cache is saved under this screen's file name before unbinding: directly when
			// bound, or by a SAVE_CACHE intent otherwise.
			audioCacheService.startSaving("Podcast7208_cache.dat");
        } else {
	        Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
	        intent.putExtra("com.mivorio.dev31753.app106535.extra.FILENAME", "Podcast7208_cache.dat");
	        startService(intent);
        }

		// Either flag means bindService was called, so unbinding is needed even if the connection
		// never arrived. The service reference is dropped afterwards.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCacheService = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Cached views are cleared, so later lookups go through findViewById again.
		statusText = null;
		seekBar = null;

	    ActivityLifecycleHelper.onStop();

	    Analytics.endSession(this);
    }
}
