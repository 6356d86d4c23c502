/*
 * Shows one podcast's episode list and drives playback, downloads, sharing and ringtone setting
 * from it. The playlist comes either straight from resource arrays or, when it is expandable, from
 * a separate playlist manager service whose broadcasts install it. The list adapter, the playback
 * service and the audio cache service all read that same playlist field. onStart binds the two
 * services and registers four broadcast receivers, and onStop saves the playlist, unbinds the
 * services and unregisters the receivers, so the two methods must stay paired. Scroll position,
 * track-info dialog state and status text survive restarts through activity preferences and the
 * instance-state bundle.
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

/**
 * Acts as the click listener for the transport buttons and the shuffle and repeat indicators, and
 * onClick dispatches on the view id.
 */
public class Podcast7208 extends SherlockListActivity implements View.OnClickListener {
    private boolean configurationChanging;
    /**
     * Together with serviceBinding, this guards against a second bindService on the playback
     * connection. onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    private ServiceConnection playbackConnection;
    /**
     * The same kind of flag pair for the audio cache service connection; onStart sets the binding
     * flag and onStop clears both.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    private ServiceConnection cacheConnection;
    /**
     * The playlist shown in the list. It is null until onCreate builds it or the playlist manager
     * receiver delivers it, so most methods check it first.
     */
    Playlist playlist;
    /**
     * -1 means not chosen yet. onCreate then takes the navigation mode from ActionBarHelper, and
     * the value selects the action bar navigation and the share title.
     */
    int themeIndex;
    private final Handler handler;
    private RepeatingTask trackObserver;
    TextView currentTimeView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private PlayerMode sourceMode;
    private boolean canSetRingtone;
    private boolean canSetNotification;
    private boolean canSetAlarm;
    private boolean canShare;
    private boolean showShareAction;
    boolean flagUnused;
    /**
     * True for expandable playlists. It decides whether the refresh menu item is kept, and it is
     * saved across recreation.
     */
    private boolean refreshNeeded;
    /**
     * Whether the playlist is built by the playlist manager rather than directly. It decides
     * saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
    private ImageView artView;
    TrackInfoTask trackInfoTask;
    Runnable refreshRunnable;
    private View trackInfoView;
    /**
     * True while the track info dialog is showing. This flag and the trackInfo fields below are
     * saved in onSaveInstanceState and read back in onCreate, so the dialog can be filled again.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private Toast toast;
    private String statusText;
    private Podcast7208$AudioServiceReceiver audioReceiver;
    private Podcast7208$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast7208$SetRingtoneReceiver ringtoneReceiver;
    private Podcast7208$PlaylistManagerReceiver playlistReceiver;
    AudioService audioService;
    CacheStore adapterListener;
    AudioCacheService audioCacheService;
    CacheRefreshTask2 loadTask;
    /**
     * Added to list positions to get playlist indexes, both when the context menu is built and
     * when an entry is chosen or a row is tapped.
     */
    private int listOffset;
    /**
     * Remembers a refresh spinner that was requested before the options menu existed;
     * onCreateOptionsMenu shows it once the refresh item is found.
     */
    private boolean progressWhenReady;
    /**
     * The list scroll state from the bundle, held from onRestoreInstanceState until onResume
     * applies it.
     */
    private Parcelable listState;
    /**
     * The item whose track info is being fetched. onPrepareDialog for dialog 3 starts the fetch
     * for it, and it is saved under GettingTrackInfo so that a recreated activity can pick it up
     * again.
     */
    AudioItem pendingTrackInfoItem;
    
    /**
     * Sets the defaults before onCreate runs. The connection objects are made once here because
     * unbindService must receive the same ServiceConnection that was passed to bindService.
     */
    public Podcast7208() {
        super();
        this.themeIndex = -1;
        this.sourceMode = PlayerMode.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.serviceBinding = false;
        this.canSetRingtone = false;
        this.canSetNotification = false;
        this.canSetAlarm = false;
        this.canShare = true;
        this.showShareAction = false;
        this.flagUnused = false;
        this.handler = new Handler();
        this.playbackConnection = new PlaylistServiceConnection(this);
        this.cacheConnection = new CacheServiceConnection2(this);
        this.trackObserver = new RepeatingTask(new ToggleVisibilityRunnable(this));
        this.refreshRunnable = new ProgressUpdateRunnable(this);
    }
    
