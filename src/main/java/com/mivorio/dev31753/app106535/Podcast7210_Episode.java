/*
 * Shows one episode of a parcelled playlist and controls its playback and download through two
 * bound services, AudioService and AudioCacheService. onStart reads the playlist, shows the track,
 * binds both services and registers three receivers. onStop saves the cache file, unbinds, clears
 * the service fields and unregisters the receivers. Views and screen state are rebuilt on demand:
 * showTrack and syncPlaybackUi fill them from the item, the playing service, or the cache's stored
 * state and position, and the receivers call back into these same package-private methods.
 * Buttons, the context menu and the options menu end in playTrack, in direct service calls, or in
 * start intents when the cache service is not bound.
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

public class Podcast7210_Episode extends SherlockActivity
{
	public static final String THEME_NAME = "com.mivorio.dev31753.app106535.Podcast7210";

	/**
	 * Bundle key under which onSaveInstanceState stores trackIndex and onCreate reads it back.
	 */
	protected static final String STATE_TRACK = "Track";
	
	/**
	 * Extras read from the launching intent in onCreate, onStart and onNewIntent: the zero-based
	 * track to show and the parcelled Playlist.
	 */
	public static final String EXTRA_TRACK_INDEX = "TRACK_INDEX";
	public static final String EXTRA_PLAYLIST = "PLAYLIST";

	/**
	 * Dialog id handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;

	/**
	 * Context menu item ids. addMenuItem adds each at most once, and onContextItemSelected
	 * dispatches on them.
	 */
	private static final int MENU_CONTEXT_PLAY = 15;
	private static final int MENU_CONTEXT_STREAM = 14;
	private static final int MENU_CONTEXT_PAUSE = 16;
	private static final int MENU_CONTEXT_STOP = 17;
	private static final int MENU_CONTEXT_REWIND = 18;
	private static final int MENU_DELETE = 19;
	private static final int MENU_CONTEXT_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_CONTEXT_DOWNLOAD = 12;
	private static final int MENU_CONTEXT_CANCEL_DOWNLOAD = 13;
	
	/**
	 * -1 until onCreate resolves it; a value of 0 or more selects the action bar title and the
	 * analytics label.
	 */
	int titleId = -1;
	/**
	 * -1 means no track is shown. Only showTrack assigns a real index, and only when the playlist
	 * has an item there.
	 */
	int trackIndex = -1;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of setting up its
	 * ShareActionProvider.
	 */
	private boolean shareEnabled = false;

	Playlist playlist;
	/**
	 * serviceBound and cacheBound are paired with audioBinding and cacheBinding, so onStart and
	 * startAudioService skip bindService when a bind is done or pending.
	 */
	boolean serviceBound;
	
	boolean cacheBound;
	
	/**
	 * Read from preferences in each onStart. It is the mode used by the context menu's Play item,
	 * while Stream always passes STREAM.
	 */
	PlayerMode playMode = PlayerMode.STREAM;

	private ImageView frostingImage;
	
	private MenuItem gotoCurrentTrackItem;
	
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	
	private MenuItem deleteItem;

	/**
	 * Shared with the receivers, which look it up lazily and show it only while a download of the
	 * shown file is in progress.
	 */
	ProgressBar downloadProgress;

	/**
	 * Seek bar in milliseconds. onStop clears it, so getSeekBar and resetSeekBar look it up again
	 * after a restart.
	 */
	SeekBar seekBar;
	
	TextView currentTimeText;
	private TextView totalTimeText;
	
	private TextView statusText;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	private Podcast7210_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast7210_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast7210_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Created with the activity, so tasks posted on it run on the thread that created the
	 * activity.
	 */
	final Handler handler = new Handler();
	
    private PlayClickListener3 playClickListener = new PlayClickListener3(this);
    private PauseClickListener3 pauseClickListener = new PauseClickListener3(this);
	/**
	 * Set when bindService is called and cleared only in onStop, so onStop unbinds even if the
	 * connection has not been reported yet.
	 */
	private boolean audioBinding;
	private boolean cacheBinding;

    /**
     * The audio service being used.
     */
    AudioService audioService;
    
    /**
     * The audio cache service being used.
     */
    AudioCacheService cacheService;

    /**
     * Passed to both bindService and unbindService; the same instance is needed for unbindService
     * to match the earlier bind.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection3(this);
    private ServiceConnection cacheConnection = new AudioCacheConnection2(this);

	/**
	 * Started while playback is paused and stopped in every other state; see startBlinking and
	 * stopBlinking.
	 */
	private RepeatingTask blinkTask = new RepeatingTask(new PulseTask(this));
	boolean pulseHidden;

	/**
	 * Posted on the seek bar one second after syncPlaybackUi when the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater2(this);
    
    final SeekBar getSeekBar()
    {
    	// Lazy lookup; callers must still handle null, as a layout without the seek bar gives
    	// none.
    	if(seekBar == null)
    	{
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	
    	return seekBar;
    }
    
	final CacheState resolveState(String file, CacheState defState)
	{
		// The cache's state wins unless it is NONE. For example, a file the cache marks DOWNLOADED
		// resolves to DOWNLOADED even when PLAYING is passed, while an unknown file or an unbound
		// cache gives defState.
		CacheState state = CacheState.NONE;

		if(cacheService != null)
		{
			state = cacheService.getStateOf(file);
		}
		
		if(state == CacheState.NONE)
		{
			// The cache service does not know about this file
			state = defState;
		}
		
		return state;
	}

	/**
	 * Show one of the tracks in the playlist.
	 * 
	 * @param index The zero-based index of the track item.
	 */
	void showTrack(int index)
	{
		// With no playlist, or no item at index, nothing changes and trackIndex keeps its previous
		// value.
		if(playlist != null)
		{
			AudioItem item = playlist.getItem(index);
			
			if(item != null)
			{
				this.trackIndex = index;
				
				String title = item.getTitle();
				String desc = item.getDescription();
				String publishDateString = "";

				// A date that DateParser can read becomes a relative span at minute resolution
				// with abbreviated units, measured against now. An unreadable date is shown as the
				// raw string.
				if(item.getDate() != null && item.getDate().length() > 0)
				{
					Date itemDate = DateParser.parse(item.getDate());
					Date nowDate = new Date();
					
					if(itemDate != null)
					{
						publishDateString = DateUtils.getRelativeTimeSpanString(itemDate.getTime(), nowDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else
					{
						publishDateString = item.getDate();
					}
				}

				TextView titleText = (TextView)findViewById(R.id.title_text);
				
				if(titleText != null)
				{
					titleText.setText(title);
				}
				
				TextView artistHeadingText = (TextView)findViewById(R.id.artist_heading);
				View artistLineView = (View)findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				
				String artist = "";
				
				if(artist.length() > 0)
				{
					// The artist name was found
					if(artistHeadingText != null)
					{
						artistHeadingText.setVisibility(View.VISIBLE);
					}

					if(artistLineView != null)
					{
						artistLineView.setVisibility(View.VISIBLE);
					}
					
					if(artistText != null)
					{
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(artistHeadingText != null)
					{
						artistHeadingText.setVisibility(View.GONE);
					}
					
					if(artistLineView != null)
					{
						artistLineView.setVisibility(View.GONE);
					}

					if(artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}

				String trackString = null;
				TextView trackText = (TextView)findViewById(R.id.track_text);
				
				// The number is one-based: trackIndex 2 in a playlist of 10 passes 3 and 10 to
				// x_of_y.
				if(this.trackIndex != -1 && this.playlist != null)
				{
					// Show the track number within the playlist
					trackString = getString(R.string.x_of_y, (this.trackIndex + 1), this.playlist.size());

					if(trackText != null)
					{
						trackText.setText(trackString);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if(trackText != null)
					{
						trackText.setVisibility(View.GONE);
					}
				}
				
				TextView dateText = (TextView)findViewById(R.id.date_text);
				
				// An empty date string, from a missing or empty item date, hides the date view
				// instead of showing an empty line.
				if(publishDateString == null || publishDateString.length() <= 0)
				{
					// Hide the date view when no date string exists
					if(dateText != null)
					{
						dateText.setVisibility(View.GONE);
					}
				}
				else
				{
					// Show the date since there is a date to show
					if(dateText != null)
					{
						dateText.setText(publishDateString);
						dateText.setVisibility(View.VISIBLE);
					}
				}

				TextView descriptionText = (TextView)findViewById(R.id.description_text);
				
				if(descriptionText != null)
				{
					// A null description shows the no_description text; an empty one is shown as
					// is.
					if(desc != null)
					{
						descriptionText.setText(desc);
					}
					else
					{
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				
				// The status label comes from the cache's state for this item and stays unchanged
				// while the cache is unbound.
				refreshStatus(item.getUri());
				
				// The item duration is in seconds and the seek bar max in milliseconds, so 90
				// seconds gives a max of 90000. A duration of 0 leaves the previous max and total
				// time in place.
				if(item.getDuration() > 0)
				{
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					
					if(getSeekBar() != null)
					{
						// The seek bar works in milliseconds
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// Update the progress from the current cache information
				updateProgressFromCache(item.getUri());

				// Both menu refreshes run after trackIndex is set, because they read the current
				// file through it.
				updateGotoMenuItem();
				updateMenuItems();
				
				// The same per-state handling AudioServiceReceiver applies to STATE_CHANGED, so a
				// track shown while the service is bound matches what a broadcast would show.
				if(audioService != null)
				{
					updatePlayPauseButtons(audioService.isPlaying());

					PlaybackState state = audioService.getPlaybackState();

					if(state == PlaybackState.Playing)
					{
						syncPlaybackUi();
						stopBlinking();
						updateStatus(resolveState(getCurrentFile(), CacheState.PLAYING));
					}
					else if(state == PlaybackState.Paused)
					{
						startBlinking();
						updateStatus(CacheState.PAUSED);
					}
					else if(state == PlaybackState.Stopped)
					{
						resetSeekBar();
						stopBlinking();
						updateStatus(resolveState(getCurrentFile(), CacheState.STOPPED));
					}
					else if(state == PlaybackState.Preparing)
					{
						// Buffering is shown only for remote items without a pinned local
						// copy.
						stopBlinking();
						
						if(this.playlist != null)
						{
							AudioItem subitem = this.playlist.getItem(this.trackIndex);
							
							if(subitem != null && subitem.isRemote())
							{
								if(this.cacheService == null || !this.cacheService.isPinned(subitem.getUri()))
								{
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				// Report the track being shown
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, titleId) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * Convenience method for the start/bind code necessary to get and sync to
	 * the audio service.
	 */
	void startAudioService(Intent intent)
	{
		// Make sure the service is started
		startService(intent);
    	
    	// startService runs first so the service stays started apart from this binding. While
    	// already bound there is no second bind and the screen is resynced at once.
    	if(!serviceBound)
    	{
        	// Marked before binding so onStart does not bind again and onStop unbinds even if the
        	// connection is not yet reported.
        	audioBinding = true;
        	
        	// Bind to the service
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}
    	else
    	{
			syncPlaybackUi();
    	}
	}
    
	private static void addMenuItem(ContextMenu menu, int itemId, int itemName)
	{
		// The check prevents duplicate entries for ids such as PAUSE and STOP, which different
		// branches of onCreateContextMenu can both add.
		if(menu.findItem(itemId) == null)
		{
			menu.add(0, itemId, 0, itemName);
		}
	}

    void updateStatus(CacheState state)
    {
    	// The view is found lazily and cleared in onStop, so this works before and after a
    	// restart.
    	if(statusText == null)
    	{
    		statusText = (TextView)findViewById(R.id.status_text);
    	}

    	if(statusText != null)
    	{
    		// STOPPED and READY clear the line; every other state shows its label from getLabel.
    		if(state == CacheState.STOPPED || state == CacheState.READY)
    		{
    			statusText.setText("");
    		}
    		else
    		{
    			statusText.setText(state.getLabel(this));
    		}
    	}
    }
    
	/**
	 * Plays the shown track. Local and external items play directly, and non-remote or
	 * non-downloadable items do nothing. Downloadable items play the pinned copy if there is one,
	 * stream when playerType is STREAM, and otherwise request a download. Nothing happens for an
	 * invalid trackIndex.
	 */
	void playTrack(PlayerMode playerType)
	{
		// An invalid trackIndex, or no playlist, makes the whole method do nothing.
		if(this.playlist != null && this.playlist.isValidIndex(this.trackIndex))
		{
			// The bound service gets this playlist and is reset before any play intent, so the
			// intent's TRACK_INDEX refers to this playlist.
			if(this.audioService != null)
			{
				this.audioService.setPlaylist(this.playlist);
				
		    	this.audioService.reset();
		    	this.audioService.setPlaylistActive(true);
			}
			
			AudioItem item = this.playlist.getItem(this.trackIndex);
			
			if(item != null)
			{
				Intent intent;
				int position;

				// Local files and assets take the first branch even when they are also remote,
				// since this test comes first.
				if(item.isLocalFile() || item.isAsset())
				{
					// Local and external files can be played without downloading
		    		intent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
		    		intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", this.trackIndex);
		    		intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
					// Playback resumes where the seek bar stands, in milliseconds, and setCount
					// stores it as the file's resume point in the cache.
					position = getSeekPosition();
		    		intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", position);
		    		
		    		if(this.cacheService != null)
		    		{
		    			this.cacheService.setCount(item.getUri(), position);
		    		}

		    		updateStatus(CacheState.PLAYING);

					startAudioService(intent);
				}
				else if(!item.isRemote() || !item.isDownloadable())
				{
					// Non-remote or non-downloadable (live stream) items are not played from here
				}
				else
				{
					if(this.cacheService != null)
					{
						if(this.cacheService.isPinned(item.getUri()))
						{
							// Local file exists.  Play it.
				    		intent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
				    		intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", this.trackIndex);
				    		intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
							position = getSeekPosition();
				    		intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", position);
				    		
				    		this.cacheService.setCount(item.getUri(), position);

				    		// A pinned copy still reports STREAMING when the service is already
				    		// streaming this same file, so the label matches what is audible until
				    		// the service switches.
				    		if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
							{
								updateStatus(CacheState.STREAMING);
							}
							else
							{
								updateStatus(CacheState.PLAYING);
							}

				    		startAudioService(intent);
						}
						else if(playerType == PlayerMode.STREAM)
						{
							// Local file does not exist, but we will go ahead and stream it
				    		intent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null, this, AudioService.class);
				    		intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", this.trackIndex);
				    		intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
							position = getSeekPosition();
				    		intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", position);
				    		
				    		this.cacheService.setCount(item.getUri(), position);

							// The STREAM path shows PLAYING only when the service is already
							// playing this file from a local copy; otherwise it shows STREAMING.
							if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile())
							{
								updateStatus(CacheState.PLAYING);
							}
							else
							{
								updateStatus(CacheState.STREAMING);
							}

				    		startAudioService(intent);
						}
						else
						{
							// Local file does not exist and you want to download
							if(isDownloadable(item.getUri()))
							{
								// Need to download the file
								String url = item.getUri();

								if(url != null && url.length() > 0)
								{
									if(StorageUtils.isExternalStorageAvailable())
									{
										int seekPosition = getSeekPosition();

										cacheService.setCount(item.getUri(), seekPosition);

										// onContextItemSelected passes true as the third argument
										// for download-and-play and false for plain download,
										// matching the AUTOPLAY extra of its intent fallbacks.
										if(!this.cacheService.requestDownload(url, false, true))
										{
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									}
									else
									{
										// Without external storage no download is requested and
										// the resume point is not stored.
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
					else
					{
						// Cache service is not available
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
    
	void updatePlayPauseButtons(boolean playing)
	{
		if(playButton == null)
		{
	    	playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if(pauseButton == null)
		{
	    	pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if(buttonsView == null)
		{
	    	buttonsView = (View)findViewById(R.id.buttons);
		}

		if(buttonsView != null)
		{
	    	// Tapping the shared buttons area follows the visible button: pause while playing,
	    	// play otherwise.
	    	buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}

		if(playButton != null)
    	{
			// Exactly one of the two buttons is visible for any value of playing.
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    	}

    	if(pauseButton != null)
    	{
    		pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    	}
	}

	private boolean isDownloadable(String url)
	{
		// Returns false while the cache is unbound. Any other state, such as NONE, CANCELLED or
		// ERROR, allows a new download.
		if(this.cacheService != null)
		{
			CacheState state = this.cacheService.getStateOf(url);
			
			if(state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING)
			{
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isServicePlayingItem()
	{
		// True when the service's current file is anywhere in this playlist, not only at the shown
		// track; isCurrentTrackActive adds the index check.
		return (this.audioService != null && this.playlist != null && this.playlist.indexOfUri(this.audioService.getCurrentFile()) != -1);
	}

	private boolean isQueuedOrDownloading(String url)
	{
		if(this.cacheService != null)
		{
			CacheState state = this.cacheService.getStateOf(url);
			
			if(state == CacheState.QUEUED || state == CacheState.DOWNLOADING)
			{
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isCurrentTrackActive()
	{
		// Because audioService is checked first, callers can use audioService right after this
		// returns true.
		return (this.audioService != null && this.playlist != null && this.playlist.indexOfUri(this.audioService.getCurrentFile()) != -1 && this.audioService.getCurrentTrackIndex() == this.trackIndex);
	}
	
	final boolean isCurrentFile(String url)
	{
		// An empty or null URL never matches, even when there is no playlist and getCurrentFile()
		// returns "".
		return url != null && url.length() > 0 && url.equals(getCurrentFile());
	}
	
	final void pausePlayback()
	{
    	if(this.audioService != null && this.playlist != null)
    	{
			// The pause is sent only when the service is playing the shown track of this playlist;
			// the cache state is recorded as PAUSED before the intent.
			if(this.playlist.indexOfUri(this.audioService.getCurrentFile()) != -1 && this.audioService.getCurrentTrackIndex() == this.trackIndex)
			{
				if(this.cacheService != null)
				{
					this.cacheService.setState(getCurrentFile(), CacheState.PAUSED);
				}
				
				// The player belongs to us and we are playing something
		    	startService(new Intent("com.mivorio.dev31753.app106535.audio.action.PAUSE", null, this, AudioService.class));
			}
    	}
	}
	
	final void setStatusText(String msg)
	{
    	if(statusText == null)
    	{
    		statusText = (TextView)findViewById(R.id.status_text);
    	}

    	if(statusText != null)
    	{
			statusText.setText(msg);
    	}
	}

	private int getSeekPosition()
	{
		// Milliseconds from the seek bar, or 0 when the layout has none, so playback then starts
		// at the beginning.
		return (getSeekBar() != null ? seekBar.getProgress() : 0);
	}
	
    final void refreshStatus(String url)
    {
		// Leaves the status untouched while the cache is unbound.
		if(cacheService != null)
		{
			CacheState state = cacheService.getStateOf(url);
			
			updateStatus(state);
		}
	}

    final String getCurrentFile()
	{
		// Returns "" without a playlist. Callers compare it through length checks, so "" never
		// matches a broadcast URI.
		return (this.playlist != null ? this.playlist.getItem(this.trackIndex).getUri() : "");
	}
    
	final void updateProgressFromCache(String url)
	{
		// Set the position in the seek bar based on cache information
		if(cacheService != null)
    	{
			// Use cached values to set state
			int pos = cacheService.getCount(url);
			
			// A stored count of 0 leaves the seek bar and time label as they were, for example a
			// reset made by resetSeekBar.
			if(pos > 0 && getSeekBar() != null)
			{
	    		seekBar.setProgress(pos);
	    		setCurrentTime(TimeFormatter.formatMillis(pos));
			}
    	}
	}

	final void updateGotoMenuItem()
	{
		if(this.gotoCurrentTrackItem != null)
		{
			// The current visibility is compared first so invalidateOptionsMenu runs only when the
			// visibility flips.
			boolean state = this.gotoCurrentTrackItem.isVisible();
			boolean enable = false;
			
			if(this.audioService != null)
			{
				// Visible only when the service plays an item of this playlist and the playlist's
				// current index differs from the shown one, so the item jumps to another track.
				if((this.trackIndex != -1) && (isServicePlayingItem()))
				{
					if(this.playlist != null && this.playlist.getCurrentIndex() != this.trackIndex)
					{
						enable = true;
					}
				}
			}
			
			if(state != enable)
			{
				this.gotoCurrentTrackItem.setVisible(enable);
				
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String timeStr)
	{
		if(totalTimeText == null)
		{
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		
		if(totalTimeText != null)
		{
			totalTimeText.setText(timeStr);
		}
	}
	
	/**
	 * Updates the menu items' visibility based on the current state of the
	 * indicated file.
	 */
	final void updateMenuItems()
	{
		boolean refresh = false;
		
		// Both the cache service and the playlist are needed; without either all three items are
		// hidden.
		if(this.cacheService != null && this.playlist != null)
		{
			String url = getCurrentFile();
			AudioItem item = this.playlist.getItem(this.trackIndex);
			// Only a remote item without a pinned copy can be downloaded or cancelled; a pinned
			// remote item can only be deleted.
			boolean downloadable = (item != null && item.isRemote() && !this.cacheService.isPinned(url));

			if(this.downloadItem != null)
			{
				boolean curState = this.downloadItem.isVisible();
				boolean newState = (downloadable && isDownloadable(url));
				
				if(curState != newState)
				{
					this.downloadItem.setVisible(newState);
					refresh = true;
				}
			}
			
			if(this.cancelDownloadItem != null)
			{
				boolean curState = this.cancelDownloadItem.isVisible();
				// The cancel item follows the DOWNLOADING state of the shown file.
				boolean newState = (downloadable && this.cacheService != null && this.cacheService.getStateOf(url) == CacheState.DOWNLOADING);
				
				if(curState != newState)
				{
					this.cancelDownloadItem.setVisible(newState);
					refresh = true;
				}
			}
			
			if(this.deleteItem != null)
			{
				boolean curState = this.deleteItem.isVisible();
				boolean newState = (item != null && item.isRemote() && this.cacheService.isPinned(url));
				
				if(curState != newState)
				{
					this.deleteItem.setVisible(newState);
					refresh = true;
				}
			}
		}
		else
		{
			if(this.downloadItem != null && this.downloadItem.isVisible())
			{
				this.downloadItem.setVisible(false);
				refresh = true;
			}
			
			if(this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible())
			{
				this.cancelDownloadItem.setVisible(false);
				refresh = true;
			}
			
			if(this.deleteItem != null && this.deleteItem.isVisible())
			{
				this.deleteItem.setVisible(false);
				
				refresh = true;
			}
		}
		
		// The menu is invalidated at most once, and only when at least one item changed
		// visibility.
		if(refresh)
		{
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String timeStr)
	{
		if(currentTimeText == null)
		{
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		
		if(currentTimeText != null)
		{
			currentTimeText.setText(timeStr);
		}
	}

	final void resetSeekBar()
	{
		if(seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if(seekBar != null)
		{
			seekBar.setProgress(0);
		}

		// The label is reset even when the seek bar is missing.
		setCurrentTime("0:00");
	}
	
	final void syncPlaybackUi()
	{
		// The seek bar is always looked up again here, not lazily, so this call also refreshes the
		// cached reference.
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);

		if(this.seekBar != null && this.audioService != null)
		{
			// The service counts as this screen's player only when its current file is in this
			// playlist and its track index equals the shown trackIndex.
			boolean isThisPlayer = ((this.playlist != null && this.playlist.indexOfUri(this.audioService.getCurrentFile()) != -1) && (this.audioService.getCurrentTrackIndex() == this.trackIndex));
			
			// When prepared, the service's duration in milliseconds becomes the seek bar max,
			// replacing the seconds-based value set by showTrack.
			if(this.audioService.isPrepared() && isThisPlayer)
	    	{
	    		this.seekBar.setMax(this.audioService.getDuration());
				
				int progress = this.audioService.getCurrentPosition();

				if(progress > 0)
				{
					this.seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
				else
				{
					this.seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = this.audioService.getDuration();

				if(duration > 0)
				{
					setTotalTime(TimeFormatter.formatMillis(duration));
				}
				else
				{
					setTotalTime("0:00");
				}
				
				// Schedule a progress update in one second
				if(this.audioService.isPlaying())
				{
					// Scheduled only while playing. A paused or stopped service gets one static
					// snapshot.
					this.seekBar.postDelayed(progressUpdater, 1000);
				}
	    	}
	    	else
	    	{
	    		// Without a prepared matching player, the cache's stored count restores the last
	    		// position; for example, a count of 65000 puts the bar at 65000 ms and formats the
	    		// label from it.
	    		AudioItem item = (this.playlist != null ? this.playlist.getItem(this.trackIndex) : null);
	    		
	    		if(this.cacheService != null && item != null)
	    		{
	    			// Use cached values to set state
	    			int progress = this.cacheService.getCount(item.getUri());
	    			
	    			if(progress > 0)
	    			{
	    				this.seekBar.setProgress(progress);
	    				setCurrentTime(TimeFormatter.formatMillis(progress));
	    			}
	    			else
	    			{
	    				this.seekBar.setProgress(0);
	    				setCurrentTime("0:00");
	    			}
	    		}
	    		else
	    		{
	    			this.seekBar.setProgress(0);
	    		}
	    	}
			
			// A new listener is attached on every sync, replacing the previous one.
			this.seekBar.setOnSeekBarChangeListener(new SeekListener2(this));

    		// The buttons show playing only when the service plays this screen's track, not
    		// another item.
    		updatePlayPauseButtons(this.audioService.isPlaying() && isThisPlayer);
		}
	}
	
	final void startBlinking()
	{
		if(blinkTask != null)
		{
			blinkTask.start();
		}
	}

	final void stopBlinking()
	{
		// Nothing happens until currentTimeText has been looked up; when it has, the label is made
		// visible again in case the blink left it hidden.
		if(blinkTask != null && currentTimeText != null)
		{
			blinkTask.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called when the back button is hit.
	 */
	@Override
	public void onBackPressed()
	{
		// The helper runs before finish so it can act while the activity is still alive.
		ActivityLifecycleHelper.onBackPressed(this);
		
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		
		// Download, cancel and delete act on getCurrentFile(), the shown track, whatever the audio
		// service is playing.
		switch(item.getItemId())
		{
			case MENU_CONTEXT_DOWNLOAD_AND_PLAY:
			{
				// Download and play the current file
				if(this.cacheService != null)
				{
					// Service is started and bound
					this.cacheService.requestDownload(getCurrentFile(), false, true);
				}
				else
				{
					// Use an intent to do the download since the service is not bound
					Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
					
					startService(intent);
				}

				// Report a play button click
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast7210");
	
				break;
			}
			
			case MENU_CONTEXT_DOWNLOAD:
			{
				// Download the file
				if(this.cacheService != null)
				{
					// Service is started and bound
					this.cacheService.requestDownload(getCurrentFile(), false, false);
				}
				else
				{
					// Use an intent to do the download since the service is not bound
					Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
					
					startService(intent);
				}
				break;
			}
			
			case MENU_CONTEXT_CANCEL_DOWNLOAD:
			{
				if(this.cacheService != null)
				{
					// Cancel has no intent fallback, so it does nothing while the cache is
					// unbound.
					this.cacheService.cancelDownload(getCurrentFile());
				}
				
				break;
			}
			
			case MENU_CONTEXT_PLAY:
			{
				// playMode comes from preferences, so Play may stream or download, while the
				// Stream item always streams.
				playTrack(playMode);

				// Report a play button click
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast7210");
	
				break;
			}
			
			case MENU_CONTEXT_STREAM:
			{
				playTrack(PlayerMode.STREAM);

				// Report a play button click
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast7210");
	
				break;
			}
	
			case MENU_CONTEXT_PAUSE:
			{
				// Pause acts only when the service plays this very track.
				if(isCurrentTrackActive())
				{
					pausePlayback();
				}
				
				break;
			}
			
			case MENU_CONTEXT_STOP:
			{
				if(isServicePlayingItem())
				{
					// The stop option was chosen for the current track
					startService(new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class));
				}
				
				break;
			}
	
			case MENU_CONTEXT_REWIND:
			{
				// Rewinds the service and zeroes the stored count of the playlist's current item,
				// which may not be the shown track; the seek bar resets only when the shown track
				// is the active one.
				if(isServicePlayingItem())
				{
					// The rewind option was chosen for the current track
					this.audioService.seekTo(0);

					if(this.cacheService != null && this.playlist != null)
					{
						AudioItem cur = this.playlist.getCurrentItem();
						
						if(cur != null)
						{
							this.cacheService.setCount(cur.getUri(), 0);
						}
					}

					if(getSeekBar() != null && isCurrentTrackActive())
					{
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
	
				break;
			}
			
			case MENU_DELETE:
			{
				// Delete the current file's downloads
				if(this.cacheService != null)
				{
					this.cacheService.deleteCachedFile(getCurrentFile());
				}
				else
				{
					// Use an intent to do the delete since the service is not bound
					Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentFile());
					
					startService(intent);
				}

				break;
			}
			
			default :
			{
				// Unknown ids go to the superclass, and its result becomes the return value.
				handled = super.onContextItemSelected(item);
	
				break;
			}
		}
		
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The layout must be set first, as every following findViewById depends on it.
		setContentView(R.layout.podcast_episode_podcast7210);
		
		Analytics.init(this);

		if(this.playButton == null)
		{
	    	this.playButton = (ImageButton)findViewById(R.id.play);
		}

		if(this.playButton != null)
		{
	    	this.playButton.setOnClickListener(this.playClickListener);
	    	
	    	// Context menu should be local to the buttons
	    	registerForContextMenu(this.playButton);
		}
		
		if(this.pauseButton == null)
		{
	    	this.pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if(this.pauseButton != null)
		{
	    	this.pauseButton.setOnClickListener(this.pauseClickListener);
	    	
	    	// Context menu should be local to the buttons
	    	registerForContextMenu(this.pauseButton);
		}

		if(this.buttonsView == null)
		{
	    	this.buttonsView = (View)findViewById(R.id.buttons);
		}

		if(this.buttonsView != null)
		{
	    	// Context menu should be local to the buttons
	    	registerForContextMenu(this.buttonsView);
		}

		// Resolved once per instance; a later onCreate on the same instance keeps the earlier
		// value.
		if(titleId == -1)
		{
			// Resolve the theme index for this screen
		    titleId  = ActionBarHelper.findActivityIndex(this, THEME_NAME);
		}

	    ActionBar actionBar = getSupportActionBar();
	    
	    if(actionBar != null)
	    {
			ActionBarHelper.setHomeEnabled(actionBar, true);
	    	
	    	// A negative index means the theme name was not found, so the app name becomes the
	    	// title.
	    	if(titleId >= 0)
	    	{
	    		ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, titleId));
	    	}
	    	else
    		{
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
	    	}
	    }
	    
    	View frostingView = (View)findViewById(R.id.background_frosting);

    	if(frostingView != null)
    	{
    		frostingView.setBackgroundColor(0x7F333333);
    	}

    	// Only trackIndex is restored here; onStart shows it once the playlist is read from the
    	// intent.
    	if(savedInstanceState != null)
		{
			// Restore the current track
			trackIndex = savedInstanceState.getInt(Podcast7210_Episode.STATE_TRACK);
			
	    	if(playlist != null && trackIndex != -1)
			{
				// Show the selected track indicated
				showTrack(trackIndex);
			}
		}

	    if(playlist != null && trackIndex == -1)
		{
	        // No saved track, so use the parameters if any were given
	        Intent intent = this.getIntent();
	        
	        if(intent != null)
	        {
	        	int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
	        	
	        	this.playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);

	        	showTrack(index);
	        }
		}

		ActivityLifecycleHelper.onCreate(this);

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if(menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			// Without a bound cache service or a playlist, the menu gets only its header title.
			if(this.cacheService != null && this.playlist != null)
			{
				AudioItem item = this.playlist.getItem(this.trackIndex);
				
				// A remote item without a pinned copy gets download, cancel and stream choices;
				// anything else gets the play, pause and stop set.
				if(item != null && item.isRemote() && !this.cacheService.isPinned(getCurrentFile()))
				{
					// Only show certain download buttons if the file is downloadable
					if(isDownloadable(getCurrentFile()))
					{
						addMenuItem(menu, MENU_CONTEXT_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MENU_CONTEXT_DOWNLOAD, R.string.audio_context_menu_download);
					}
					
					if(isQueuedOrDownloading(getCurrentFile()))
					{
						addMenuItem(menu, MENU_CONTEXT_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}

					String url = getCurrentFile();
					boolean isStreamable = false;

					if(cacheService != null)
					{
						CacheState state = cacheService.getStateOf(url);

						// Stream is offered only when the file is not already streaming,
						// downloading, downloaded, playing or paused. For example, NONE or ERROR
						// allows it.
						isStreamable = (state != CacheState.STREAMING &&
								state != CacheState.DOWNLOADING &&
								state != CacheState.DOWNLOADED &&
								state != CacheState.PLAYING &&
								state != CacheState.PAUSED);
					}
					
					if(isStreamable)
					{
						// The item is not currently being streamed or downloaded
						addMenuItem(menu, MENU_CONTEXT_STREAM, R.string.audio_context_menu_stream);
					}
					
					// isCurrentTrackActive is checked first because it ensures audioService is
					// non-null before isPlaying is called.
					if(this.isCurrentTrackActive() && this.audioService.isPlaying())
					{
						addMenuItem(menu, MENU_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
					}
					
					if(this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused()))
					{
						addMenuItem(menu, MENU_CONTEXT_STOP, R.string.audio_context_menu_stop);
					}
				}
				else
				{
					// Show play unless this track is currently playing
					if(this.audioService != null)
					{
						if(this.isCurrentTrackActive() && this.audioService.isPlaying())
						{
							// Do not show the play button if the local player is currently playing
						}
						else
						{
							// Add the play button as normal
							addMenuItem(menu, MENU_CONTEXT_PLAY, R.string.audio_context_menu_play);
						}
						
						if(this.isCurrentTrackActive() && this.audioService.isPlaying())
						{
							addMenuItem(menu, MENU_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
						}
						
						if(this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused()))
						{
							addMenuItem(menu, MENU_CONTEXT_STOP, R.string.audio_context_menu_stop);
						}
					}
					else if(!this.isCurrentTrackActive() || !this.audioService.isPlaying())
					{
						// Add the play button
						addMenuItem(menu, MENU_CONTEXT_PLAY, R.string.audio_context_menu_play);
					}
				}
				
				// Rewind appears only once the seek bar has moved past 0.
				if(this.seekBar != null && this.seekBar.getProgress() > 0)
				{
					// The rewind option is only available when the player progress has been made forward somehow
					addMenuItem(menu, MENU_CONTEXT_REWIND, R.string.audio_context_menu_rewind);
				}
				
				// Delete is offered for any pinned file, whichever branch ran above.
				if(this.cacheService.isPinned(getCurrentFile()))
				{
					addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;
    	
    	switch(id)
    	{
    		case DIALOG_ABOUT:
    		{
    			// The dialog is created once; later shows go through onPrepareDialog.
    			dialog = DialogFactory.createDialog(this);
    			
    			break;
    		}

    		default:
    		{
    			dialog = super.onCreateDialog(id);

    			break;
    		}
    	}
    	
    	return(dialog);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getSupportMenuInflater();
    	
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        // Get the cross-referenced item
        this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);
		
    	if(shareEnabled)
    	{
    		// Set file url using ShareActionProvider
    		MenuItem shareItem = menu.findItem(R.id.share);
    		
    		if(shareItem != null)
    		{
    			ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
    			
    			provider.setShareHistoryFileName("share_history.xml");

    			String itemTitle = "";
    			String title = getTitle().toString();
    			Intent sendIntent;
    			
    			if(this.playlist != null)
    			{
    				AudioItem item = this.playlist.getItem(this.trackIndex);
    				
    				if(item != null)
    				{
    					String trackTitle = item.getTitle();
    					String trackArtist = item.getArtist();
    					String trackAlbum = item.getAlbum();
    					String trackDate = item.getDate();

    					boolean hasArtist = (trackArtist != null && trackArtist.length() > 0);
    					boolean hasAlbum = (trackAlbum != null && trackAlbum.length() > 0);
    					boolean hasDate = (trackDate != null && trackDate.length() > 0);
    					
    					// Present parts are joined in parentheses: title "Ep" with artist "A" and
    					// album "B" gives "Ep (A, B)". A date is added only when DateParser can
    					// read it.
    					if(hasArtist || hasAlbum || hasDate)
    					{
    						trackTitle += " (";
    						
    						if(hasArtist)
    						{
    							trackTitle += trackArtist;
    							
    							if(hasAlbum)
    							{
    								trackTitle += ", " + trackAlbum;
    							}
    							
    							if(hasDate)
    							{
    								Date dt = DateParser.parse(trackDate);
    								
    								if(dt != null)
    								{
    									trackTitle += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    								}
    							}
    						}
    						else if(hasAlbum)
    						{
    							trackTitle += trackAlbum;
    							
    							if(hasDate)
    							{
    								Date dt = DateParser.parse(trackDate);
    								
    								if(dt != null)
    								{
    									trackTitle += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    								}
    							}
    						}
    						else if(hasDate)
    						{
    							Date dt = DateParser.parse(trackDate);
								
								if(dt != null)
								{
									trackTitle += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
    						}
    						
    						trackTitle += ")";
    					}
    					
    					itemTitle = trackTitle;
    					itemTitle += " ";

    					// The share text ends with the item's URI after a space, so the link
    					// travels with the title.
    					itemTitle += item.getUri();
    				}
    			}
    			else
    			{
    				// Without a playlist the activity title is shared.
    				itemTitle = title;
    			}
    			
    			sendIntent = new Intent(Intent.ACTION_SEND);
    			sendIntent.setType("text/plain");
    			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, itemTitle));
    			provider.setShareIntent(sendIntent);
    		}
    	}
    	else
    	{
    		menu.removeItem(R.id.share);
    	}
    	
    	// Common items are added after the share decision, so removing the share item does not
    	// affect them.
    	ActionBarHelper.addCommonMenuItems(inflater, menu);
        
        return super.onCreateOptionsMenu(menu);
    }
	
    @Override
    protected void onDestroy()
    {
    	ActivityLifecycleHelper.onDestroy(this);
    	
    	super.onDestroy();

    	// The blink task is stopped so it does not keep running after the activity is gone.
    	if(this.blinkTask != null)
    	{
    		this.blinkTask.stop();
    	}

    	if(this.frostingImage != null)
    	{
    		this.frostingImage.setImageDrawable(null);
    		this.frostingImage.setBackgroundDrawable(null);
	
			this.frostingImage = null;
    	}
    }
    
	@Override
	protected void onNewIntent(Intent intent)
	{
		// A null intent is ignored and keeps the current one.
		if(intent != null)
		{
			// Clear out old intent and store the one provided
			setIntent(intent);
			
			Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);

			// An intent without a playlist keeps the current one, so a track index alone selects
			// within it.
			if(playlist != null)
			{
				this.playlist = playlist;
			}
			
			// Only show a track if one was given
			int track = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
			
			// Without a track index the shown track stays as it is.
			if(track != -1)
			{
				showTrack(track);
			}
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        
        switch(item.getItemId())
        {
        	case R.id.stop:
        	{
        		// Stop applies only when the service plays an item of this playlist.
        		if(isServicePlayingItem())
        		{
	            	// Stop the current track
	            	startService(new Intent("com.mivorio.dev31753.app106535.audio.action.STOP", null, this, AudioService.class));
        		}
        		
        		break;
        	}
        	
			case R.id.preferences:
	        {
	        	Intent intent = new Intent(this, PodcastPreferences.class);
	        	
	        	startActivity(intent);
	
	        	break;
	        }

			case R.id.download:
	        {
				// Download the file
				if(this.cacheService != null)
				{
					// Service is started and bound
					this.cacheService.requestDownload(getCurrentFile(), false, false);
				}
				else
				{
					// Use an intent to do the download since the service is not bound
					Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
					
					startService(intent);
				}
				break;
	        }
			
			case R.id.cancel_download:
			{
				if(this.cacheService != null)
				{
					this.cacheService.cancelDownload(getCurrentFile());
				}
				
				break;
			}
			
			case R.id.goto_current_track:
			{
				if(this.playlist != null)
				{
					int index = this.playlist.getCurrentIndex();
					
					// -1 means the playlist has no current track, and the user is told instead.
					if(index != -1)
					{
						showTrack(index);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
	        	break;
			}
			
			case R.id.rewind:
			{
				// The same rewind steps as the context menu's REWIND item.
				if(isServicePlayingItem())
				{
					// The rewind button was pressed on the current track
					this.audioService.seekTo(0);

					if(this.cacheService != null && this.playlist != null)
					{
						AudioItem cur = this.playlist.getCurrentItem();
						
						if(cur != null)
						{
							this.cacheService.setCount(cur.getUri(), 0);
						}
					}

					if(getSeekBar() != null && this.isCurrentTrackActive())
					{
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}

	        	break;
			}
			
			case R.id.delete:
			{
				// Delete the current file's downloads
				if(this.cacheService != null)
				{
					this.cacheService.deleteCachedFile(getCurrentFile());
				}
				else
				{
					// Use an intent to do the delete since the service is not bound
					Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
					intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", getCurrentFile());
					
					startService(intent);
				}

				break;
			}
			
			default :
			{
				// The helper handles shared items first; only ids it declines reach the
				// superclass.
				if(!ActionBarHelper.handleMenuItem(this, item))
				{
					handled = super.onOptionsItemSelected(item);
				}
	
				break;
			}
        }
        
        return handled;
    }

	@Override
	protected void onPause()
	{
		// onBeforePause runs ahead of onPause, and both run before the superclass.
		ActivityLifecycleHelper.onBeforePause();
		
		ActivityLifecycleHelper.onPause(this);
			
		super.onPause();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		switch(id)
		{
	    	case DIALOG_ABOUT:
	    	{
	    		DialogFactory.prepareDialog(dialog);

	    		break;
	    	}
	    	
			default:
			{
				break;
			}
		}
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
		// Visibility is recomputed on every menu preparation, so it can differ from what
		// updateGotoMenuItem last set.
		if(this.gotoCurrentTrackItem != null)
		{
			if(this.playlist != null && this.audioService != null)
			{
				// For example, with the service on playlist track 4 while track 2 is shown, the
				// item is visible; when both are 4, or the playlist has no current index, it is
				// hidden.
				boolean serviceIsPlaylist = this.playlist.indexOfUri(this.audioService.getCurrentFile()) != -1;
				
				int playlistTrack = this.playlist.getCurrentIndex();
				
				this.gotoCurrentTrackItem.setVisible(serviceIsPlaylist && playlistTrack != -1 && playlistTrack != this.trackIndex);
			}
			else
			{
				this.gotoCurrentTrackItem.setVisible(false);
			}
		}
		
		if(this.cacheService != null && this.playlist != null)
		{
			String url = getCurrentFile();
			AudioItem item = this.playlist.getItem(this.trackIndex);
			boolean downloadable = (item != null && item.isRemote() && !this.cacheService.isPinned(url));
			
			if(this.downloadItem != null)
			{
				this.downloadItem.setVisible(downloadable && this.isDownloadable(url));
			}
			
			if(this.cancelDownloadItem != null)
			{
				// Unlike updateMenuItems, cancel here shows for QUEUED as well as DOWNLOADING.
				this.cancelDownloadItem.setVisible(downloadable && this.isQueuedOrDownloading(url));
			}
			
			if(this.deleteItem != null)
			{
				this.deleteItem.setVisible(item != null && item.isRemote() && this.cacheService.isPinned(url));
			}
		}
		else
		{
			if(this.downloadItem != null)
			{
				this.downloadItem.setVisible(false);
			}
			
			if(this.cancelDownloadItem != null)
			{
				this.cancelDownloadItem.setVisible(false);
			}
			
			if(this.deleteItem != null)
			{
				this.deleteItem.setVisible(false);
			}
		}

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState)
    {
    	super.onRestoreInstanceState(inState);
    }
    
	@Override
	protected void onResume()
	{
		super.onResume();
		
		ActivityLifecycleHelper.onResume(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	return(super.onRetainNonConfigurationInstance());
    }
    
    @Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// trackIndex is saved as is, so -1 is restored as "no track shown".
		outState.putInt(STATE_TRACK, trackIndex);
	}

    @Override
	protected void onStart()
	{
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		// The playlist is read from the launching intent only when none is held, and onStop does
		// not clear it, so a restart keeps one replaced by onNewIntent.
		if(this.playlist == null)
		{
			// Read the playlist from the intent
	        this.playlist = getIntent().getParcelableExtra(EXTRA_PLAYLIST);
		}

		if(this.playlist != null)
		{
			// A restored or earlier index wins over the intent's; the intent is read only when no
			// track is shown yet.
			if(trackIndex != -1)
			{
				// Show the selected track indicated (by bundle)
				showTrack(trackIndex);
			}
			else
			{
				// No track index specified, so attempt to read from intent
		        Intent intent = this.getIntent();
		        
		        if(intent != null)
		        {
		        	int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		        	
		        	if(index != -1)
		        	{
		        		showTrack(index);
		        	}
		        }
			}
		}
        
    	// Re-read on every start, so a preference changed in PodcastPreferences applies on return.
    	playMode = PodcastPreferences.getPlayerMode(this);
        
        // Bind to the audio service so the current state can be shown
    	if(!serviceBound && !audioBinding)
    	{
        	audioBinding = true;
        	
    		// The START action and player type ride on the bind intent; bindService alone does not
    		// deliver them to onStartCommand.
    		Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, this, AudioService.class);
    		intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
    		
    		// Bind to the service
    		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}

    	if(!cacheBound && !cacheBinding)
    	{
        	cacheBinding = true;
        	
    		// Bind to the cache service
    		bindService(new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    	}
    	
        // Receivers are created and registered only when absent; onStop unregisters and clears
        // them, so each start registers exactly one set.
        if(audioServiceReceiver == null)
        {
        	// Listen for:
        	// STATE_CHANGED
        	// NOW_PLAYING_TEXT_CHANGED
        	// POSITION_CHANGED
        	// TRACK_CHANGED
        	// ERROR
            IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
            // The filters add the default category, so only broadcasts from these services'
            // actions reach the receivers.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Podcast7210_Episode$AudioServiceReceiver(this);
            
            if(audioServiceReceiver != null)
            {
            	registerReceiver(audioServiceReceiver, filter);
            }
        }

        if(fileDownloaderReceiver == null)
        {
        	// Listen for:
        	// DOWNLOADED
        	// PROGRESS
        	// CANCELLED
        	// ERROR
        	IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create and register the receiver
            fileDownloaderReceiver = new Podcast7210_Episode$FileDownloaderReceiver(this);
            
            if(fileDownloaderReceiver != null)
            {
            	registerReceiver(fileDownloaderReceiver, filter);
            }
        }

        if(cacheReceiver == null)
        {
        	// Listen for:
        	// DOWNLOADED
        	// STATUS_CHANGE
        	// ALREADY_IN_CACHE
        	// DELETED
        	// CANCELLED
        	// ERROR
        	IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
        	filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
        	filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
        	filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
        	filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
        	filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create and register the receiver
            cacheReceiver = new Podcast7210_Episode$AudioCacheServiceReceiver(this);
            
            if(cacheReceiver != null)
            {
            	registerReceiver(cacheReceiver, filter);
            }
        }
        
        // Push out the current state of the playback service
        syncPlaybackUi();

        // Report the start of the activity
		Analytics.startSession(this, "Podcast Episode");
    }
	
	@Override
	protected void onStop()
	{
		super.onStop();

		if(this.cacheService != null)
		{
			// The cache is saved under the same file name whose LOADED broadcast the cache
			// receiver matches.
			cacheService.startSaving("Podcast7210_cache.dat");
		}
		else
		{
			Intent intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.SAVE_CACHE", null, this, AudioCacheService.class);
			intent.putExtra("com.mivorio.dev31753.app106535.extra.FILENAME", "Podcast7210_cache.dat");
			
			startService(intent);
		}
		
		// Unbinds when bound or still binding, then resets both flags so the next onStart binds
		// again.
		if(this.serviceBound || this.audioBinding)
		{
	        unbindService(audioConnection);
	        
			serviceBound = false;
			audioBinding = false;
			audioService = null;
		}
		
		if(this.cacheBound || this.cacheBinding)
		{
	        unbindService(cacheConnection);
	        
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		
		if(this.audioServiceReceiver != null)
		{
			unregisterReceiver(this.audioServiceReceiver);
			
			this.audioServiceReceiver = null;
		}
		
		if(this.fileDownloaderReceiver != null)
		{
			unregisterReceiver(this.fileDownloaderReceiver);
			
			this.fileDownloaderReceiver = null;
		}
		
		if(this.cacheReceiver != null)
		{
			unregisterReceiver(this.cacheReceiver);
			
			this.cacheReceiver = null;
		}
		
		// View references are dropped here; the lazy getters find them again after the next start.
		this.statusText = null;

		this.seekBar = null;

		ActivityLifecycleHelper.onStop();

		// Ends the analytics session that onStart began.
		Analytics.endSession(this);
	}
}
