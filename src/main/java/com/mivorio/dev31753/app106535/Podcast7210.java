/*
 * Shows a podcast playlist in a list screen and ties it to a bound playback service and a bound
 * download-cache service. The playlist is either built at once from resource arrays or, when those
 * arrays mark it expandable, loaded or expanded by a separate playlist-manager service whose
 * results come back as broadcasts. Binding and receiver registration happen in onStart and are
 * undone in onStop, so the service references and receivers are live only between those calls.
 * List taps open an episode screen, while context-menu entries, options items and buttons send
 * intents to the playback or cache service. Track-info dialog contents, refresh progress and list
 * position survive recreation through the saved-state bundle and preferences.
 */
package com.mivorio.dev31753.app106535;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener for the transport and mode buttons handled in onClick.
 * Its nested receivers read and write its package-visible fields directly.
 */
public class Podcast7210 extends SherlockListActivity implements View.OnClickListener 
{
	/* app constants */
	private static final String PLAYLIST_FILENAME = "Podcast7210_playlist.json";
	private static final String LISTEN_CATEGORY = "Podcast";
	private static final String LISTEN_LABEL = "Podcast7210";
	/**
	 * Sent as the PLAYER_TYPE extra with the bind intent, the play-button intent and the autoplay
	 * intent that follows a finished download.
	 */
	private static final int PLAYER_TYPE = 2;
	/**
	 * Matched against the FILENAME extra of the cache LOADED broadcast; only a match starts the
	 * cache load task.
	 */
	private static final String CACHE_FILENAME = "Podcast7210_cache.dat";

	// Context menu groups
	private static final int RINGTONE_GROUP = 1;
	/**
	 * Context-menu group ids. onCreateContextMenu puts the action in the group and the list
	 * position in the item id, and onContextItemSelected switches on the group.
	 */
	private static final int NOTIFICATION_GROUP = 2;
	private static final int ALARM_GROUP = 3;
	private static final int SHARE_GROUP = 4;
	private static final int GET_TRACK_INFO_GROUP = 6;
	private static final int DOWNLOAD_AND_PLAY_GROUP = 11;
	private static final int DOWNLOAD_GROUP = 12;
	private static final int CANCEL_DOWNLOAD_GROUP = 13;
	private static final int STREAM_GROUP = 14;
	private static final int PLAY_GROUP = 15;
	private static final int PAUSE_GROUP = 16;
	private static final int STOP_GROUP = 17;
	private static final int REWIND_GROUP = 18;
	private static final int DELETE_GROUP = 19;

	/**
	 * -1 means no theme has been chosen yet. onCreate then reads the navigation mode from
	 * ActionBarHelper, and the value is reused for navigation setup and share titles.
	 */
	int themeIndex = -1;

	/**
	 * True from the bind call until onStop unbinds. Together with audioServiceBound it stops
	 * bindAudioService from issuing a second bind while the first is still pending.
	 */
	private boolean audioServiceBinding;
	
	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCache;
	CacheStore playlistListener;

	/**
	 * Gate the ringtone, notification and alarm cases in onContextItemSelected.
	 * onCreateContextMenu adds a share entry only when shareMenuEnabled is set.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * When set, the options menu keeps the share item and attaches a ShareActionProvider to it.
	 * When clear, the share item is removed.
	 */
	private boolean shareActionEnabled = false;
	
	/**
	 * Refresh item found in onCreateOptionsMenu. It is null before the menu exists or when no
	 * refresh action is needed; showRefreshProgress and hideRefreshProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	/**
	 * Records a spinner request that arrived before the refresh item existed, so
	 * onCreateOptionsMenu can show the spinner once the item is there. It is saved across
	 * recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * True when the resource arrays describe a playlist that must be loaded or expanded by the
	 * playlist manager instead of built locally.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	
	CacheLoadTask3 cacheLoadTask;

	/**
	 * Item whose metadata is being fetched for the track-info dialog. It is saved under
	 * GettingTrackInfo, so the fetch state survives recreation.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	boolean trackInfoRequested = false;
	/**
	 * True while the track-info dialog is showing; onPrepareDialog fills the dialog only when this
	 * is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Inflated track-info layout, kept so onPrepareDialog and onSaveInstanceState can reach its
	 * text views and scroll view.
	 */
	private View trackInfoView;
	/**
	 * Metadata shown in the track-info dialog. Each value is saved in the instance state, and a
	 * null or empty value hides its whole row.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the dialog's description. It is captured in onSaveInstanceState and read
	 * back in onCreate, defaulting to 0.
	 */
	int trackInfoScrollY;

	/**
	 * Lets onPrepareDialog queue error handling on the UI thread, so that handling runs after
	 * dialog preparation has returned.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Elapsed-time label and progress bar updated by POSITION_CHANGED broadcasts. The label is
	 * looked up lazily, and onStop clears the bar reference.
	 */
	TextView currentTimeView;
	SeekBar progressSeekBar;
	private TextView trackTitleView;
	/**
	 * Last text written to the track title view; it is saved and written back into the view on
	 * recreation.
	 */
	private String statusText;
	
    /**
     * The connections are kept as fields because unbindService must receive the same instance that
     * was passed to bindService.
     */
    private ServiceConnection audioServiceConnection = new Podcast7210ServiceConnection(this);

	private ServiceConnection audioCacheConnection = new Podcast7210CacheConnection(this);

    /**
     * Each receiver is created and registered in onStart only while its field is null, then
     * unregistered and nulled in onStop. This keeps every receiver registered at most once at a
     * time.
     */
    private AudioServiceReceiver audioReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * List scroll state taken from onRestoreInstanceState, applied once in onResume and then
     * cleared.
     */
    private Parcelable listState;
    /**
     * Package-visible so the connection objects, which are given this activity, can update the
     * bound flags.
     */
    boolean audioServiceBound = false;
    boolean audioCacheBound;
	private boolean audioCacheBinding;

	/**
	 * One toast is reused by setRepeatMode, so quick repeat taps replace the message instead of
	 * queuing new toasts.
	 */
	private Toast toast = null;
	
	/**
	 * Player mode read again from PodcastPreferences in every onStart.
	 */
	private PlayerMode sourceType = PlayerMode.STREAM;

	/**
	 * Added to a list position to get the playlist index in item clicks, context menus and
	 * context-item handling.
	 */
	private int listIndexOffset;
	
	private ImageView backgroundImage;

	private RepeatingTask progressListener = new RepeatingTask(new ProgressCallback(this));
	boolean pulseHidden;
	
	Runnable pendingRunnable = new RefreshRunnable2(this);

