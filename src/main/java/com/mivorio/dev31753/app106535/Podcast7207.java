/*
 * Shows a podcast's episode list and drives playback, downloads and playlist refreshes through
 * services. onStart binds the playback and cache services and registers four broadcast receivers,
 * and onStop unbinds and unregisters all of them, so callbacks from those receivers arrive only
 * between the two calls. The playlist is either built directly from resource arrays or, when
 * expandable, loaded or expanded by a background playlist manager whose results arrive through the
 * playlist receiver. A list position plus listOffset gives a playlist index, and context menu
 * items carry the list position as their item ID so a selection maps back to the same track.
 */
package com.mivorio.dev31753.app106535;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Podcast7207 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Set in onRetainNonConfigurationInstance and reset on the next onPause.
     */
    private boolean retainingInstance;
    /**
     * True while the track info dialog is showing; restored from saved state and, with a pending
     * lookup, turns off the playlist age check on recreation.
     */
    boolean showingTrackInfo;
    /**
     * Bound and binding together tell whether a bind call is outstanding; binding is set before
     * bindService so startAudioService and playTrack do not issue a second bind while one is
     * pending, and onStop unbinds when either is set and clears both.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
    /**
     * Same pair of flags for the cache service, checked in onStart before binding and cleared in
     * onStop after unbinding.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
    /**
     * Playback service reference, null until bound and cleared in onDestroy; nearly every control
     * checks it before use and quietly does nothing when it is null.
     */
    AudioService audioService;
    private Podcast7207$AudioServiceReceiver audioServiceReceiver;
    /**
     * Cache service reference; when it is null, download and delete requests are sent as intents
     * that start the service instead of direct calls.
     */
    AudioCacheService audioCacheService;
    private Podcast7207$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast7207$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast7207$PlaylistManagerReceiver playlistManagerReceiver;
    private View trackInfoView;
    TrackInfoTask trackInfoTask;
    /**
     * Current playlist, replaced wholesale by the playlist receiver when a load or expansion
     * finishes; it can be null until then.
     */
    Playlist playlist;
    /**
     * Added to every list position to get a playlist index, e.g. position 3 with an offset of 0 is
     * track 3.
     */
    private int listOffset;
    /**
     * True when tracks come from the playlist manager's load, expand and save actions rather than
     * being built in onCreate from resource arrays.
     */
    private boolean playlistIsExpandable;
    private ImageView backgroundImage;
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog, saved so a recreated dialog can return to it.
     */
    int trackInfoScrollY;
    /**
     * Refresh action item, kept only while needRefreshAction is set; progress is shown by swapping
     * its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can show it
     * once the refresh item is available.
     */
    private boolean progressPending;
    /**
     * Whether the refresh item stays in the options menu; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    Runnable progressRunnable = new ProgressUpdater(this);
    /**
     * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume.
     */
    private Parcelable listState;
    CacheStore pendingListener;
    boolean pendingPlaylistLoad = false;
    /**
     * Player mode read from preferences on every start, before the playback service is bound.
     */
    private PlayerMode sourceType = PlayerMode.STREAM;
    /**
     * Feature flags for the ringtone, notification and alarm context actions; each starts false.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * Gates both the share context item and its handler.
     */
    private boolean shareEnabled = true;
    private boolean shareActionVisible = false;
    private String statusText;
    private Toast statusToast = null;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is passed back to
     * that helper for navigation and share titles.
     */
    int accentColor = -1;
    private RepeatingTask progressUpdater = new RepeatingTask(new BlinkTask(this));
    /**
     * Background refresh started when the cache file loads; cancelled and cleared in onStop.
     */
    CacheRefreshTask cacheLoadTask;
    /**
     * Used by onPrepareDialog to post fallbacks and toasts so they run after dialog preparation
     * returns.
     */
    private final Handler mainHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.init(this);
        if (this.accentColor == -1) {
            this.accentColor = ActionBarHelper.getNavigationMode(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.setupNavigation(actionBar, this.accentColor);
        }
        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }
        boolean showingTrackInfoForUnknownItem;
        // After recreation, restores the track info dialog fields, status text, pending spinner
        // and refresh flags.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a lookup was in progress or the dialog was open; either one turns off the
            // playlist age limit below.
            showingTrackInfoForUnknownItem = this.trackInfoItem != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            showingTrackInfoForUnknownItem = false;
        }
        // When the manager is already loading or expanding, its result will come through the
        // playlist receiver, so no new request is made here.
        if (!Podcast7207_PlaylistManager.isLoadingOrExpanding(this)) {
            // An expandable playlist is fetched through the manager; otherwise the full list is
            // built synchronously from the four resource arrays.
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast7207_track_types, R.array.Podcast7207_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                // A playlist older than a day is refreshed, unless track info is being shown
                loadPlaylist(!this.showingTrackInfo && !showingTrackInfoForUnknownItem ? 86400000L : 0L);
            } else {
                // Builds the fixed playlist with a manual trigger, repeat off and the current
                // shuffle mode, and binds the adapter at once because no later broadcast will
                // deliver it.
                this.playlist = new PlaylistBuilder(this).setId("Podcast7207/podcast_playlist_106535_31753_7207").addTracks(this, R.array.Podcast7207_track_files, R.array.Podcast7207_track_titles, R.array.Podcast7207_track_descriptions, R.array.Podcast7207_track_types).setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev31753.app106535.Podcast7207_Episode").build();
                bindListAdapter(list);
            }
        } else {
            // On recreation the flags came from the bundle, so they are recomputed only on a fresh
            // start.
            if (savedInstanceState == null) {
                this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast7207_track_types, R.array.Podcast7207_track_files);
                this.needRefreshAction = this.playlistIsExpandable;
            }
            // Shows the spinner for an expansion already running; before the menu exists this only
            // sets progressPending.
            if (Podcast7207_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AdHelper.setup(this);
    }

    /**
     * Checks storage, playlist, index and track type in that order and shows a toast for the first
     * failure; otherwise hands the item, folder and type to SetRingtoneService, whose result comes
     * back through the ringtone receiver. On a device without a phone, type 1 is refused while
     * types 2 and 4 still proceed.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                // An invalid index leaves item null, which ends in the could-not-get-item toast.
                if (this.playlist.isValidIndex(trackIndex)) {
                    item = this.playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    TelephonyManager tm = (TelephonyManager) getSystemService("phone");
                    // Phone type 0 means the device has no telephony; a null TelephonyManager
                    // counts as having a phone.
                    boolean noPhone = tm != null && tm.getPhoneType() == 0;
                    if (!noPhone || ringtoneType != 1) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                        return;
                    }
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps the type codes used by setAsRingtone to a label for toasts; any code other than 1, 2 or
     * 4 throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Opens the episode screen for the tapped track and passes the whole playlist; a negative
        // index is skipped. CLEAR_TOP reuses an existing episode screen in the task instead of
        // stacking another.
        int index = this.listOffset + position;
        if (index >= 0) {
            Intent intent = new Intent(this, Podcast7207_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            intent.putExtra("PLAYLIST", this.playlist);
            startActivity(intent);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // When share is visible, its provider gets a fresh intent describing the current track;
        // otherwise the share item is removed.
        if (this.shareActionVisible) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addCommonMenuItems(inflater, menu);
        // The refresh item exists only for expandable playlists, and a spinner requested before
        // the menu was built is shown now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Go-to-current-track is visible only when the service holds this same playlist and the
        // playlist's current index is not -1; the handler below repeats the test.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (this.playlist == null || this.audioService == null) {
                item.setVisible(false);
            } else {
                boolean isPlayingThisPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                int currentTrack = this.playlist.getCurrentIndex();
                boolean visible = isPlayingThisPlaylist && currentTrack != -1;
                item.setVisible(visible);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled decides whether ActionBarHelper and the superclass still get the item; unmatched
        // items fall through to them.
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so bindListAdapter can return to it after
                // expansion rebuilds the list.
                saveListState();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast7207");
                Analytics.trackEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                break;
            }
            // Repeat changes need a playlist; without one the item stays unhandled and is passed
            // on.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // The menu can be stale by the time it is tapped, so the same check runs again and
                // a toast explains when there is no current track.
                if (this.playlist != null && this.audioService != null) {
                    boolean isPlayingThisPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    int currentTrack = this.playlist.getCurrentIndex();
                    if (isPlayingThisPlaylist && currentTrack != -1) {
                        Intent intent = new Intent(this, Podcast7207_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        intent.putExtra("PLAYLIST", this.playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                break;
        }
        boolean menuItemSelected = handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        return menuItemSelected;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play hands this playlist to the service and starts at the playlist's current index,
            // or 0 without a playlist; nothing happens when the service is unbound.
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7207");
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // Prev and next go through the service when it plays this list; otherwise only the
                // playlist's current index moves and the rows redraw to show it.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(TrackAdvance.MANUAL);
                    BaseAdapter adapter2 = (BaseAdapter) getListAdapter();
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                ShuffleMode shuffleMode;
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    shuffleMode = ShuffleMode.SHUFFLE;
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the
                // current mode from the preference setRepeatMode writes; a missing preference
                // counts as OFF.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev31753.app106535.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeatMode) {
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

    /**
     * Builds a track's context menu from its cache and playback state. Each item uses its group ID
     * as the action code and the list position as its item ID, which onContextItemSelected turns
     * back into a playlist index. Downloadable remote tracks that are not pinned get download,
     * cancel, stream, pause, stop and rewind options; other tracks get play, pause, stop, rewind
     * and delete. While the cache service is unbound only share can be added, and an invalid index
     * adds nothing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast relies on the menu coming from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            String uri;
            if (this.audioCacheService != null) {
                // A pinned URI sends the track to the second branch, where it can also be deleted.
                if (item != null && item.isDownloadable() && !item.isLocalFile() && !this.audioCacheService.isPinned(item.getUri())) {
                    uri = item.getUri();
                    CacheState state;
                    // Download is offered unless the URI is queued, downloading, downloaded or
                    // playing; download-and-play is also hidden while it streams.
                    boolean canDownload = this.audioCacheService != null && (state = this.audioCacheService.getStateOf(uri)) != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
                    if (canDownload) {
                        if (this.audioCacheService.getStateOf(item.getUri()) != CacheState.STREAMING) {
                            menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                    }
                    uri = item.getUri();
                    if (this.audioCacheService != null && this.audioCacheService.getStateOf(uri) == CacheState.DOWNLOADING) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    uri = item.getUri();
                    CacheState streamState;
                    // Streaming is offered unless the URI is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = this.audioCacheService != null && (streamState = this.audioCacheService.getStateOf(uri)) != CacheState.STREAMING && streamState != CacheState.DOWNLOADING && streamState != CacheState.DOWNLOADED && streamState != CacheState.PLAYING;
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // Needs the service to hold this same playlist with the tapped track as its
                    // current index.
                    boolean playingThisTrack = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                    if (playingThisTrack && this.audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Rewind appears for the active track once playback is past 0, and for any
                    // other track whose stored count is above 0; playTrack uses that count as the
                    // resume position.
                    if (playingThisTrack && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getCurrentPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getCount(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean playingThisList = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    boolean playingThisTrack = playingThisList && this.playlist.isCurrentIndex(index);
                    PlaybackState playbackState = this.playlist.getPlaybackState();
                    // Play is offered unless this exact track is already playing.
                    if (!playingThisTrack || playbackState != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (playingThisTrack) {
                        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getCurrentPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (this.audioCacheService.getCount(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (item != null && this.audioCacheService.isPinned(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // An ID of -1 is not a track item, so it goes to the superclass; otherwise the ID is a
        // list position and listOffset turns it into a playlist index, e.g. position 5 with an
        // offset of 0 is track 5.
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int index = itemId + this.listOffset;
        switch (item.getGroupId()) {
            // Groups 1 to 3 set the track as ringtone, notification sound or alarm sound, each
            // only when its feature flag is on.
            case 1:
                if (this.ringtoneEnabled) {
                    setAsRingtone(index, 1);
                }
                break;
            case 2:
                if (this.notificationSoundEnabled) {
                    setAsRingtone(index, 2);
                }
                break;
            case 3:
                if (this.alarmSoundEnabled) {
                    setAsRingtone(index, 4);
                }
                break;
            case 4:
                if (this.shareEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            String info = describeItem(audioItem);
                            // An empty description falls back to the generic listening-to text
                            // with the app's share title.
                            if (info.length() == 0) {
                                info = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, this.accentColor));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", info);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (this.playlist != null) {
                    AudioItem track = this.playlist.getItem(index);
                    if (track != null) {
                        track.getTrackType().isLiveStream();
                        this.trackInfoItem = track;
                        // Dialog 3 is the progress dialog whose preparation starts the info lookup
                        // for trackInfoItem.
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (this.playlist != null) {
                    AudioItem track = this.playlist.getItem(index);
                    // Live streams and tracks that are not downloadable are ignored.
                    if (!(track == null || !track.isDownloadable() || track.getTrackType().isLiveStream())) {
                        // With the service bound the request goes straight to it, the last
                        // argument matching the intent path's AUTOPLAY extra; otherwise a DOWNLOAD
                        // intent starts the cache service, and its DOWNLOADED broadcast later
                        // starts playback.
                        if (this.audioCacheService != null) {
                            this.audioCacheService.requestDownload(track.getUri(), false, true);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", track.getUri());
                            downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                        Analytics.trackEvent("Podcast", "Play", "Podcast7207");
                    }
                }
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem track = this.playlist.getItem(index);
                    if (!(track == null || !track.isDownloadable() || track.getTrackType().isLiveStream())) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.requestDownload(track.getUri(), false, false);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", track.getUri());
                            downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 13:
                if (!(this.playlist == null || this.audioCacheService == null)) {
                    AudioItem track = this.playlist.getItem(index);
                    if (track != null) {
                        this.audioCacheService.cancelDownload(track.getUri());
                    }
                }
                break;
            case 14:
                playTrack(index);
                Analytics.trackEvent("Podcast", "Play", "Podcast7207");
                break;
            case 15:
                playTrack(index);
                Analytics.trackEvent("Podcast", "Play", "Podcast7207");
                break;
            case 16:
                // Pause and stop act only when the tapped track is the service's current track in
                // this playlist; the service is marked active before the command intent is sent.
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setPlaylistActive(true);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setPlaylistActive(true);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean changed;
                    // Rewinding the current track seeks the service to 0 and clears its stored
                    // count; for any other track only the count is cleared. The rows are redrawn
                    // when either happened.
                    boolean currentTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index);
                    if (currentTrack) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setPlaylistActive(true);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setCount(this.playlist.getItemUri(index), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setCount(this.playlist.getItemUri(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (this.playlist != null) {
                    AudioItem track = this.playlist.getItem(index);
                    if (track != null) {
                        // Deletes directly when bound, otherwise sends a DELETE intent; the
                        // DELETED broadcast then shows a toast for tracks in this playlist.
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCachedFile(track.getUri());
                            break;
                        }
                        Intent deleteIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", track.getUri());
                        startService(deleteIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group returns true, even when its preconditions failed and nothing ran.
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 comes from DialogFactory, 2 is the track info view and 3 is the progress dialog
        // shown while info loads; other IDs go to the superclass.
        switch (id) {
            case 0:
                return DialogFactory.createDialog(this);
            case 2:
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can fill it
                // and read its scroll offset.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener(this)).setOnCancelListener(new DialogCancelListener(this)).create();
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new MetadataCancelListener(this));
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View scrollView;
        TextView view;
        View divider;
        // For dialog 2, artist, album, year, shoutcast and description are each shown with their
        // heading and divider when non-empty and hidden as a group otherwise; an empty title shows
        // a placeholder instead.
        if (id == 2) {
            // Fills the view only while showingTrackInfo is set and the view has been inflated.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView title = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        title.setText(getString(R.string.track_has_no_title));
                    } else {
                        title.setText(this.trackInfoTitle);
                    }
                }
                scrollView = this.trackInfoView.findViewById(R.id.artist_heading);
                divider = this.trackInfoView.findViewById(R.id.artist_line);
                view = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (scrollView != null) {
                        scrollView.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    if (scrollView != null) {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(this.trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                scrollView = this.trackInfoView.findViewById(R.id.album_heading);
                divider = this.trackInfoView.findViewById(R.id.album_line);
                view = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (scrollView != null) {
                        scrollView.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    if (scrollView != null) {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(this.trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                scrollView = this.trackInfoView.findViewById(R.id.year_heading);
                divider = this.trackInfoView.findViewById(R.id.year_line);
                view = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (scrollView != null) {
                        scrollView.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    if (scrollView != null) {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(this.trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                scrollView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = this.trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (scrollView != null) {
                        scrollView.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    if (scrollView != null) {
                        scrollView.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (view != null) {
                        view.setText(this.trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                }
                scrollView = this.trackInfoView.findViewById(R.id.description_heading);
                divider = this.trackInfoView.findViewById(R.id.description_line);
                view = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (scrollView != null) {
                        scrollView.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (view != null) {
                        view.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                if (scrollView != null) {
                    scrollView.setVisibility(View.VISIBLE);
                }
                if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
                if (view != null) {
                    view.setText(this.trackInfoDescription);
                    view.setVisibility(View.VISIBLE);
                    // The scroll task is posted so it runs after the view has been laid out with
                    // the new text.
                    ScrollView scrollView2 = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView2 != null) {
                        scrollView2.post(new ScrollToPositionTask(this, scrollView2));
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } else if (id != 3) {
            if (id == 0) {
                DialogFactory.prepareDialog(dialog);
                return;
            }
            return;
        } else if (this.trackInfoItem != null) {
            AudioItem audioItem = this.trackInfoItem;
            if (audioItem.getTrackType().isLiveStream()) {
                this.trackInfoItem = audioItem;
                TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
                RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                this.trackInfoTask = remoteTask;
                remoteTask.execute(new String[]{audioItem.getUri()});
                return;
            }
            this.trackInfoItem = audioItem;
            TrackMetadataCallback metadataCallback = new TrackMetadataCallback(this, audioItem);
            String url;
            if (audioItem.isAsset()) {
                MetadataLoadTask loadTask = new MetadataLoadTask(metadataCallback);
                this.trackInfoTask = loadTask;
                try {
                    url = audioItem.getUri();
                    String folder = this.playlist.getFolder();
                    // A non-empty playlist folder is put in front of the asset path, e.g. folder
                    // "podcasts" and URI "ep1.mp3" open "podcasts/ep1.mp3".
                    if (!(folder == null || "".equals(folder))) {
                        url = folder + "/" + url;
                    }
                    loadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(url)});
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    this.trackInfoTask = null;
                    this.trackInfoItem = null;
                    if (this.mainHandler != null) {
                        this.mainHandler.post(new TrackInfoFallback(this, audioItem));
                        return;
                    }
                    return;
                }
            }
            StreamTrackInfoTask streamTask = new StreamTrackInfoTask(metadataCallback);
            this.trackInfoTask = streamTask;
            url = audioItem.getUri();
            streamTask.execute(new String[]{url});
        } else {
            // Without an item there is nothing to look up, so a toast is posted and the failure is
            // recorded in analytics.
            if (this.mainHandler != null) {
                this.mainHandler.post(new UnableToGetInfoToast(this));
            }
            Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise no
        // offset is written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the user's current scroll.
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Creates the playlist adapter on first use; otherwise swaps in the current playlist and, when
     * bound, the cache service. Then scrolls to the first visible row and pixel offset saved by
     * saveListState, e.g. a saved index of 4 and a top of -20 show row 4 with 20 pixels above the
     * top edge.
     */
    void bindListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast7207));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                    // A null cache is not passed here; onStop clears it separately.
                    if (this.audioCacheService != null) {
                        adapter.setCache(this.audioCacheService);
                    }
                }
            }
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onBeforePause();
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position and a playback snapshot go to preferences on every pause.
        saveListState();
        this.retainingInstance = false;
    }

    /**
     * Records the first visible row and its top offset, 0 for an empty list, plus the playlist's
     * playback state name and current index, and commits synchronously.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from the background an expandable playlist is updated from the manager's saved
        // status: an expanded one is expanded again and a saved one is reloaded under the one-day
        // limit; any other status changes nothing.
        if (this.playlistIsExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Podcast7207_PlaylistManager.getSavedStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onStart() {
        // The player mode preference is read before binding. Each receiver is registered only when
        // its field is null, and onStop resets the fields, so a start after a stop registers again
        // without duplicates.
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.refreshNavigation(getSupportActionBar(), this.accentColor);
        this.sourceType = PodcastPreferences.getPlayerMode(this);
        startAudioService();
        // Both flags are checked so a bind still pending from an earlier start is not repeated.
        if (!this.audioCacheBound && !this.audioCacheBinding) {
            this.audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START", null, this, AudioCacheService.class), this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new Podcast7207$AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null) {
                registerReceiver(this.audioCacheReceiver, intentFilter);
            }
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Podcast7207$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev31753.app106535.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Podcast7207$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Podcast7207$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding, so a
        // second save is not queued on top of that work.
        if (this.playlistIsExpandable && !Podcast7207_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.cancel(true);
            this.cacheLoadTask = null;
        }
        // Unbinds even when a bind is only pending, since bindService has already been called.
        if (this.audioServiceBound || this.audioServiceBinding) {
            unbindService(this.audioServiceConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
        }
        // The adapter drops its cache reference before the cache service is unbound.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCache((CacheStore) null);
        }
        if (this.audioCacheBound || this.audioCacheBinding) {
            unbindService(this.audioCacheConnection);
            this.audioCacheBound = false;
            this.audioCacheBinding = false;
        }
        if (this.audioCacheReceiver != null) {
            unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped; setTrackTitle looks its view up again, and the position
        // handler skips updates while the seek bar is null.
        this.trackTitleView = null;
        this.seekBar = null;
        // Clears the spinner and any pending spinner request.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop();
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // Cancels a running info lookup and drops the item, service and background image
        // references.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * False when the service or the playlist is missing; otherwise isSamePlaylist decides.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playing = false;
        if (!(this.audioService == null || this.playlist == null)) {
            playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        }
        return playing;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file at its cache
     * path exists.
     */
    boolean isDownloaded(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes index the current track, points the service at this playlist and sends PLAY with the
     * index, plus a SEEK_TO position when the cache holds a count of 0 or more for the URI.
     * Nothing is sent when the service is unbound or the adapter has no item at that index.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        // The adapter is looked up with the same index that was just set on the playlist.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setPlaylistActive(true);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", index);
            if (this.audioCacheService != null) {
                int seekPosition = this.audioCacheService.getCount(item.getUri());
                if (seekPosition >= 0) {
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekPosition);
                }
            }
            startService(playIntent);
            // Dropped so setTrackTitle looks the view up again.
            this.trackTitleView = null;
            // When no bind has completed, binds with the play intent so later controls get a
            // service reference.
            if (!this.audioServiceBound) {
                this.audioServiceBinding = true;
                bindService(playIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping the service's current track if it still exists
    void syncServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist serviceList = this.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepareComparison();
                // An identical list keeps its indices; a list with the same identity has its
                // current track carried over; a list for another playlist makes the method return
                // without handing anything to the service.
                if (!serviceList.isIdenticalTo(this.playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrack = serviceList.getCurrentIndex();
                    // When the service list's index is unset or points at a different item than
                    // the service is playing, the index is looked up in the new list, first by
                    // item and then by URI; otherwise the old index is reused as is.
                    if (currentTrack == -1 || !AudioItem.isSameItem(serviceList.getItem(currentTrack), this.audioService.getCurrentItem())) {
                        AudioItem oldItem = this.audioService.getCurrentItem();
                        if (oldItem != null) {
                            currentTrack = newPlaylist.indexOf(oldItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(oldItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index that was not found stays -1 and is not applied.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Whenever the service already holds a list, the new list takes over the service's
                // playback state.
                newPlaylist.setPlaybackState(this.audioService.getPlaybackState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * Starts a new refresh task each time the cache file loads; only the latest is kept for onStop
     * to cancel.
     */
    void startCacheRefresh() {
        this.cacheLoadTask = new CacheRefreshTask(this);
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.execute();
        }
    }

    /**
     * Looks the view up lazily and caches it; a layout without it is ignored.
     */
    void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE so the service is created if needed; the binding flag blocks
     * repeat calls until a bind completes or onStop clears it.
     */
    final void startAudioService() {
        if (!this.audioServiceBound && !this.audioServiceBinding) {
            this.audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
            bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Asks the playlist manager to read the saved JSON playlist under the given age limit. The
     * result arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers an expansion.
     */
    private void loadPlaylist(long maxAgeMs) {
        Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.action.LOAD", null, this, Podcast7207_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7207_playlist.json");
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /**
     * Sends a trackless playlist with the same ID and modes as the fixed list, plus the resource
     * array IDs, so the manager can fill it, save it to the same JSON file and reply with
     * PLAYLIST_EXPANDED. The spinner is shown at once and hidden by the receiver on success or on
     * an expansion error.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.action.EXPAND", null, this, Podcast7207_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setId("Podcast7207/podcast_playlist_106535_31753_7207").setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev31753.app106535.Podcast7207_Episode").build();
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7207_track_files);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7207_track_titles);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast7207_track_descriptions);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast7207_track_types);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7207_playlist.json");
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
            return;
        }
        // When the builder yields null, the current list is rebound so the screen still shows what
        // is loaded.
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        bindListAdapter(getListView());
    }

    /**
     * Sends the current playlist, which may be null, to be written to the same file that
     * loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7207.PlaylistManager.action.SAVE", null, this, Podcast7207_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7207_playlist.json");
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", this.playlist);
        startService(intent);
    }

    // The shuffle mode is fixed to sequential; the fallbacks below are never reached
    final ShuffleMode getShuffleMode() {
        ShuffleMode result = ShuffleMode.SEQUENTIAL;
        if (result == null) {
            if (this.playlist != null) {
                result = this.playlist.getShuffleMode();
            } else if (this.audioService != null) {
                result = this.audioService.getShuffleMode();
            } else {
                result = ShuffleMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Builds "title (artist, album, date) uri" from whichever fields are non-empty, or just the
     * URI when there is no title, and wraps it in the listening-to string. Title "Ep" with artist
     * "Bob" and no album or date gives "Ep (Bob) uri"; with none of the three it gives "Ep uri".
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.getTitle();
            if (title == null || title.length() <= 0) {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    description = item.getUri();
                }
            } else {
                boolean hasArtist;
                boolean hasAlbum;
                boolean hasYear;
                String artist = item.getArtist();
                if (artist == null || artist.length() <= 0) {
                    hasArtist = false;
                } else {
                    hasArtist = true;
                }
                String album = item.getAlbum();
                if (album == null || album.length() <= 0) {
                    hasAlbum = false;
                } else {
                    hasAlbum = true;
                }
                String year = item.getDate();
                if (year == null || year.length() <= 0) {
                    hasYear = false;
                } else {
                    hasYear = true;
                }
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasYear) {
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304);
                        }
                    } else if (hasAlbum) {
                        title = title + album;
                        if (hasYear) {
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304);
                        }
                    } else if (hasYear) {
                        title = title + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 524304);
                    }
                    title = title + ")";
                }
                if (title.length() > 0) {
                    title = title + " ";
                }
                description = title + item.getUri();
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * When the service's playlist is active, uses what it reports as now playing, with the current
     * item's URI appended; otherwise describes this playlist's current track. The no-track text
     * counts as empty, and an empty result falls back to the app's share title.
     */
    private Intent createShareIntent() {
        String subject = "";
        if (this.audioService != null && this.audioService.isPlaylistActive()) {
            String mediaInfo = this.audioService.getNowPlayingText();
            if (mediaInfo != null && mediaInfo.length() > 0 && !mediaInfo.equals(getString(R.string.no_track))) {
                subject = getString(R.string.listening_to, mediaInfo);
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null) {
                if (subject.length() > 0) {
                    subject = subject + " ";
                }
                subject = subject + item.getUri();
            }
        } else if (!(this.playlist == null || this.playlist.getCurrentIndex() == -1)) {
            subject = describeItem(this.playlist.getCurrentItem());
        }
        if (subject.length() == 0) {
            subject = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, this.accentColor));
        }
        Intent result = new Intent("android.intent.action.SEND");
        result.setType("text/plain");
        result.putExtra("android.intent.extra.TEXT", subject);
        return result;
    }

    /**
     * Applies the mode to the service and the playlist, and stores its name in shared preferences
     * where the repeat button reads it back. A non-empty message goes into one reused toast, so
     * quick taps replace the text instead of queueing toasts.
     */
    private void setRepeatMode(RepeatMode rm, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(rm);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(rm);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev31753.app106535.SoundBoardActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", rm.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (this.statusToast == null) {
                    this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (this.statusToast != null) {
                    this.statusToast.setText(message);
                    this.statusToast.show();
                }
            }
        }
    }

    /**
     * Stores the text first so it survives recreation as StatusText even when the view is missing.
     */
    void setTrackTitle(String message) {
        this.statusText = message;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the spinner in the refresh item, or before the menu exists sets progressPending so
     * onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
            return;
        }
        this.progressPending = true;
    }

    /**
     * Also clears a pending request so a menu created later does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }
}