    /**
     * Builds the share text: the title, then artist, album and formatted date in parentheses
     * joined by commas, then the item's URI, all wrapped in the listening_to string. For title "Ep
     * 1", artist "Ann", no album, no date and URI "ep1.mp3", the inner text is "Ep 1 (Ann)
     * ep1.mp3". With no title the inner text is the URI alone, and with neither title nor URI, or
     * with a null item, it is empty before wrapping.
     */
    private String describeTrack(final AudioItem audioItem) {
        String s;
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String date = audioItem.getDate();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasDate = date != null && date.length() > 0;
                // Parentheses are added only when at least one of the three parts is present, so a
                // bare title gives "Ep 1 ep1.mp3".
                if (hasArtist || hasAlbum || hasDate) {
                    String string = title + " (";
                    if (hasArtist) {
                        string = string + artist;
                        if (hasAlbum) {
                            string = string + ", " + album;
                        }
                        if (hasDate) {
                            // In all three branches the date string is parsed by DateParser and
                            // formatted by DateUtils with the same flags.
                            string = string + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                        }
                    }
                    else if (hasAlbum) {
                        string = string + album;
                        if (hasDate) {
                            string = string + ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                        }
                    }
                    else if (hasDate) {
                        string = string + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), 524304);
                    }
                    title = string + ")";
                }
                s = (title.length() > 0 ? title + " " : title) + audioItem.getUri();
            }
            else {
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    s = audioItem.getUri();
                }
                else {
                    s = "";
                }
            }
        }
        else {
            s = "";
        }
        return this.getString(R.string.listening_to, s);
    }
    
    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid and that the item is not a live stream, and shows a toast for the first check that
     * fails. Otherwise it hands the item, the playlist folder and the type to SetRingtoneService,
     * whose result broadcasts go to SetRingtoneReceiver. ringtoneType is 1, 2 or 4, as mapped by
     * ringtoneTypeName, which throws for any other value.
     */
    private void setAsRingtone(final int index, final int ringtoneType) {
        final String externalStorageState = Environment.getExternalStorageState();
        if ("mounted".equals(externalStorageState)) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // Live stream items are refused with a toast that names the requested
                        // sound type.
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
                        // A device without telephony cannot use a ringtone.
                        boolean hasPhone = true;
                        if (telephonyManager != null && telephonyManager.getPhoneType() == 0) {
                            hasPhone = false;
                        }
                        // Only type 1 is refused on such a device; notification and alarm types
                        // still go ahead. A null TelephonyManager leaves hasPhone true.
                        if (!hasPhone && ringtoneType == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            this.startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Binds the playback service with a START intent and player type 2, creating the service if
     * needed. serviceBinding is set before the call, so repeat calls from onStart and from the
     * cache receiver's autoplay path do not bind twice; nothing happens while either flag is set.
     */
    final void bindAudioService() {
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Handles the transport buttons by sending the audio service's own action strings back to it
     * with startService. Every branch that needs the service does nothing while audioService is
     * null.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // The service is given this playlist before the play intent, so TRACK_INDEX
                    // refers to it; with no playlist, the index sent is 0.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int j = 0;
                    if (this.playlist != null) {
                        j = this.playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", j);
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                    this.startService(intent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7208");
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When the service is playing this playlist, the move goes through the service.
                // Otherwise only the local cursor moves, and the rows are redrawn to show the new
                // current track.
                if (this.isPlaylistActive()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlaylistActive()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToNext(TrackAdvance.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                if (this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                }
                else {
                    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the value
                // stored under REPEAT_MODE, which defaults to OFF. setRepeatMode writes the new
                // value to the same preferences file, so the next tap continues the cycle. A
                // stored string that is not a RepeatMode name makes valueOf throw.
                switch (RepeatMode.valueOf(this.getSharedPreferences("com.mivorio.dev31753.app106535.SoundBoardActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * The item id is the list position stored when the menu was built, so adding listOffset gives
     * the playlist index; for position 3 and an offset of 0, the action targets index 3. An id of
     * -1 and any unknown group go to the superclass. Every handled group returns true, even when
     * its checks let nothing happen.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        Intent intent = null;
        final int itemId = menuItem.getItemId();
        boolean onContextItemSelected;
        if (itemId != -1) {
            final int index = itemId + this.listOffset;
            // The group id of a context menu entry tells which action it stands for.
            switch (menuItem.getGroupId()) {
                case 1: {
                    // Groups 1 to 3 map to ringtone types 1, 2 and 4, each only when the matching
                    // capability flag is set.
                    if (this.canSetRingtone) {
                        this.setAsRingtone(index, 1);
                    }
                    break;
                }
                case 2: {
                    if (this.canSetNotification) {
                        this.setAsRingtone(index, 2);
                    }
                    break;
                }
                case 3: {
                    if (this.canSetAlarm) {
                        this.setAsRingtone(index, 4);
                    }
                    break;
                }
                case 4: {
                    if (this.canShare) {
                        if (this.playlist != null) {
                            final AudioItem item = this.playlist.getItem(index);
                            if (item != null) {
                                final String description = this.describeTrack(item);
                                final String s = description.length() == 0
                                        ? this.getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, this.themeIndex))
                                        : description;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", s);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts the track-info
                            // fetch when dialog 3 is shown.
                            this.pendingTrackInfoItem = item;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            // With the cache service bound, the download is requested directly.
                            // Otherwise a DOWNLOAD intent with AUTOPLAY true starts the service,
                            // and its DOWNLOADED broadcast later makes the cache receiver start
                            // playback of this track.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.requestDownload(item.getUri(), false, true);
                            }
                            else {
                                final Intent downloadIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", item.getUri());
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
                                this.startService(downloadIntent);
                            }
                            Analytics.trackEvent("Podcast", "Play", "Podcast7208");
                        }
                    }
                    break;
                }
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                            // The same as download-and-play, but the intent path sends AUTOPLAY
                            // false, so the later DOWNLOADED broadcast starts nothing.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.requestDownload(item.getUri(), false, false);
                            }
                            else {
                                final Intent downloadIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", item.getUri());
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; unlike download and delete, there
                    // is no intent path when it is unbound.
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            this.audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                }
                case 14: {
                    // Stream and Play both go through playTrack, which also resumes from the
                    // position stored in the cache.
                    this.playTrack(index);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7208");
                    break;
                }
                case 15: {
                    this.playTrack(index);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7208");
                    break;
                }
                case 16: {
                    // Pause and stop act only when the service holds this playlist and the chosen
                    // row is its current track. The playlist is refreshed and marked active first,
                    // so the service acts on it.
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setPlaylistActive(true);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 17: {
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setPlaylistActive(true);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                }
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean rewound;
                        // Rewinding the current track seeks the service to 0 and clears the stored
                        // position. For any other track, only the stored position, which playTrack
                        // sends as SEEK_TO, is set to 0. The rows are redrawn only when one of
                        // these happened.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setPlaylistActive(true);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setCount(this.playlist.getItemUri(index), 0);
                            }
                            rewound = true;
                        }
                        else if (this.audioCacheService != null) {
                            this.audioCacheService.setCount(this.playlist.getItemUri(index), 0);
                            rewound = true;
                        }
                        else {
                            rewound = false;
                        }
                        if (rewound) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            // Deletes the cached copy directly or through a DELETE intent. The
                            // DELETED broadcast then shows a toast if the track is in this
                            // playlist.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(item.getUri());
                            }
                            else {
                                final Intent deleteIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", item.getUri());
                                this.startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(menuItem);
                }
            }
            onContextItemSelected = true;
        }
        else {
            onContextItemSelected = super.onContextItemSelected(menuItem);
        }
        return onContextItemSelected;
    }
    
    /**
     * Sets up the list and the action bar and restores saved state. It then obtains the playlist
     * in one of three ways: by asking the playlist manager to load its saved copy, by building it
     * at once from resource arrays, or, if the manager is already loading, by waiting for its
     * broadcast. The list adapter is set only once a playlist exists, in restoreListAdapter.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        Analytics.init(this);
        // themeIndex is still -1 here on a fresh instance, since the constructor sets that value.
        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getNavigationMode(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setHomeEnabled(supportActionBar, false);
            ActionBarHelper.setupNavigation(supportActionBar, this.themeIndex);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        final View backgroundFrosting = this.findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo;
        // restoringTrackInfo becomes true when a fetch was in progress or the info dialog was
        // open.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
                restoringTrackInfo = true;
            }
            else {
                restoringTrackInfo = this.showingTrackInfo;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setStatusText(this.statusText);
            }
            this.progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }
        if (!Podcast7208_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7208_track_types, R.array.Podcast7208_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                long maxAge;
                // While track info is being restored, the playlist is loaded with a maximum age of
                // 0; otherwise the maximum age is 86400000 ms, which is 24 hours. The value goes
                // to the manager as MAX_AGE_MILLISECS.
                if (this.showingTrackInfo) {
                    maxAge = 0L;
                }
                else if (restoringTrackInfo) {
                    maxAge = 0L;
                }
                else {
                    maxAge = 86400000L;
                }
                this.loadPlaylist(maxAge);
            }
            else {
                // A non-expandable playlist is built at once from the resource arrays, with repeat
                // off and the current shuffle mode, so the adapter can be set right away.
                this.playlist = new PlaylistBuilder(this).setId("Podcast7208/podcast_playlist_106535_31753_7208")
                        .addTracks(this, R.array.Podcast7208_track_files, R.array.Podcast7208_track_titles,
                                R.array.Podcast7208_track_descriptions, R.array.Podcast7208_track_types)
                        .setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(this.getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev31753.app106535.Podcast7208_Episode").build();
                this.restoreListAdapter(listView);
            }
        }
        else {
            // The flags are computed here only on a fresh start; after recreation they came from
            // the bundle. A running expansion shows the refresh spinner again.
            if (bundle == null) {
                this.refreshNeeded = (this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7208_track_types, R.array.Podcast7208_track_files));
            }
            if (Podcast7208_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        this.setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        AdHelper.setup(this);
    }
    
    /**
     * Builds the long-press menu for one row, using the group ids that onContextItemSelected
     * dispatches on and the list position as item id. Playback and cache entries appear only while
     * the cache service is bound; without it, only Share may appear. Remote downloadable items not
     * pinned in the cache get entries chosen by their cache state. Other items get entries chosen
     * by the playlist's playback state, plus Delete when pinned.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int index = this.listOffset + adapterContextMenuInfo.position;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            final AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.audioCacheService != null) {
                if (item != null && item.isDownloadable() && !item.isLocalFile() && !this.audioCacheService.isPinned(item.getUri())) {
                    boolean canDownload = false;
                    if (this.audioCacheService != null) {
                        final CacheState state = this.audioCacheService.getStateOf(item.getUri());
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing. Download and Play is also left out while the item is
                        // streaming.
                        if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING) {
                            canDownload = true;
                        }
                    }
                    if (canDownload) {
                        if (this.audioCacheService.getStateOf(item.getUri()) != CacheState.STREAMING) {
                            contextMenu.add(11, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        contextMenu.add(12, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download);
                    }
                    if (this.audioCacheService != null && this.audioCacheService.getStateOf(item.getUri()) == CacheState.DOWNLOADING) {
                        contextMenu.add(13, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    boolean canStream = false;
                    if (this.audioCacheService != null) {
                        final CacheState state2 = this.audioCacheService.getStateOf(item.getUri());
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        if (state2 != CacheState.STREAMING && state2 != CacheState.DOWNLOADING && state2 != CacheState.DOWNLOADED && state2 != CacheState.PLAYING) {
                            canStream = true;
                        }
                    }
                    if (canStream) {
                        contextMenu.add(14, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stream);
                    }
                    // isCurrent means the service holds this playlist and this row is its current
                    // track. Pause needs the service playing, stop needs it playing or paused, and
                    // rewind needs a position above 0. For a row that is not current, rewind
                    // appears when the cache holds a stored position above 0.
                    final boolean isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(index);
                    if (isCurrent && this.audioService.isPlaying()) {
                        contextMenu.add(16, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        contextMenu.add(17, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getCurrentPosition() > 0) {
                            contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (this.audioCacheService.getCount(item.getUri()) > 0) {
                        contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    final boolean isCurrent = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(index);
                    final PlaybackState playbackState = this.playlist.getPlaybackState();
                    // Here the playlist's own playback state decides: Play unless this row is
                    // current and playing, Pause while playing or preparing, and Stop unless
                    // stopped.
                    if (!isCurrent || playbackState != PlaybackState.Playing) {
                        contextMenu.add(15, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                            contextMenu.add(16, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != PlaybackState.Stopped) {
                            contextMenu.add(17, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getCurrentPosition() > 0) {
                            contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (this.audioCacheService.getCount(item.getUri()) > 0) {
                        contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                    if (item != null && this.audioCacheService.isPinned(item.getUri())) {
                        contextMenu.add(19, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (this.canShare) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Creates the dialogs opened with showDialog. Dialog 3 is the indeterminate progress shown
     * while track info loads. Dialog 2 is the track info dialog, whose inflated view is kept in
     * trackInfoView for onPrepareDialog to fill. Dialog 0 comes from DialogFactory.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            default: {
                return super.onCreateDialog(id);
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadingOnCancelListener(this));
                return progressDialog;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
                        .setOnCancelListener(new ResetFlagOnCancelListener(this)).create();
            }
            case 0: {
                return DialogFactory.createDialog(this);
            }
        }
    }
    
    /**
     * Keeps the share item only when showShareAction is set, and gives its provider the current
     * share text. The refresh item is kept only when refreshNeeded is set. Its reference is stored
     * so showRefreshProgress can swap in a spinner, and a spinner requested before the menu
     * existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(this.buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addCommonMenuItems(supportMenuInflater, menu);
        if (this.refreshNeeded) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels any running track info fetch. It then drops the references to the service, the
     * pending item and the artwork view, after clearing that view's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.artView != null) {
            this.artView.setImageDrawable(null);
            this.artView.setBackgroundDrawable(null);
            this.artView = null;
        }
    }
    
    /**
     * Opens the episode screen for the tapped row, passing the playlist index and the whole
     * playlist. CLEAR_TOP brings back an episode screen already in the task and closes the
     * activities above it, rather than stacking another one.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        final int index = position + this.listOffset;
        if (index >= 0) {
            final Intent intent = new Intent(this, Podcast7208_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            intent.putExtra("PLAYLIST", this.playlist);
            this.startActivity(intent);
        }
        super.onListItemClick(listView, view, position, id);
    }
    
    /**
     * Items handled here set the result to true. A false result passes the item on to
     * ActionBarHelper and then to the superclass; this covers the default case and the repeat
     * items when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean onOptionsItemSelected;
        switch (menuItem.getItemId()) {
            default: {
                onOptionsItemSelected = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                // Stop is always reported as handled, even with the service unbound, so it never
                // reaches the other handlers.
                onOptionsItemSelected = true;
                break;
            }
            case R.id.preferences: {
                this.startActivity(new Intent(this, PodcastPreferences.class));
                onOptionsItemSelected = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before the refresh, so restoreListAdapter can
                // return to it when the expanded playlist arrives.
                this.savePlaybackState();
                this.expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast7208");
                Analytics.trackEvent("Podcast", "Refresh", null);
                onOptionsItemSelected = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.buildShareIntent());
                onOptionsItemSelected = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                onOptionsItemSelected = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                onOptionsItemSelected = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    // The repeat menu items pass a null message, so setRepeatMode shows no toast
                    // for them.
                    this.setRepeatMode(RepeatMode.OFF, null);
                    onOptionsItemSelected = true;
                    break;
                }
                onOptionsItemSelected = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    onOptionsItemSelected = true;
                    break;
                }
                onOptionsItemSelected = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    onOptionsItemSelected = true;
                    break;
                }
                onOptionsItemSelected = false;
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null && this.audioService != null) {
                    final boolean b = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    // The episode screen opens only when the service plays this playlist and the
                    // playlist has a current track. The same test decides the item's visibility in
                    // onPrepareOptionsMenu.
                    final int trackIndex = this.playlist.getCurrentIndex();
                    if (b && trackIndex != -1) {
                        final Intent intent = new Intent(this, Podcast7208_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        intent.putExtra("PLAYLIST", this.playlist);
                        this.startActivity(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                onOptionsItemSelected = true;
                break;
            }
        }
        return onOptionsItemSelected || ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * Saves the list scroll and playback state to preferences each time the activity leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onBeforePause();
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        this.savePlaybackState();
        this.configurationChanging = false;
    }
    
    /**
     * For dialog 2, fills each track info section and hides its heading, divider and text when the
     * value is empty, so only known fields show; this happens only while showingTrackInfo is set.
     * For dialog 3, starts the background fetch that suits the pending item's kind. For dialog 0,
     * lets DialogFactory prepare the dialog.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        // An empty title still shows, as a placeholder string.
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // View.post runs the runnable later on the UI thread, after the scroll
                            // view is attached and laid out.
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            final AudioItem pendingTrackInfoItem = this.pendingTrackInfoItem;
            if (pendingTrackInfoItem != null) {
                // Live streams go to RemoteTrackInfoTask with the URI, assets are read through an
                // AssetFileDescriptor, and everything else goes to StreamTrackInfoTask. Each task
                // is kept in trackInfoTask so that onDestroy can cancel it.
                if (pendingTrackInfoItem.getTrackType().isLiveStream()) {
                    this.pendingTrackInfoItem = pendingTrackInfoItem;
                    final TrackInfoCallbackAlt trackInfoCallbackAlt = new TrackInfoCallbackAlt(this, pendingTrackInfoItem);
                    final RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(trackInfoCallbackAlt);
                    this.trackInfoTask = remoteTask;
                    remoteTask.execute(new String[] { pendingTrackInfoItem.getUri() });
                }
                else {
                    this.pendingTrackInfoItem = pendingTrackInfoItem;
                    final TrackInfoListener trackInfoListener = new TrackInfoListener(this, pendingTrackInfoItem);
                    if (pendingTrackInfoItem.isAsset()) {
                        final MetadataLoadTask metadataTask = new MetadataLoadTask(trackInfoListener);
                        this.trackInfoTask = metadataTask;
                        try {
                            final String uri = pendingTrackInfoItem.getUri();
                            final String folder = this.playlist.getFolder();
                            // The asset path is the playlist folder and the URI joined with a
                            // slash; folder "audio" and URI "ep1.mp3" give "audio/ep1.mp3". An
                            // empty or null folder leaves the URI alone. The playlist must be
                            // non-null here.
                            final String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            metadataTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
                        }
                        catch (IOException ex) {
                            // If the asset cannot be opened, the pending state is cleared and the
                            // error is reported through the handler in a later message, not during
                            // dialog preparation.
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new TrackInfoErrorRunnable(this, pendingTrackInfoItem));
                            }
                        }
                    }
                    else {
                        final StreamTrackInfoTask streamTask = new StreamTrackInfoTask(trackInfoListener);
                        this.trackInfoTask = streamTask;
                        streamTask.execute(new String[] { pendingTrackInfoItem.getUri() });
                    }
                }
            }
            else {
                // With no pending item, an unavailable message is posted to the handler and the
                // failure is recorded in analytics.
                if (this.handler != null) {
                    this.handler.post(new TrackInfoUnavailableRunnable(this));
                }
                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The current-track item is shown only when the service plays this playlist and it has a
        // current index, matching the check in onOptionsItemSelected.
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (this.playlist != null && this.audioService != null) {
                final boolean b = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                final int trackIndex = this.playlist.getCurrentIndex();
                item.setVisible(b && trackIndex != -1);
            }
            else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * For expandable playlists, a playlist the manager reports as EXPANDED is expanded again, and
     * a SAVED one is reloaded with the 24-hour maximum age. Any other status leaves the list as it
     * is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            final PlaylistStatus status = Podcast7208_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The list state is applied here, after onCreate has set the adapter, and is then cleared
        // so a later resume does not jump back.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears the flag again.
        this.configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Writes under the same keys that onCreate reads back, plus listState for
     * onRestoreInstanceState. The track info scroll offset is written only while that dialog
     * shows; otherwise onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    /**
     * Reads the player mode, binds the playback and cache services, and registers the four
     * receivers. Each receiver is created only while its field is null, and onStop unregisters it
     * and sets the field back to null, so each one is registered at most once per start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.refreshNavigation(this.getSupportActionBar(), this.themeIndex);
        this.sourceMode = PodcastPreferences.getPlayerMode(this);
        this.bindAudioService();
        // The cache service is bound with a START action and guarded by its own flag pair, in the
        // same way as the playback service.
        if (!this.audioCacheBound && !this.audioCacheBinding) {
            this.audioCacheBinding = true;
            this.bindService(new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.audioCacheReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new Podcast7208$AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null) {
                this.registerReceiver(this.audioCacheReceiver, intentFilter);
            }
        }
        if (this.audioReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");
            intentFilter2.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter2.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
            intentFilter2.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
            intentFilter2.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Podcast7208$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, intentFilter2);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_SET");
            intentFilter3.addAction("com.mivorio.dev31753.app106535.SetRingtoneService.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Podcast7208$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter3);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter4 = new IntentFilter("com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter4.addAction("com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter4.addAction("com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter4.addAction("com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter4.addAction("com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.broadcast.ERROR");
            intentFilter4.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Podcast7208$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter4);
            }
        }
        Analytics.startSession(this, "Podcast");
    }
    
    /**
     * Undoes onStart in order. It saves an expandable playlist unless the manager is already
     * saving, cancels the cache refresh task, unbinds both services and unregisters the receivers.
     * The adapter's cache is set to null before the cache service is unbound, so the rows no
     * longer hold that service.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Podcast7208_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache((CacheStore)null);
        }
        if (this.audioCacheBound || this.audioCacheBinding) {
            this.unbindService(this.cacheConnection);
            this.audioCacheBound = false;
            this.audioCacheBinding = false;
        }
        if (this.audioCacheReceiver != null) {
            this.unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // setStatusText looks the title view up again later. While the seek bar is null,
        // AudioServiceReceiver skips position updates.
        this.trackTitleView = null;
        this.seekBar = null;
        // Hiding the spinner also clears progressWhenReady, so no deferred spinner outlives the
        // stop.
        this.hideRefreshProgress();
        ActivityLifecycleHelper.onStop();
        Analytics.endSession(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
    
    /**
     * Creates the PlaylistAdapter on the first call; later calls point the existing adapter at the
     * current playlist and, when the cache service is bound, at that service. It then scrolls to
     * the position that savePlaybackState stored, defaulting to the top. onStop relies on the
     * adapter being a PlaylistAdapter.
     */
    void restoreListAdapter(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast7208));
            }
            else {
                final PlaylistAdapter listAdapter = (PlaylistAdapter)this.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(this.playlist);
                    if (this.audioCacheService != null) {
                        listAdapter.setCache(this.audioCacheService);
                    }
                }
            }
            // getPreferences(0) is this activity's own private preferences file, the same one that
            // savePlaybackState writes.
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                final int listIndex = preferences.getInt("listIndex", 0);
                final int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }
    
    /**
     * Applies the mode to the service and the playlist, and stores its name under REPEAT_MODE for
     * the repeat button's cycle. It shows the message in one reused Toast whose text is replaced;
     * a null or empty message shows nothing.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev31753.app106535.SoundBoardActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0 && message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }
    
    /**
     * Stores the text so onSaveInstanceState keeps it, then shows it in the track title view. That
     * view is looked up once and cached until onStop or playTrack clears it.
     */
    void setStatusText(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(this.statusText);
        }
    }
    
    // True when the cached file for the given track exists on disk.
    boolean isDownloaded(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Makes index current, hands the playlist to the service and sends a play intent. The intent
     * resumes from the cache's stored position for that item when that position is 0 or more. The
     * item is read from the adapter, so the adapter must be set, and nothing is sent while
     * audioService is null. When serviceBound is false, the same intent is also used to bind the
     * service.
     */
    private void playTrack(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        final AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(index);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setPlaylistActive(true);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", index);
            if (this.audioCacheService != null) {
                final int seekTo = this.audioCacheService.getCount(audioItem.getUri());
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);
                }
            }
            this.startService(intent);
            this.trackTitleView = null;
            if (!this.serviceBound) {
                this.serviceBinding = true;
                this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
    
    // Hands a newly loaded playlist to the audio service, keeping the track it is on.
    void updateServicePlaylist(final Playlist newPlaylist) {
        // Nothing changes when the service is unbound or newPlaylist is null. Callers assign
        // newPlaylist to this.playlist first, so the comparisons below set the service's playlist
        // against the new one.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                // If the service's playlist is identical to the new one, only the playback state
                // is copied. If it is not the same playlist by isSamePlaylist, the handover is
                // skipped entirely.
                if (!current.isIdenticalTo(this.playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's old index is kept when it still holds the service's current
                    // item. Otherwise that item is searched for in newPlaylist, first by identity
                    // and then by URI. For example, an old index of -1 with the current item at
                    // index 5 of newPlaylist selects 5, and an index missing from newPlaylist
                    // leaves its current index unchanged.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(current.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(this.audioService.getPlaybackState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }
    
    /**
     * Maps ringtone types 1, 2 and 4 to their display names for toasts. Any other value throws
     * IllegalArgumentException, and setAsRingtone passes only these three.
     */
    private String ringtoneTypeName(final int ringtoneType) {
        switch (ringtoneType) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
        }
    }
    
    /**
     * Asks the playlist manager to expand the resource arrays into a new playlist that keeps the
     * fixed id, repeat off and the current shuffle mode, and to save the result to the JSON file
     * afterwards. It also shows the refresh spinner. The answer arrives as PLAYLIST_EXPANDED or
     * ERROR in PlaylistManagerReceiver, and either can hide the spinner. If the builder returns no
     * playlist, a toast is shown and the current list is displayed again.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.action.EXPAND", null, this, Podcast7208_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistBuilder(this).setId("Podcast7208/podcast_playlist_106535_31753_7208")
                .setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(this.getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev31753.app106535.Podcast7208_Episode").build();
        if (newPlaylist != null) {
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", newPlaylist);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7208_track_files);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7208_track_titles);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast7208_track_descriptions);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast7208_track_types);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7208_playlist.json");
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.restoreListAdapter(this.getListView());
        }
    }
    
    /**
     * Asks the manager to read the saved JSON playlist, passing the maximum age.
     * PlaylistManagerReceiver installs the playlist on PLAYLIST_LOADED and falls back to
     * expandPlaylist on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.action.LOAD", null, this, Podcast7208_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7208_playlist.json");
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }
    
    /**
     * Sends the current playlist, which may be null, to the manager to be written to the same JSON
     * file that loadPlaylist reads.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7208.PlaylistManager.action.SAVE", null, this, Podcast7208_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7208_playlist.json");
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", this.playlist);
        this.startService(intent);
    }
    
    /**
     * True only when the service is bound and holds this activity's playlist by isSamePlaylist.
     * The receivers and the transport buttons use it to tell whether the service is playing this
     * list.
     */
    final boolean isPlaylistActive() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }
    
    // The shuffle mode is always sequential; the fallbacks below are never reached.
    final ShuffleMode getShuffleMode() {
        ShuffleMode sequential = ShuffleMode.SEQUENTIAL;
        if (sequential == null) {
            if (this.playlist != null) {
                sequential = this.playlist.getShuffleMode();
            }
            else if (this.audioService != null) {
                sequential = this.audioService.getShuffleMode();
            }
            else {
                sequential = ShuffleMode.SEQUENTIAL;
            }
        }
        return sequential;
    }
    
    /**
     * Stores the first visible row and the pixel offset of its top edge, which restoreListAdapter
     * passes to setSelectionFromTop. A first row scrolled 40 px above the list top at position 7
     * stores 7 and -40, and an empty list stores a top of 0. When a playlist exists, its playback
     * state name and current index are stored too.
     */
    private void savePlaybackState() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }
    
    /**
     * Picks the share text in order. When the service reports its playlist active, it uses the
     * now-playing text wrapped in listening_to, unless that text is empty or the no_track string,
     * followed by the current item's URI. Otherwise it uses describeTrack for this playlist's
     * current item. If that still leaves nothing, it uses listening_to with the action bar share
     * title.
     */
    private Intent buildShareIntent() {
        String s = "";
        if (this.audioService != null && this.audioService.isPlaylistActive()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                s = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null) {
                if (s.length() > 0) {
                    s = s + " ";
                }
                s = s + currentItem.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            s = this.describeTrack(this.playlist.getCurrentItem());
        }
        String s3 = s;
        if (s.length() == 0) {
            s3 = this.getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, this.themeIndex));
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s3);
        return intent;
    }
    
    /**
     * Shows the spinner in place of the refresh item. Before the options menu exists, it instead
     * sets progressWhenReady, so onCreateOptionsMenu shows the spinner later and
     * onSaveInstanceState keeps the request.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
        }
        else {
            this.progressWhenReady = true;
        }
    }
    
    /**
     * Restores the refresh item's normal view and drops any deferred spinner request.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressWhenReady = false;
    }
}