	/**
	 * Builds the UI and restores dialog and refresh state. It then either asks the playlist
	 * manager for the playlist or builds a static one. If the manager already has queued work, no
	 * new request is sent; the activity waits for that work's broadcast and only restores the
	 * refresh spinner.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById or getListView call below.
        setContentView(R.layout.audio_list);

        Analytics.init(this);

        // onCreate may run with a theme index already set; only the sentinel -1 triggers reading
        // the navigation mode.
        if (themeIndex == -1)
        {
    		themeIndex = ActionBarHelper.getNavigationMode(this);
        }
        
        ActionBar ab = getSupportActionBar();
        if (ab != null) 
        {
			ActionBarHelper.setHomeEnabled(ab, false);
			ActionBarHelper.setupNavigation(ab, themeIndex);
        }
        
        ListView lv = getListView();
        // Registering the list for context menus routes long-presses to onCreateContextMenu.
        registerForContextMenu(lv);
        
    	View frost = findViewById(R.id.background_frosting);
        if (frost != null)
        {
            // ARGB colour with a partial alpha byte, so the background image shows through the
            // frosting.
            frost.setBackgroundColor(0x7f333333);
        }

        // Becomes true when a track-info fetch or dialog was in progress before recreation; it
        // changes the max age sent with the playlist load.
        boolean trackInfoPending = false;
        if (savedInstanceState != null)
        {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	// Either a pending fetch item or a dialog that was showing counts as pending.
        	trackInfoPending = trackInfoItem != null || showingTrackInfo;
	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	statusText = savedInstanceState.getString("StatusText");
	    	// Restored status text goes straight into the title view, so the last message
	    	// reappears after rotation.
	    	if (statusText != null)
	    	{
	    		setTrackTitle(statusText);
	    	}

	    	// The saved key name differs from the field name. onSaveInstanceState writes
	    	// refreshInProgress under this same key, so both sides must change together.
	    	refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		
		// See whether we need to load the playlist from a saved file
		if (!Podcast7210_PlaylistManager.isLoadingOrExpanding(this))
		{
			// No queued requests
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7210_track_types, R.array.Podcast7210_track_files);
			// isExpandable decides from the track-type and file arrays whether the playlist must
			// come from the manager. It is only evaluated here when no manager requests are
			// queued.
			if (playlistExpandable)
			{
				// App has dynamic playlist
				needRefreshAction = true;
				
				// Maximum playlist age in milliseconds: 86400000 is 24 hours (24 x 60 x 60 x
				// 1000).
				long ttl = 86400000L;
				if (showingTrackInfo ||
					trackInfoPending)
				{
					// While track info is pending, the max age sent is zero instead of a day.
					ttl = 0;
				}

				// Loading is asynchronous. The list is filled later by PLAYLIST_LOADED, or a
				// PLAYLIST_NOT_LOADED broadcast makes the receiver call expandPlaylist.
				loadPlaylist(ttl);
			}
			else 
			{
				// Static playlist
				playlist = new PlaylistBuilder(this).
					setId("Podcast7210/podcast_playlist_106535_31753_7210").
					addTracks(this, R.array.Podcast7210_track_files, R.array.Podcast7210_track_titles, 
							R.array.Podcast7210_track_descriptions, R.array.Podcast7210_track_types).
					setTrigger(PlaylistTrigger.MANUAL).
					setShuffleMode(currentShuffleMode()).
					setRepeatMode(RepeatMode.OFF).
					setDetailActivity("com.mivorio.dev31753.app106535.Podcast7210_Episode").
					build();
				// The static playlist, built from the four resource arrays with a manual trigger
				// and repeat off, is shown at once without any manager round trip.
				populateList(lv);
			}
		}
		else 
		{
			// One or more requests are queued - wait for them to process
			if (savedInstanceState == null)
			{
				// These are computed here only on a fresh start; after recreation they were
				// already read from the bundle.
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7210_track_types, R.array.Podcast7210_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// The spinner is shown only for an expansion; a queued load alone shows no progress.
			if (Podcast7210_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

    	// Volume keys adjust music volume while this screen is in front.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

    	AdHelper.setup(this);
    }

	 
	 /**
	  * Creates the adapter on first use; otherwise it swaps the playlist into the existing
	  * adapter. It then scrolls to the position stored by saveListPosition. On first creation
	  * audioCache may still be null and is passed as it is.
	  */
	 private void populateList(ListView lv)
    {
    	if (lv != null)
    	{
    		if (getListAdapter() == null)
    		{
    			setListAdapter(new PlaylistAdapter(this, playlist, audioCache, R.layout.podcast_list_row_podcast7210));
    		}
    		else 
    		{
    			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    			if (adapter != null)
    			{
    				adapter.setPlaylist(playlist);
    				// The adapter keeps its existing cache when the cache service is not bound
    				// yet.
    				if (audioCache != null)
    				{
    					adapter.setCache(audioCache);
    				}
    			}
    		}

			// Example: a saved listIndex of 12 and listTop of -30 put row 12 at the top with 30
			// pixels scrolled above the list edge. Both default to 0, which is the first row.
			SharedPreferences settings = getPreferences(0);
			if (settings != null)
			{
		        int index = settings.getInt("listIndex", 0);
		        int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
	    }
    }
	
	/**
	 * Binds the playback service once. The binding flag covers the gap before audioServiceBound is
	 * set, so calls from onStart and from the autoplay receiver in that gap do not bind twice.
	 */
	final void bindAudioService()
	{
		if (!audioServiceBound &&
			!audioServiceBinding)
		{
			audioServiceBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", PLAYER_TYPE);
			// BIND_AUTO_CREATE creates the service if it is not already running.
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Applies a repeat mode to the service and the playlist, persists it, and shows the message if
	 * one is given. The mode is stored by enum name under REPEAT_MODE in the SoundBoardActivity
	 * preferences file, which onClick reads back to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences pm = getSharedPreferences("com.mivorio.dev31753.app106535.SoundBoardActivity", 
				  									 Context.MODE_PRIVATE);
		if (pm != null)
		{
			SharedPreferences.Editor editor = pm.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes synchronously, so the next repeat tap reads the new value.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			if (message != null && message.length() > 0)
	        {
	    		// The toast is created once and reused; later calls only change its text.
	    		if (toast == null)
	    		{
	    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    		}
	    		if (toast != null)
	    		{
	    			toast.setText(message);
	    			toast.show();
	    		}
	        }
		}
	}

	// Whether the cached file for the given URI exists on disk
	boolean isFileCached(String uri)
	{
		// Short-circuits before building a File, so a null cache, a null URI or an empty URI
		// returns false without asking the cache for a path.
		return audioCache != null && uri != null && uri.length() > 0 &&
			   new File(audioCache.getPath(uri)).exists();
	}

	@Override
	public void onBackPressed()
	{
		// The helper runs before the framework finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Clear the audioService so that the activity can be garbage collected
	 */
	@Override
	protected void onDestroy() 
	{
		ActivityLifecycleHelper.onDestroy(this);
		
		super.onDestroy();

		AudioService audioService = this.audioService; // For garbage collection
		
		// Cancelling with interruption stops a running metadata task from delivering its result to
		// a destroyed activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		this.audioService = null;

		// Both drawables are detached so the image view no longer holds them once the activity is
		// gone.
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
		// Position plus offset gives the playlist index; for example, with an offset of 0,
		// position 3 opens track 3.
		int index = listIndexOffset + position;
		
		if (index >= 0) 
		{
			Intent intent = new Intent(this, Podcast7210_Episode.class);
			// CLEAR_TOP reuses an episode screen already in the task instead of stacking another
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			// The whole playlist is sent along with the index, so the episode screen receives
			// both.
			intent.putExtra("PLAYLIST", playlist);
			startActivity(intent);
		}

        super.onListItemClick(l, v, position, id);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

    	// The provider is given a share intent built now, so its text reflects the playback state
    	// at the time the menu is created.
    	if (shareActionEnabled)
    	{
			MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null)
	        {
	        	ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
	        	provider.setShareHistoryFileName("share_history.xml");
	        	provider.setShareIntent(createShareIntent());
	        }
    	}
    	else 
    	{
    		menu.removeItem(R.id.share);
    	}
    	
    	ActionBarHelper.addCommonMenuItems(inflater, menu);
    	
    	// Refresh is offered only for expandable playlists. A spinner requested before this point
    	// is shown now that the item exists.
    	if (needRefreshAction)
    	{
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if (refreshInProgress)
    		{
    			showRefreshProgress();
    		}
    	}
    	else 
    	{
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	
    	return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The go-to-current item is visible only when the service holds this playlist and the
		// playlist has a current index. For example, a service playing another playlist hides it.
		MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);
		if (gotoCurrent != null)
		{
			boolean visible = false;
			if (playlist != null && audioService != null)
			{
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				visible = isCurrentPlaylist && currentTrackIndex != -1;
			}
			gotoCurrent.setVisible(visible);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) 
        {
            case R.id.stop:
            	if (audioService != null)
            	{
	            	startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            	}
            	return true;

            case R.id.share:
            	startActivity(createShareIntent());
            	return true;

            case R.id.preferences:
            	startActivity(new Intent(this, PodcastPreferences.class));
            	return true;
            	
            case R.id.refresh:
            	// The list position is saved before expansion, so populateList can return to it
            	// when the expanded playlist arrives.
            	saveListPosition();
            	expandPlaylist();
            	// Two events are logged: one labelled with this screen and one unlabelled.
            	Analytics.trackEvent(LISTEN_CATEGORY, "Refresh", LISTEN_LABEL);
            	Analytics.trackEvent(LISTEN_CATEGORY, "Refresh", null);
				return true;

            // Uses the same test as onPrepareOptionsMenu. A toast covers the case where playback
            // changed after the menu was shown.
            case R.id.goto_current_track:
            {
            	boolean foundCurrentTrack = false;
            	if (playlist != null &&
            		audioService != null)
            	{
	            	boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	        		int currentTrackIndex = playlist.getCurrentIndex();
	            	if (isCurrentPlaylist &&
	        			currentTrackIndex != -1)
	            	{
	            		Intent intent = new Intent(this, Podcast7210_Episode.class);
	        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        			intent.putExtra("TRACK_INDEX", currentTrackIndex);
	        			intent.putExtra("PLAYLIST", playlist);
	        			startActivity(intent);
	        			foundCurrentTrack = true;
	            	}
            	}
            	if (!foundCurrentTrack)
            	{
            		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	}
				return true;
            }

            case R.id.shuffle_mode_on:
            {
            	ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
				break;
            }

            case R.id.shuffle_mode_off:
            {
            	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				break;
            }

            // Repeat items report handled only when there is a playlist. Otherwise they fall
            // through to the helper and then the superclass.
            case R.id.repeat_mode_off:
            	if (playlist != null)
            	{
            		setRepeatMode(RepeatMode.OFF, null);
            		return true;
            	}
				break;

            case R.id.repeat_mode_single:
            	if (playlist != null)
            	{
            		setRepeatMode(RepeatMode.ONE_TRACK, null);
            		return true;
            	}
				break;

            case R.id.repeat_mode_all:
            	if (playlist != null)
            	{
            		setRepeatMode(RepeatMode.ALL_TRACKS, null);
            		return true;
            	}
				break;

        }
        

        // Items not consumed above, such as shared navigation items, are offered to
        // ActionBarHelper first and then to the superclass.
        return ActionBarHelper.handleMenuItem(this, item) ||
        	   super.onOptionsItemSelected(item);
    }
	
    /**
     * Dialog ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
     * refreshes it each time it is shown.
     */
    static final int DIALOG_FILE_INFO = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;

        switch(id) {
            case DIALOG_FILE_INFO:
            	dialog = DialogFactory.createDialog(this);
            	break;
            	
            case DIALOG_TRACK_INFO:
                LayoutInflater li = LayoutInflater.from(this);
                // The inflated view is kept in a field because onPrepareDialog fills it later and
                // onSaveInstanceState reads its scroll.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                	.setTitle(R.string.track_info_dialog_title)
                	.setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new InfoOkListener(this))
                    .setOnCancelListener(new InfoCancelListener2(this))
                    .create();
            	break;

            case DIALOG_GETTING_TRACK_INFO:
				dialog = new ProgressDialog(this);
				ProgressDialog pd = (ProgressDialog) dialog;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				// Cancelling the progress dialog goes to ProgressCancelListener2, which is given
				// this activity.
				pd.setOnCancelListener(new ProgressCancelListener2(this));
				break;
				
            default:
            	dialog = super.onCreateDialog(id);
            	break;
        }
        return dialog;
    }

    /**
     * Fills the track-info dialog from the saved fields, or starts the metadata fetch when the
     * progress dialog is about to show. It runs on every show, so each showDialog of the progress
     * dialog starts a new fetch for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) 
    {
    	super.onPrepareDialog(id, dialog);
    	
    	if (id == DIALOG_TRACK_INFO)
    	{
    		if (showingTrackInfo &&
    			trackInfoView != null)
    		{
    			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text); 
    			if (titleText != null)
    			{
    				// An empty title falls back to the no-title string, so the title row is never
    				// hidden, unlike the other rows.
    				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
    				{
    					titleText.setText(trackInfoTitle);
    				}
    				else 
    				{
    					titleText.setText(getString(R.string.track_has_no_title));
    				}
    			}

    			View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text); 
    			// Every detail row follows one pattern: heading, divider and text are shown
    			// together when the value is non-empty, and all three are set to GONE otherwise.
    			// An empty field therefore takes no space.
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0)
    			{
        			if (artistHeading != null)
        			{
        				artistHeading.setVisibility(View.VISIBLE);
        			}
        			if (artistLine != null)
        			{
        				artistLine.setVisibility(View.VISIBLE);
        			}
    				if (artistText != null)
    				{
    					artistText.setText(trackInfoArtist);
    					artistText.setVisibility(View.VISIBLE);
    				}
    			}
    			else 
    			{
        			if (artistHeading != null)
        			{
        				artistHeading.setVisibility(View.GONE);
        			}
        			if (artistLine != null)
        			{
        				artistLine.setVisibility(View.GONE);
        			}
    				if (artistText != null)
    				{
    					artistText.setVisibility(View.GONE);
    				}
    			}

    			View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
    			View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
    			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text); 
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
    			{
        			if (albumHeading != null)
        			{
        				albumHeading.setVisibility(View.VISIBLE);
        			}
        			if (albumLine != null)
        			{
        				albumLine.setVisibility(View.VISIBLE);
        			}
    				if (albumText != null)
    				{
    					albumText.setText(trackInfoAlbum);
    					albumText.setVisibility(View.VISIBLE);
    				}
    			}
    			else 
    			{
        			if (albumHeading != null)
        			{
        				albumHeading.setVisibility(View.GONE);
        			}
        			if (albumLine != null)
        			{
        				albumLine.setVisibility(View.GONE);
        			}
    				if (albumText != null)
    				{
    					albumText.setVisibility(View.GONE);
    				}
    			}
    			
    			View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
    			View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
    			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text); 
    			if (trackInfoYear != null && trackInfoYear.length() > 0)
    			{
        			if (yearHeading != null)
        			{
        				yearHeading.setVisibility(View.VISIBLE);
        			}
        			if (yearLine != null)
        			{
        				yearLine.setVisibility(View.VISIBLE);
        			}
    				if (yearText != null)
    				{
    					yearText.setText(trackInfoYear);
    					yearText.setVisibility(View.VISIBLE);
    				}
    			}
    			else 
    			{
        			if (yearHeading != null)
        			{
        				yearHeading.setVisibility(View.GONE);
        			}
        			if (yearLine != null)
        			{
        				yearLine.setVisibility(View.GONE);
        			}
    				if (yearText != null)
    				{
    					yearText.setVisibility(View.GONE);
    				}
    			}
    			
    			View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
    			View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
    			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text); 
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
    			{
        			if (shoutcastHeading != null)
        			{
        				shoutcastHeading.setVisibility(View.VISIBLE);
        			}
        			if (shoutcastLine != null)
        			{
        				shoutcastLine.setVisibility(View.VISIBLE);
        			}
    				if (shoutcastText != null)
    				{
    					shoutcastText.setText(trackInfoShoutcast);
    					shoutcastText.setVisibility(View.VISIBLE);
    				}
    			}
    			else 
    			{
        			if (shoutcastHeading != null)
        			{
        				shoutcastHeading.setVisibility(View.GONE);
        			}
        			if (shoutcastLine != null)
        			{
        				shoutcastLine.setVisibility(View.GONE);
        			}
    				if (shoutcastText != null)
    				{
    					shoutcastText.setVisibility(View.GONE);
    				}
    			}
    			
    			View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text); 
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0)
    			{
        			if (descriptionHeading != null)
        			{
        				descriptionHeading.setVisibility(View.VISIBLE);
        			}
        			if (descriptionLine != null)
        			{
        				descriptionLine.setVisibility(View.VISIBLE);
        			}
    				if (descriptionText != null)
    				{
    					descriptionText.setText(trackInfoDescription);
    					descriptionText.setVisibility(View.VISIBLE);


    			    	// The scroll is posted rather than done now, so it runs after this
    			    	// preparation returns and the new description text has been laid out.
    			    	ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
    			    	if (scrollView != null)
    			    	{
    			    		scrollView.post(new ScrollRunnable(this, scrollView));
    			    	}
    				}
    			}
    			else 
    			{
        			if (descriptionHeading != null)
        			{
        				descriptionHeading.setVisibility(View.GONE);
        			}
        			if (descriptionLine != null)
        			{
        				descriptionLine.setVisibility(View.GONE);
        			}
    				if (descriptionText != null)
    				{
    					descriptionText.setVisibility(View.GONE);
    				}
    			}
    			
    		}
    		
    	}
    	else if (id == DIALOG_GETTING_TRACK_INFO)
    	{
        	// Metadata is fetched one of three ways: live streams through RemoteTrackInfoTask on
        	// the URI, packaged assets through MetadataLoadTask on an asset descriptor, and other
        	// items through StreamTrackInfoTask on the URI. Each task is stored in trackInfoTask,
        	// so onDestroy can cancel it.
        	AudioItem item = trackInfoItem;
        	if (item != null)
        	{
	        	if (item.getTrackType().isLiveStream())
	        	{
	        		trackInfoItem = item;
	        		Podcast7210MetadataCallback callback = new Podcast7210MetadataCallback(this, item);
	            	RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
	            	trackInfoTask = task;
	            	task.execute(item.getUri());
	        	}
	        	else 
	        	{
	        		trackInfoItem = item;
	            	AssetInfoCallback callback = new AssetInfoCallback(this, item);
		        	if (item.isAsset())
		        	{
		            	MetadataLoadTask task = new MetadataLoadTask(callback);
		            	trackInfoTask = task;
		        		try 
		        		{
		        			// Asset names are taken relative to the playlist folder when one is
		        			// set. For example, folder "pod" and URI "a.mp3" open "pod/a.mp3".
		        			String name = item.getUri();
		        			String folderName = playlist.getFolder();
		        			if (folderName != null && !"".equals(folderName))
		        			{
		        				name = folderName + "/" + name;
		        			}
		        			
	        				AssetManager assetManager = getAssets();
		        			AssetFileDescriptor afd = assetManager.openFd(name);
		        			task.execute(afd);
		        		} 
		        		catch (IOException e) 
		        		{
		        			// When the asset cannot be opened, the fetch state is cleared and the
		        			// error is posted, instead of being handled inside dialog preparation.
		        			e.printStackTrace();
		        			trackInfoTask = null;
		        			trackInfoItem = null;
		        			if (uiHandler != null)
		           			{
			        			uiHandler.post(new PostErrorRunnable(this, item));
		           			}
		        		}
		        	}
		        	else 
		        	{
		            	StreamTrackInfoTask task = new StreamTrackInfoTask(callback);
		            	trackInfoTask = task;
		            	task.execute(item.getUri());
		        	}
	        	}
        	}
        	else 
        	{
       			// A null item leaves nothing to fetch. The runnable is posted and the failure is
       			// logged as an analytics event.
       			if (uiHandler != null)
       			{
        			uiHandler.post(new PostNullItemRunnable(this));
       			}
	        	Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
        	}
    	}
    	// This is a separate if, not an else-if; the file-info dialog is prepared by
    	// DialogFactory.
    	if (id == DIALOG_FILE_INFO)
    	{
    		DialogFactory.prepareDialog(dialog);
    	}
    }
    
    /**
     * Builds per-item actions from the cache state and the playback state. Every entry's item id
     * is the list position, not the playlist index; onContextItemSelected adds the offset back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) 
    {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	
    	// The cast holds because only the ListView is registered for context menus.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = listIndexOffset + info.position;
		
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
			}
			else 
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Without a bound cache, no playback or download entries are added; only share can
			// appear.
			if (audioCache != null)
			{
				// Downloadable items that are neither local nor pinned get cache actions. Other
				// items get direct playback controls in the else branch.
				if (item != null &&
					item.isDownloadable() &&
					!item.isLocalFile() &&
					!audioCache.isPinned(item.getUri()))
				{
					// Any state other than QUEUED, DOWNLOADING, DOWNLOADED and PLAYING allows
					// downloading. Within that set, STREAMING still allows a plain download but
					// skips download-and-play.
					CacheState state = audioCache.getStateOf(item.getUri());
					boolean canDownload = state != CacheState.QUEUED && 
										  state != CacheState.DOWNLOADING &&
										  state != CacheState.DOWNLOADED &&
										  state != CacheState.PLAYING;
					if (canDownload)
					{
						if (audioCache.getStateOf(item.getUri()) != CacheState.STREAMING)
						{
							menu.add(DOWNLOAD_AND_PLAY_GROUP, info.position, android.view.Menu.NONE, 
									 R.string.audio_context_menu_download_and_play);
						}
						menu.add(DOWNLOAD_GROUP, info.position, android.view.Menu.NONE, 
								 R.string.audio_context_menu_download);
					}
					
					// Cancel is offered only while a download is running, not while it is queued.
					boolean canCancel = audioCache.getStateOf(item.getUri()) == CacheState.DOWNLOADING;
					if (canCancel)
					{
						menu.add(CANCEL_DOWNLOAD_GROUP, info.position, android.view.Menu.NONE, 
								 R.string.audio_context_menu_cancel_download);
					}
				
					state = audioCache.getStateOf(item.getUri());
					// Stream is offered unless the item is already streaming, downloading,
					// downloaded or playing. A QUEUED item can still be streamed.
					boolean canStream = state != CacheState.STREAMING &&
										state != CacheState.DOWNLOADING &&
										state != CacheState.DOWNLOADED &&
										state != CacheState.PLAYING;
					if (canStream)
					{
						menu.add(STREAM_GROUP, info.position, android.view.Menu.NONE, 
								 R.string.audio_context_menu_stream);
					}

					// Active means the service holds this playlist with this index current. Pause
					// needs it playing, while stop and rewind need it playing or paused.
					boolean isActive = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && 
							   		   playlist.isCurrentIndex(index);
					if (isActive && audioService.isPlaying())
					{
						menu.add(PAUSE_GROUP, info.position, android.view.Menu.NONE, 
								 R.string.audio_context_menu_pause);
					}
					if (isActive && 
						(audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(STOP_GROUP, info.position, android.view.Menu.NONE, 
								 R.string.audio_context_menu_stop);
						if (audioService != null &&
							audioService.getCurrentPosition() > 0)
						{
							menu.add(REWIND_GROUP, info.position, android.view.Menu.NONE, 
									 R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCache.getCount(item.getUri()) > 0)
					{
						// For an item that is not active, a stored resume count above zero offers
						// rewind, which resets that count.
						menu.add(REWIND_GROUP, info.position, android.view.Menu.NONE, 
								 R.string.audio_context_menu_rewind);
					}
				}	
				else 
				{
					// In this branch the playback state comes from the playlist, not the service.
					// Play is shown unless this item is current and the state is Playing.
					boolean canShowActions = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
											 playlist.isCurrentIndex(index);
					
					PlaybackState playbackState = playlist.getPlaybackState(); 
					
					if (!canShowActions ||
						playbackState != PlaybackState.Playing)
					{
						menu.add(PLAY_GROUP, info.position, android.view.Menu.NONE, 
								 R.string.audio_context_menu_play);
					}
					
					if (canShowActions)
					{
						if (playbackState == PlaybackState.Playing ||
							playbackState == PlaybackState.Preparing)
						{
							menu.add(PAUSE_GROUP, info.position, android.view.Menu.NONE, 
									 R.string.audio_context_menu_pause);
						}
						// Stop appears for any state other than Stopped, including Preparing.
						if (playbackState != PlaybackState.Stopped)
						{
							menu.add(STOP_GROUP, info.position, android.view.Menu.NONE, 
									 R.string.audio_context_menu_stop);
						}

						if (audioService != null &&
							audioService.getCurrentPosition() > 0)
						{
							menu.add(REWIND_GROUP, info.position, android.view.Menu.NONE, 
									 R.string.audio_context_menu_rewind);
						}
					}
					else
					{
						if (audioCache.getCount(item.getUri()) > 0)
						{
							menu.add(REWIND_GROUP, info.position, android.view.Menu.NONE, 
									 R.string.audio_context_menu_rewind);
						}
					}

					// Delete is offered only for pinned items, which the download branch above
					// excludes.
					if (item != null &&
						audioCache.isPinned(item.getUri()))
					{
						menu.add(DELETE_GROUP, info.position, android.view.Menu.NONE, 
								 R.string.audio_context_menu_delete);
					}
				}
			}
			
			if (shareMenuEnabled)
			{
				menu.add(SHARE_GROUP, info.position, android.view.Menu.NONE, 
						 R.string.audio_context_menu_share);
			}
		}
    }
    
    /**
     * Dispatches on the group id after turning the item id back into a playlist index. Each case
     * re-checks the playlist and services before acting. Items with id -1 go straight to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) 
    {
    	boolean handled = true;
    	Intent intent = null;
    	int itemId = item.getItemId();
    	if (itemId != -1)
    	{
    		// Example: an entry added for list position 4, with an offset of 2, acts on playlist
    		// index 6.
    		itemId += listIndexOffset;
	    	switch (item.getGroupId()) 
	    	{
			case RINGTONE_GROUP:
				if (ringtoneMenuEnabled)
				{
					setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case NOTIFICATION_GROUP:
				if (notificationMenuEnabled)
				{
					setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case ALARM_GROUP:
				if (alarmMenuEnabled)
				{
					setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
				}
				break;

			case SHARE_GROUP:
			{
				if (shareMenuEnabled)
				{
			    	if (playlist != null)
			    	{
			    		AudioItem audioItem = playlist.getItem(itemId);
			    		if (audioItem != null)
			    		{
	    		    		String statusText = describeItem(audioItem);
		
		    				if (statusText.length() == 0)
		    				{
		    					statusText = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, themeIndex));
		    				}
							// The description is shared as plain text through ACTION_SEND.
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, statusText);
			    		}
		    			else 
		    			{
		    	            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    			}
			    	}
		    		else 
		    		{
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
		
			    	if (intent != null)
			    	{
			    		startActivity(intent);
			    	}
				}
		    	break;
			}

			case GET_TRACK_INFO_GROUP:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null)
					{
						audioItem.getTrackType().isLiveStream();
			    		// The item is stored before showDialog, so onPrepareDialog finds it and
			    		// starts the fetch.
			    		trackInfoItem = audioItem;
			        	showDialog(DIALOG_GETTING_TRACK_INFO);
		    		}
				}
				break;
	
			case DOWNLOAD_AND_PLAY_GROUP:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null && 
						audioItem.isRemote() &&
						!audioItem.getTrackType().isLiveStream())
					{
						// With the cache bound, the request goes to it directly. Otherwise the
						// same request is sent as a DOWNLOAD intent with AUTOPLAY true, and the
						// DOWNLOADED broadcast later starts playback in AudioCacheServiceReceiver.
						if (audioCache != null)
						{
							audioCache.requestDownload(audioItem.getUri(), false, true);
						}
						else 
						{
					        Intent i = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null,
					        					  this, AudioCacheService.class);
					        i.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", audioItem.getUri());
					        i.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
					        startService(i);
						}
						Analytics.trackEvent(LISTEN_CATEGORY, "Play", LISTEN_LABEL);
					}
				}
				break;
	
			case DOWNLOAD_GROUP:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null && 
						audioItem.isRemote() &&
						!audioItem.getTrackType().isLiveStream())
					{
						if (audioCache != null)
						{
							// Same as download-and-play but without autoplay, so the file is only
							// fetched.
							audioCache.requestDownload(audioItem.getUri(), false, false);
						}
						else 
						{
					        Intent i = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null,
					        					  this, AudioCacheService.class);
					        i.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", audioItem.getUri());
					        i.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
					        startService(i);
						}
					}
				}
	
				break;

			case CANCEL_DOWNLOAD_GROUP:
				if (playlist != null &&
					audioCache != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null)
					{
						audioCache.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case STREAM_GROUP:
				playTrack(itemId);
				Analytics.trackEvent(LISTEN_CATEGORY, "Play", LISTEN_LABEL);
				break;

	    	case PLAY_GROUP:
				playTrack(itemId);
				Analytics.trackEvent(LISTEN_CATEGORY, "Play", LISTEN_LABEL);
		    	break;
	
			case PAUSE_GROUP:
				if (audioService != null && 
					playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(itemId))
				{
					// Pause and stop act only when the service holds this playlist with this item
					// current. refreshPlaylist and setPlaylistActive run before the action intent
					// is sent.
					audioService.refreshPlaylist();
					audioService.setPlaylistActive(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
	
			case STOP_GROUP:
				if (audioService != null && 
					playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(itemId))
				{
					audioService.refreshPlaylist();
					audioService.setPlaylistActive(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
	
			case REWIND_GROUP:
				if (audioService != null && 
					playlist != null)
				{
					boolean updated = false;
					// For the current track, the service seeks to 0 and the stored count is reset.
					// For any other track only the count is reset; that count is what playTrack
					// later sends as SEEK_TO.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(itemId))
					{
						audioService.refreshPlaylist();
						audioService.setPlaylistActive(true);
						audioService.seekTo(0);
						if (audioCache != null)
						{
							audioCache.setCount(playlist.getItemUri(itemId), 0);
						}
						updated = true;
					}
					else 
					{
						if (audioCache != null)
						{
							audioCache.setCount(playlist.getItemUri(itemId), 0);
							updated = true;
						}
					}
					// The list is redrawn so the rows show the reset position.
					if (updated)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
			    break;

			case DELETE_GROUP:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null)
					{
						// Deleting goes through the bound cache or, when it is not bound, through
						// a DELETE intent. The cache's DELETED broadcast then shows a toast if the
						// URI belongs to this playlist.
						if (audioCache != null)
						{
							audioCache.deleteCachedFile(audioItem.getUri());
						}
						else 
						{
					        intent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
					        intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", audioItem.getUri());
					        startService(intent);
						}
			        }
			    }
				break;
	
		    default:
		    	handled = super.onContextItemSelected(item);
		    	break;
	    	}
    	}
    	else 
    	{
    		handled = super.onContextItemSelected(item);
    	}
    	
    	return handled;
    }
   
    /**
     * For expandable playlists, the manager's stored status decides what happens: EXPANDED
     * triggers a new expansion, SAVED triggers a reload with the 24-hour max age, and any other
     * status requests nothing.
     */
    @Override
    protected void onRestart() 
    {
    	super.onRestart();

    	if (playlistExpandable)
    	{
        	ActivityLifecycleHelper.onRestart();

        	PlaylistStatus status = Podcast7210_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED)
        	{
        		expandPlaylist();
        	}
        	else if (status == PlaylistStatus.SAVED)
        	{
        		loadPlaylist(86400000L);
        	}
    	}
    }

	/**
	 * Binds both services and registers four receivers; onStop undoes each step. Registration is
	 * skipped while a receiver field is still set.
	 */
	@Override
    protected void onStart() 
	{
		super.onStart();
		
		ActivityLifecycleHelper.onStart(this);
		
		ActionBar ab = getSupportActionBar();

		ActionBarHelper.refreshNavigation(ab, themeIndex);
        
        // The player mode is read again on every start, so preference changes made on another
        // screen apply on return.
        sourceType = PodcastPreferences.getPlayerMode(this);
		
		bindAudioService();
		
        // Same two-flag guard as bindAudioService, applied to the cache service.
        if (!audioCacheBound &&
			!audioCacheBinding)
		{
			audioCacheBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START", null, this, AudioCacheService.class);
        	bindService(cacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

        if (audioCacheReceiver == null)
        {
	        // These actions match the strings compared in AudioCacheServiceReceiver; a new
	        // broadcast handled there needs its action added here too.
	        IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED");
	        filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioCacheReceiver = new AudioCacheServiceReceiver(this);
	        
	        if (audioCacheReceiver != null)
	        {
	        	registerReceiver(audioCacheReceiver, filter);
	        }
        }

        if (audioReceiver == null)
        {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioReceiver = new AudioServiceReceiver(this);
	        
	        if (audioReceiver != null)
	        {
	        	registerReceiver(audioReceiver, filter);
	        }
        }
        
        if (ringtoneReceiver == null)
        {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev31753.app106535.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new SetRingtoneReceiver(this);
	        
	        if (ringtoneReceiver != null)
	        {
	        	registerReceiver(ringtoneReceiver, filter);
	        }
        }
        
        if (playlistReceiver == null)
        {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new PlaylistManagerReceiver(this);
	        
	        if (playlistReceiver != null)
	        {
	        	registerReceiver(playlistReceiver, filter);
	        }
        }
        
		Analytics.startSession(this, LISTEN_CATEGORY);
	}

    /**
     * Reacts to playback-service broadcasts only while the service holds this activity's playlist;
     * broadcasts about another playlist are ignored.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
    	final Podcast7210 activity;
    	
    	public AudioServiceReceiver(Podcast7210 activity)
    	{
    		this.activity = activity;
    	}
    	
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();

    		if (activity.isPlayingThisPlaylist())
    		{
    			if ("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED".equals(action))
    			{
    	        	String state = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.STATE");
    	        	int playerType = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 0);
			    	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			    	if (adapter != null)
			    	{
			    		adapter.notifyDataSetChanged();
			    	}
    	        }
    	        else if ("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED".equals(action))
    	        {
    	        	SeekBar seekBar = activity.progressSeekBar;
    	        	if (seekBar != null)
    	        	{
    	        		// The position extra defaults to 0 when absent and is formatted by
    	        		// TimeFormatter.formatMillis for the label.
    	        		int pos = intent.getIntExtra("com.mivorio.dev31753.app106535.extra.SEEK_POSITION", 0);
        	        	seekBar.setProgress(pos);
						
						String text = TimeFormatter.formatMillis(pos);
						
			            TextView currentTimeView = activity.currentTimeView;
			            if (currentTimeView == null)
			            {
			            	// The time label is looked up on first use and cached on the activity.
			            	activity.currentTimeView = currentTimeView = (TextView) activity.findViewById(R.id.time_current);
			            }
			            if (currentTimeView != null) 
			            {
							currentTimeView.setText(text);
			            }
    	        	}
    	        }
   	            else if ("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    			{
    			}
    			else if ("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED".equals(action))
        		{
		        }
		    	else if ("com.mivorio.dev31753.app106535.broadcast.ERROR".equals(action))
		    	{
		            String message = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
					if (message != null)
					{
			    		// Error messages replace the title line and are also stored as statusText
			    		// for state saving.
			    		activity.setTrackTitle(message);
					}
		    	}
    		}
        }

    }

    /**
     * Applies playlists delivered by the manager service. LOADED and EXPANDED install the
     * parcelled playlist, hand it to the service, refill the list and rebuild the menu. NOT_LOADED
     * starts an expansion, and an ERROR_EXPANDING status clears the spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver
    {
    	final Podcast7210 activity;
    	
    	public PlaylistManagerReceiver(Podcast7210 activity)
    	{
    		this.activity = activity;
    	}
    	
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
        		// update is decided before activity.playlist is replaced, by comparing the
        		// service's playlist with the old one. The service is updated only if it had no
        		// playlist or had this one, so playback of a different playlist is left alone.
        		boolean update = false;
            	if (activity.audioService != null &&
            		(activity.audioService.getPlaylist() == null || 
             		 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
            	{
            		update = true;
            	}
        		
            	RepeatMode repeatMode = RepeatMode.OFF;
            	ShuffleMode shuffleMode = activity.currentShuffleMode();
            	
            	Playlist playlist = intent.getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
            	if (playlist != null)
            	{
	                activity.playlist = playlist;
	                // Received playlists get repeat OFF and the current shuffle mode, whatever
	                // they were saved with.
	                activity.playlist.setRepeatMode(repeatMode);
	                activity.playlist.setShuffleMode(shuffleMode);
	            	activity.switchPlaylist(activity.playlist);
	                activity.populateList(activity.getListView());
	                
	                // Only a loaded playlist is written back through savePlaylist here. An
	                // expanded one is saved by the manager, because expandPlaylist asks it to save
	                // after expanding.
	                activity.savePlaylist();
	                
	                if (update)
	                {
	        			activity.audioService.setPlaylist(activity.playlist);
	        			activity.audioService.refreshPlaylist();
	                }
	                
	                activity.invalidateOptionsMenu();
        		}
            	
            }
            else if ("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
            	// No stored playlist was usable, so a full expansion is requested; this also shows
            	// the spinner.
            	activity.expandPlaylist();
            }
        	else if ("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        	{
        		boolean update = false;
            	if (activity.audioService != null &&
            		(activity.audioService.getPlaylist() == null || 
             		 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)))
            	{
            		update = true;
            	}
        		
            	RepeatMode repeatMode = RepeatMode.OFF;
            	ShuffleMode shuffleMode = activity.currentShuffleMode();
            	
            	Playlist playlist = intent.getParcelableExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST");
            	if (playlist != null)
            	{
	                activity.playlist = playlist;
	                activity.playlist.setRepeatMode(repeatMode);
	                activity.playlist.setShuffleMode(shuffleMode);

	        		activity.switchPlaylist(activity.playlist);
	                activity.populateList(activity.getListView());

	                if (update)
	                {
	        			activity.audioService.setPlaylist(activity.playlist);
	        			activity.audioService.refreshPlaylist();
	                }
	                
	                activity.invalidateOptionsMenu();
            	}
                
                // The spinner is cleared even when the broadcast carried no playlist.
                activity.hideRefreshProgress();
        	}
        	else if ("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        	{
        	}
        	else if ("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.broadcast.ERROR".equals(action))
        	{
        		String statusString = intent.getStringExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.STATUS");
        		if (statusString != null)
        		{
        			// valueOf throws IllegalArgumentException for a name that is not a
        			// PlaylistStatus constant.
        			PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        			switch (status)
        			{
        				case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
        					break;

        				default:
        					break;
        			}
        		} 
        	}
        }
    }
    
    /**
     * Receives the ringtone service's set and error broadcasts while the activity is started.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver
    {
    	final Podcast7210 activity;
    	
    	public SetRingtoneReceiver(Podcast7210 activity)
    	{
    		this.activity = activity;
    	}
    	
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
    		else if ("com.mivorio.dev31753.app106535.SetRingtoneService.ERROR".equals(action))
    		{
    		}
        }
    }
    
    /**
     * Follows the cache service: it redraws rows on status changes, starts autoplay after a
     * finished download, shows a toast for deletions and errors, and starts the cache load task
     * once the expected cache file is loaded.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver
    {
    	final Podcast7210 activity;
    	
    	public AudioCacheServiceReceiver(Podcast7210 activity)
    	{
    		this.activity = activity;
    	}
    	
        @Override
        public void onReceive(Context context, Intent intent) 
        {
			final String action = intent.getAction();
        	if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        	{
		    	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		    	if (adapter != null) 
		    	{
		    		adapter.notifyDataSetChanged();
		    	}
        	}
        	else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED".equals(action) ||
        			 "com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        	{
    			String uriString = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
    		    if (uriString != null && 
    		    	uriString.length() > 0)
    		    {
		    		// Example: a finished download of the playlist's third track with AUTOPLAY
		    		// true gives index 2 and a PLAY intent for track 2. A URI outside the playlist
		    		// gives -1, and nothing plays.
		    		int index = activity.playlist != null ? activity.playlist.indexOfUri(uriString) : -1;
		    		if (index != -1 &&
		    			intent.getBooleanExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false))
		    		{
			    		// The service receives the playlist only if it is already bound. The PLAY
			    		// intent is sent either way, which starts the service, and
			    		// bindAudioService then attaches to it.
			    		if (activity.audioService != null)
						{
			    			activity.audioService.setPlaylist(activity.playlist);
			    			activity.audioService.refreshPlaylist();
			    			activity.audioService.setPlaylistActive(true);
						}
				        Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.PLAY", null,
				        								  activity, AudioService.class);
				        serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", index);
				        serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", PLAYER_TYPE);
				        activity.startService(serviceIntent);
						
						activity.bindAudioService();
		    		}
    		    }
        	}
        	else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED".equals(action))
        	{
    			String uriString = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FROM_URI");
    		    if (uriString != null && 
    		    	uriString.length() > 0)
    		    {
			    	if (activity.playlist != null &&
			    		activity.playlist.indexOfUri(uriString) != -1)
			    	{
			    		Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
		    		}
    		    }
        	}
        	else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED".equals(action))
        	{
        		String fileName = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.FILENAME");
    			if (fileName != null &&
    				fileName.equals(CACHE_FILENAME))
    			{
        			// A new task is created for each matching LOADED broadcast; the field lets
        			// onStop cancel it.
        			activity.cacheLoadTask = new CacheLoadTask3(activity);
        			if (activity.cacheLoadTask != null)
        			{
        				activity.cacheLoadTask.execute();
        			}

        			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        			if (adapter != null)
        			{
        				adapter.notifyDataSetChanged();
        			}
    			}
        	}
        	else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED".equals(action))
        	{
        	}
        	else if ("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR".equals(action))
        	{
	        	String message = intent.getStringExtra("com.mivorio.dev31753.app106535.extra.ERROR_MESSAGE");
    		    if (message != null &&
    		    	message.length() > 0)
    		    {
    	    		Toast toast;
    	    		toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
    	    		toast.show();
    		    }
        	}
        }
    }

	/**
	 * Supplies the shuffle mode given to each playlist this activity builds, expands or receives
	 * from the manager.
	 */
	final ShuffleMode currentShuffleMode() 
	{
		ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
				
		if (shuffleMode == null)
		{
			if (playlist != null)
			{
				shuffleMode = playlist.getShuffleMode();
			}
			else if (audioService != null)
			{
				shuffleMode = audioService.getShuffleMode();
			}
			else 
			{
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the text for state saving and writes it into the title view, looking the view up on
	 * first use. playTrack and onStop clear the cached view, so it is looked up again afterwards.
	 */
	private void setTrackTitle(String text) 
	{
		statusText = text;

		TextView trackTitleView = this.trackTitleView;
		if (trackTitleView == null)
		{
			this.trackTitleView = trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	/**
	 * True only when both references exist and the service's playlist is the same playlist as this
	 * one.
	 */
	final boolean isPlayingThisPlaylist() 
	{
		return (audioService != null && playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Makes index current, hands the playlist to the service and sends a play intent, resuming
	 * from the cache's stored count when there is one. Nothing is sent when the playback service
	 * is not bound.
	 */
	private void playTrack(int index)
	{
	    if (playlist != null)
	    {
	        playlist.setCurrentIndex(index);
	    }

		// The adapter row at index supplies the item whose URI keys the resume count.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
	    if (item != null)
	    {
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setPlaylistActive(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, 
										   Podcast7210.this, audioService.getClass());
				intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", index);
				// Without a cache this is -1, so no SEEK_TO is sent. With a cache, 0 or more is
				// sent; for example, a stored count of 0 starts from the beginning.
				int seekPosition = audioCache != null ? audioCache.getCount(item.getUri()) : -1;
				if (seekPosition >= 0)
				{
					intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekPosition);
				}
				startService(intent);

				trackTitleView = null;
				
				// If the bound flag is still false, the play intent itself is reused to bind.
				if (!audioServiceBound)
				{
					audioServiceBinding = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				}
			}
	    }
	}
	
	/**
	 * Checks storage, playlist, index and track type before asking SetRingtoneService to install
	 * the item. Each failed check shows a toast instead of starting the service.
	 */
	private void setAsRingtone(int index, int ringtoneType) 
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
	    	if (playlist != null)
	    	{
	    		AudioItem item = null;
	    		if (playlist.isValidIndex(index))
	    		{
	    			item = playlist.getItem(index);
	    		}
	    		
	    		if (item != null) 
	    		{		
	    			boolean isLiveStream = item.getTrackType().isLiveStream();
	    			
					if (isLiveStream)
					{
			            String message;
			            message = getString(R.string.unable_to_set_live_stream, 
			            					ringtoneTypeName(ringtoneType));
			            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					else 
					{
						// A device counts as having no phone radio only when the telephony service
						// exists and reports PHONE_TYPE_NONE. Such devices are refused ringtones
						// but may still set notification and alarm sounds.
						boolean isNetworkRadio = true;
						TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		    			if (phoneManager == null || 
		    				phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
		    			{
		    				isNetworkRadio = false;
		    			}
		    			
						if (isNetworkRadio && 
							ringtoneType == RingtoneManager.TYPE_RINGTONE)
						{							
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else 
						{
				        	Intent intent = new Intent(this, SetRingtoneService.class);
				        	intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_ITEM", (Parcelable) item);
				        	intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				        	intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				        	startService(intent);
						}
					}
		    	}
	    		else 
	    		{
		            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	    		}
	    	}
			else 
			{
	            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String message;
            message = getString(R.string.unable_to_set_no_external_storage, 
            					ringtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types to display strings. Any other value throws, so callers
	 * must pass only these three.
	 */
	private String ringtoneTypeName(int ringtoneType) 
	{
		String type;
		switch (ringtoneType)
    	{
			case RingtoneManager.TYPE_RINGTONE:
				type = getString(R.string.ringtone);
				break;
				
			case RingtoneManager.TYPE_NOTIFICATION:
				type = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				type = getString(R.string.alarm_sound);
	            break;
	            
            default:
            	throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
		return type;
	}

	@Override
	protected void onUserLeaveHint() 
	{
		AudioService service = audioService;
	}

	/**
	 * Tears down what onStart set up, in this order: save the playlist, cancel cache loading,
	 * unbind playback, detach the cache from the adapter, unbind the cache, unregister receivers,
	 * drop cached views and clear the spinner.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Saving is skipped while the manager is already saving or expanding; an expansion sent by
		// expandPlaylist already asks the manager to save afterwards.
		if (playlistExpandable &&
			!Podcast7210_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if (cacheLoadTask != null)
		{
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		
		// Either flag means bindService was called, so unbinding is needed even if the connection
		// has not reported yet.
		if (audioServiceBound || audioServiceBinding)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null)
		{
			// The adapter drops its cache reference before the cache service is unbound.
			adapter.setCache(null);
		}
		if (audioCacheBound || audioCacheBinding)
		{
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		progressSeekBar = null;
		
		hideRefreshProgress();
		
		ActivityLifecycleHelper.onStop();
		Analytics.endSession(this);
	}
	
	@Override
	protected void onPause() 
	{
		ActivityLifecycleHelper.onBeforePause();
		ActivityLifecycleHelper.onPause(this);
		
		super.onPause();

		// The position is saved on every pause, so populateList can restore it the next time it
		// fills the list.
		saveListPosition();
		
		retainingInstance = false;
	}

	/**
	 * Marks a configuration-change recreation; onPause clears the flag again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read back; renaming
	 * one means changing both sides.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is read from the live dialog only while it is showing. Otherwise no
		// TrackInfoScrollY key is written, and onCreate restores 0.
		if (showingTrackInfo &&
			trackInfoView != null)
		{
	    	View scrollView = trackInfoView.findViewById(R.id.scrollview);
	    	if (scrollView != null)
	    	{
	    		trackInfoScrollY = scrollView.getScrollY(); 
	    		outState.putInt("TrackInfoScrollY", trackInfoScrollY); 
	    	}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
	    outState.putString("TrackInfoArtist", trackInfoArtist);
	    outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}
	
	@Override 
	protected void onRestoreInstanceState(Bundle inState) 
	{
		super.onRestoreInstanceState(inState);

		listState = inState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Applied in onResume rather than in onRestoreInstanceState, then cleared so a later
		// resume does not jump back.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityLifecycleHelper.onResume(this); 
	}
	
	/**
	 * Handles transport and mode buttons. Prev and next go to the service when it is playing this
	 * playlist; otherwise they move the playlist's own current index and redraw the list.
	 */
	@Override
	public void onClick(View view) 
	{
    	if (view != null)
    	{
    		int viewId = view.getId();
       		if (viewId == R.id.play)
    		{
	    		if (audioService != null)
	        	{
    				audioService.setPlaylist(playlist);
    				audioService.refreshPlaylist();
	        		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        		// Playback starts from the playlist's current index, or from 0 when there is
	        		// no playlist.
	        		intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", 
	        				playlist != null ? playlist.getCurrentIndex() : 0);
	        		intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", PLAYER_TYPE);
	                startService(intent);

					Analytics.trackEvent(LISTEN_CATEGORY, "Play", LISTEN_LABEL);
	        	}
    		}
    		else if (viewId == R.id.pause)
    		{
	    		if (audioService != null)
	        	{
	        		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	        	}
    		}
    		else if (viewId == R.id.stop)
    		{
	    		if (audioService != null)
	        	{
	        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	        	}
    		}
    		else if (viewId == R.id.prev)
    		{
				if (isPlayingThisPlaylist())
				{
		    		startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
		    	else if (playlist != null)
		    	{
		    		playlist.moveToPrevious();
		        	BaseAdapter adapter = (BaseAdapter) getListAdapter();
		        	if (adapter != null)
		        	{
		        		adapter.notifyDataSetChanged();
		        	}
		    	}
		    	else
		    	{
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
    		}
    		else if (viewId == R.id.next)
    		{
				if (isPlayingThisPlaylist())
				{
		    		startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
		    	else if (playlist != null)
		    	{
		    		playlist.moveToNext(TrackAdvance.MANUAL);
		        	BaseAdapter adapter = (BaseAdapter) getListAdapter();
		        	if (adapter != null)
		        	{
		        		adapter.notifyDataSetChanged();
		        	}
		    	}
		    	else
		    	{
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
    		}
    		else if (viewId == R.id.indicator_shuffle_box)
    		{
    			if (currentShuffleMode() == ShuffleMode.SEQUENTIAL)
    			{
    				ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
    			}
    			else 
    			{
    				ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    			}
    		}
    		else if (viewId == R.id.indicator_repeat_box)
    		{
    			SharedPreferences pm = getSharedPreferences("com.mivorio.dev31753.app106535.SoundBoardActivity", 
    														Context.MODE_PRIVATE);
    			// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, based on the last
    			// saved mode. For example, a stored ONE_TRACK selects ALL_TRACKS. An unknown
    			// stored name makes valueOf throw.
    			switch (RepeatMode.valueOf(pm.getString("REPEAT_MODE", RepeatMode.OFF.name())))
    			{
    				case OFF:
    		            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    		            break;
    		            
    				case ONE_TRACK:
    					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    		            break;
    		            
    				case ALL_TRACKS:
    					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    		            break;
    		            
    				default:
    					break;
    			}
    		}
    	}
	}


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }  

	/**
	 * Asks the manager to load the saved playlist file, passing timeToLive as the max age in
	 * milliseconds. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long timeToLive)
	{
    	Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.action.LOAD", null, this, Podcast7210_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME); 
    	intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS", timeToLive);
    	startService(intent);
	}
	
    /**
     * Sends the manager a playlist template with no tracks, plus the four resource array ids, the
     * file name and a save-after-expanding flag. The spinner shows until PLAYLIST_EXPANDED or an
     * expansion error arrives.
     */
    final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.action.EXPAND", null, this, Podcast7210_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this).
						    	setId("Podcast7210/podcast_playlist_106535_31753_7210").
								setTrigger(PlaylistTrigger.MANUAL).
								setShuffleMode(currentShuffleMode()).
								setRepeatMode(RepeatMode.OFF).
								setDetailActivity("com.mivorio.dev31753.app106535.Podcast7210_Episode").build();
		if (playlist != null)
		{
	    	intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", playlist); 
	    	intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7210_track_files); 
	    	intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7210_track_titles); 
	    	intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast7210_track_descriptions); 
	    	intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast7210_track_types); 
	    	intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME); 
	    	intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); 
	    	
	    	startService(intent);

			showRefreshProgress();
		}
		else 
		{
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
		}
	}

    /**
     * Sends the current playlist to the manager to be stored under PLAYLIST_FILENAME.
     */
    final void savePlaylist()
    {
    	Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7210.PlaylistManager.action.SAVE", null, this, Podcast7210_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME); 
    	intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", playlist);
    	startService(intent);
    }

    /**
     * Shows the spinner in the refresh item. If the item does not exist yet, the request is
     * recorded in refreshInProgress, so onCreateOptionsMenu calls this again once the item exists.
     */
    private void showRefreshProgress()
	{
    	refreshInProgress = false;
		
    	MenuItem refreshMenuItem = this.refreshMenuItem;
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
		else 
		{
			refreshInProgress = true;
		}
	}

	/**
	 * Stores the first visible row and its pixel offset in the activity's private preferences,
	 * along with the playlist's playback state and current index when there is a playlist.
	 */
	private void saveListPosition() 
    {
    	ListView itemList = getListView();
        int index = itemList.getFirstVisiblePosition();
    	View view = itemList.getChildAt(0);
        // Top of the first visible child, negative when the child is partly scrolled off; 0 when
        // the list has no rows.
        int top = (view == null ? 0 : view.getTop());

    	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    	if (preferences != null)
    	{
    		SharedPreferences.Editor editor = preferences.edit();
    		if (editor != null)
    		{
    			editor.putInt("listIndex", index); 
    			editor.putInt("listTop", top); 
    			if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
    			editor.commit();
    		}
    	}
	}
	
    /**
     * Removes the spinner and clears any deferred request, so a later menu creation does not show
     * it again.
     */
    final void hideRefreshProgress()
	{
    	MenuItem refreshMenuItem = this.refreshMenuItem;
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}
	
	// Hands the new playlist to the audio service, keeping the current track if it is still present
	private void switchPlaylist(Playlist newPlaylist) 
	{
		// Nothing happens until the service is bound and a new playlist is given.
		if (audioService != null && 
			newPlaylist != null)
		{
			Playlist oldPlaylist = audioService.getPlaylist(); 
			if (oldPlaylist != null)
			{
				Playlist.prepareComparison();
				// isIdenticalTo is checked against the playlist field, which both callers set to
				// newPlaylist beforehand. A differing playlist with the same identity carries the
				// current track over; a different identity returns early, and the service keeps
				// its own playlist.
				if (!oldPlaylist.isIdenticalTo(playlist))
				{
					if (!oldPlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// The old index is kept only if its item is still the service's current item.
					// Otherwise the current item is searched in the new playlist by item, then by
					// URI. Example: index 5 no longer holds the playing item, which sits at 7 in
					// the new list, so 7 becomes current; if the item is absent, -1 leaves the new
					// index unchanged.
					int oldIndex = oldPlaylist.getCurrentIndex();
					if (oldIndex == -1 || 
						!AudioItem.isSameItem(oldPlaylist.getItem(oldIndex), audioService.getCurrentItem()))
					{
						AudioItem oldItem = audioService.getCurrentItem();
						if (oldItem != null)
						{
							oldIndex = newPlaylist.indexOf(oldItem);
							if (oldIndex == -1)
							{
								oldIndex = newPlaylist.indexOfUri(oldItem.getUri());
							}
						}
						else 
						{
							oldIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(oldIndex))
					{
						newPlaylist.setCurrentIndex(oldIndex);
					}
				}
				// The playback state is copied so the list shows the service's state.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Builds the plain-text share intent. When the service's playlist is active, it uses the
	 * now-playing text plus the current URI. Otherwise it describes this playlist's current item.
	 * Failing both, it uses a generic listening line with the share title.
	 */
	private Intent createShareIntent() 
	{
    	Intent result = null;
    	String statusText = "";
		if (audioService != null &&
			audioService.isPlaylistActive())
    	{
       		String text = audioService.getNowPlayingText(); 
    		// The placeholder no-track text is not shared.
    		if (text != null &&
    			text.length() > 0 &&
    			!text.equals(getString(R.string.no_track)))
    		{
        		statusText = getString(R.string.listening_to, text);
    		}
    		AudioItem item = audioService.getCurrentItem();
    		if (item != null)
    		{
    			if (statusText.length() > 0)
    			{
    				statusText += " ";
    			}
    			statusText += item.getUri();
    		}
    	}
    	else if (playlist != null &&
    			 playlist.getCurrentIndex() != -1)
    	{
        	statusText = describeItem(playlist.getCurrentItem());
    	}

		if (statusText.length() == 0)
		{
			statusText = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, themeIndex));
		}
        
        result = new Intent(android.content.Intent.ACTION_SEND);
        result.setType("text/plain");
    	result.putExtra(android.content.Intent.EXTRA_TEXT, statusText);
    	
    	return result;
	}

	/**
	 * Formats an item as its title, optional details in parentheses, and its URI, then wraps the
	 * result in the listening_to string. Example: title T, artist A, date D and URI U give T (A,
	 * D) U; an empty title gives U alone.
	 */
	private String describeItem(AudioItem audioItem) 
	{
		String statusText = "";
    	if (audioItem != null)
    	{
            String songTitle = audioItem.getTitle();
        	if (songTitle == null ||
        		songTitle.length() == 0)
        	{
        		songTitle = audioItem.getUri();
        		if (songTitle != null &&
        			songTitle.length() > 0)
        		{
        			statusText = audioItem.getUri();
        		}
        	}
            else 
            {
            	statusText = songTitle;

            	String album = audioItem.getAlbum();
            	String artist = audioItem.getArtist();
            	String year = audioItem.getDate();
            	
            	boolean hasAlbum = (album != null && album.length() > 0);
            	boolean hasArtist = (artist != null && artist.length() > 0);
            	boolean hasYear = (year != null && year.length() > 0);

            	if (hasAlbum ||
            		hasArtist ||
            		hasYear)
            	{
           			statusText = songTitle + " (";
           			if (hasAlbum)
           			{
           				statusText += album;
           				
           				if (hasArtist)
           				{
           					statusText += ", " + artist;
               			}
           				
           				if (hasYear)
           				{
           					// Dates are parsed by DateParser and shown date-only in abbreviated
           					// form.
           					statusText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | 
           							   													 DateUtils.FORMAT_ABBREV_ALL);
               			}
           			}
           			else if (hasArtist)
           			{
           				statusText += artist;
           				
           				if (hasYear)
           				{
           					statusText += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | 
           							   													 DateUtils.FORMAT_ABBREV_ALL);
               			}
           			}
           			else if (hasYear)
           			{
           				statusText += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | 
				   													 DateUtils.FORMAT_ABBREV_ALL);
           			}
           			
           			statusText += ")";
            	}
            	if (statusText.length() > 0)
            	{
            		statusText += " ";
            	}
           		statusText += audioItem.getUri();
            }
    	}
    	
    	statusText = getString(R.string.listening_to, statusText);
    	
		return statusText;
	}
}
