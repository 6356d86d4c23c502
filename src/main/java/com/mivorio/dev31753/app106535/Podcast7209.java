/*
 * Runs the podcast episode list screen. It builds or loads a playlist, shows it through a
 * PlaylistAdapter, and drives playback through a bound AudioService and downloads through a bound
 * AudioCacheService. When the track types make the playlist expandable, onCreate asks
 * Podcast7209_PlaylistManager for it and the playlist arrives later by broadcast; otherwise it is
 * built at once from resource arrays. onStart binds both services and registers four receivers,
 * which call back into the package-visible fields and methods; onStop undoes all of this and saves
 * an expanded playlist. Buttons, the options menu and each row's context menu send play, pause,
 * stop, seek or download requests to the services, mostly as intents built from the service's own
 * action names.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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
import java.util.Date;

public class Podcast7209 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * -1 means not yet read. onCreate then fills it from ActionBarHelper.getNavigationMode, and
     * the value is passed to the navigation and share title helpers.
     */
    int themeColor = -1;

    /**
     * Content view of the track info dialog (id 2). It is inflated in onCreateDialog, filled in
     * onPrepareDialog, and its scroll offset is read in onSaveInstanceState.
     */
    private View trackInfoView;

    /**
     * Read again from PodcastPreferences on each onStart, so a preference changed on another
     * screen applies when the user returns.
     */
    private PlayerMode playMode = PlayerMode.STREAM;

    /**
     * List scroll state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
     * onResume. It is then cleared so later resumes keep the user's own scroll position.
     */
    private Parcelable listState;

    /**
     * Playlist shown in the list and handed to the audio service. It is null until it is built in
     * onCreate or delivered by the playlist receiver, and many handlers check for that.
     */
    Playlist playlist;
    boolean loadingTrack = false;

    /**
     * A single toast is reused for repeat mode messages, so a new message replaces the text on
     * screen instead of queuing behind the old one.
     */
    private Toast toast = null;
    /**
     * Each receiver is created and registered in onStart only while its field is null and is set
     * back to null in onStop, so each is registered at most once at a time.
     */
    private Podcast7209$AudioCacheServiceReceiver cacheReceiver;
    private Podcast7209$AudioServiceReceiver audioReceiver;
    private Podcast7209$PlaylistManagerReceiver playlistReceiver;
    private Podcast7209$SetRingtoneReceiver ringtoneReceiver;

    private boolean configChanging;
    /**
     * Posts the track info error and result tasks to the main thread, so they run after
     * onPrepareDialog has returned rather than inside it.
     */
    private final Handler handler = new Handler();

    /**
     * Flags that gate the set-sound and share actions of the context menu. Of the sound and share
     * flags, only shareEnabled starts true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * true puts a share action provider in the action bar; false removes the share item in
     * onCreateOptionsMenu.
     */
    private boolean shareMenuEnabled = false;

    /**
     * Last text shown in the track title view. It is saved and restored, so an error message from
     * the audio service survives recreation.
     */
    private String statusText;

    SeekBar seekBar;
    private ImageView backgroundImage;
    /**
     * currentTimeText and trackTitleText are found on first use by showCurrentTime and
     * showTrackTitle and kept after that.
     */
    TextView currentTimeText;
    private TextView trackTitleText;

    /**
     * Track info dialog state, kept in fields so onSaveInstanceState can store it and
     * onPrepareDialog can refill the dialog after the screen is recreated.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Running metadata lookup for the info dialog; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Track whose info is being fetched. It is saved in the instance state, so a recreated screen
     * can show the info dialog again for it.
     */
    AudioItem pendingTrack;

    /**
     * True when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * starts the spinner once it finds the item.
     */
    private boolean refreshProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set to true only when the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * The refresh item while it is in the menu; null before the menu is built and when the refresh
     * item was removed.
     */
    private MenuItem refreshItem;

    /**
     * True when the playlist comes through the playlist manager rather than being built from
     * resources. It decides whether onStop saves the playlist and whether onRestart reloads it.
     */
    private boolean playlistExpandable;

    /**
     * Background cache refresh started by startCacheRefresh; onStop cancels it and clears the
     * field.
     */
    PodcastCacheRefreshTask cacheRefreshTask;
    CacheStore cacheStore;

    /**
     * Added to each list position to get a playlist index in the click and context menu handlers.
     */
    private int listOffset;

    /**
     * serviceBinding marks a bind request that has been made and serviceBound a connected service.
     * bindAudioService checks both to avoid a second bindService call, and onStop unbinds when
     * either is set.
     */
    private boolean serviceBinding = false;
    /**
     * Bound audio service. It is null before the connection and after onDestroy, so every use
     * checks it first.
     */
    AudioService audioService;
    boolean serviceBound = false;
    private ServiceConnection audioConnection = new Podcast7209PlaylistServiceConnection(this);

    private boolean cacheServiceBinding = false;
    /**
     * Bound cache service; null when not connected, in which case downloads and deletes fall back
     * to start intents.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound = false;
    private ServiceConnection cacheConnection = new PodcastServiceConnection(this);

    private RepeatingTask blinkTask = new RepeatingTask(new PodcastBlinkTask(this));
    Runnable progressUpdater = new PodcastProgressUpdater(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        Analytics.init(this);

        // A value that is already set is kept; only the initial -1 triggers the lookup.
        if (themeColor == -1) {
            themeColor = ActionBarHelper.getNavigationMode(this);
        }

        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setHomeEnabled(bar, false);
            ActionBarHelper.setupNavigation(bar, themeColor);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        View bgFrosting = this.findViewById(R.id.background_frosting);
        if (bgFrosting != null) {
            bgFrosting.setBackgroundColor(0x7F333333);
        }

        //a track info dialog is shown or being loaded
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when, at save time, the info dialog was showing or its metadata was still being
            // fetched.
            restoringTrackInfo = pendingTrack != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Shows the saved status again, which may be an error text from the audio service.
            if (statusText != null) {
                showTrackTitle(statusText);
            }

            refreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is not already loading this playlist, the screen chooses how to get it:
        // expandable playlists are requested from the manager, the others are built here. When a
        // load is already running, its broadcast will deliver the playlist, so nothing is
        // requested again.
        if (!Podcast7209_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast7209_track_types,
                    R.array.Podcast7209_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Without an info dialog to restore, a saved playlist up to one day old is
                // accepted; with one, the request asks for a maximum age of 0 instead.
                if (!showingTrackInfo && !restoringTrackInfo) {
                    requestPlaylistLoad(86400000);  //one day
                } else {
                    requestPlaylistLoad(0);
                }
            } else {
                // A playlist that is not expandable is built at once from the four resource
                // arrays, so the list shows without waiting for any broadcast.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                builder.setId("Podcast7209/podcast_playlist_106535_31753_7209");
                builder.addTracks(this,
                        R.array.Podcast7209_track_files,
                        R.array.Podcast7209_track_titles,
                        R.array.Podcast7209_track_descriptions,
                        R.array.Podcast7209_track_types);
                builder.setTrigger(PlaylistTrigger.MANUAL);
                builder.setShuffleMode(currentShuffleMode());
                builder.setRepeatMode(RepeatMode.OFF);
                builder.setDetailActivity("com.mivorio.dev31753.app106535.Podcast7209_Episode");
                playlist = builder.build();

                updateListAdapter(listView);
            }
        } else {
            // After recreation the flags restored from the saved state are kept; only a first
            // start works them out again.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast7209_track_types,
                        R.array.Podcast7209_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Restores the spinner for an expansion that is still running. If the menu does not
            // exist yet, showRefreshProgress only records the request.
            if (Podcast7209_PlaylistManager.isExpanding(this)) {
               showRefreshProgress();
            }
        }

        // The hardware volume keys adjust music volume while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityLifecycleHelper.onCreate(this, linearLayout);

        AdHelper.setup(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.refreshNavigation(getSupportActionBar(), themeColor);

        // Read on each start, so a player mode changed in the preferences screen applies when the
        // user returns.
        playMode = PodcastPreferences.getPlayerMode(this);

        bindAudioService();

        // The cache service is bound with its START action. The binding flag stops a second
        // onStart from binding again before the first bind has completed.
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            final Intent startIntent =
                    new Intent(
                        "com.mivorio.dev31753.app106535.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (cacheReceiver == null) {
            // The filter lists every action that the receiver's onReceive compares, plus the
            // default category.
            IntentFilter cacheFilter =
                    new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast7209$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                // Registered through registerAppReceiver, which adds the not-exported flag on
                // Android 13 and later.
                registerAppReceiver(cacheReceiver, cacheFilter);
            }
        }

        if (audioReceiver == null) {
            IntentFilter audioFilter =
                    new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast7209$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerAppReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter =
                    new IntentFilter("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev31753.app106535.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast7209$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerAppReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter =
                    new IntentFilter("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast7209$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerAppReceiver(playlistReceiver, playlistFilter);
            }
        }

        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onBeforePause();

        ActivityLifecycleHelper.onPause(this);

        super.onPause();
        // The list position is saved on each pause, so updateListAdapter can return to it after a
        // new playlist arrives or the screen is recreated.
        saveListState();
        configChanging = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expanded playlist is sent to the manager to be saved, unless a save is already
        // running there.
        if (playlistExpandable && !Podcast7209_PlaylistManager.isSaving(this)) {
            savePlaylistToService();
        }

        if (cacheRefreshTask != null) {
            // Cancelled with interruption allowed and then cleared, so the next startCacheRefresh
            // starts a new task.
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // The screen also unbinds when a bind was only requested, since bindService was already
        // called for it, and resets both flags so onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            // The adapter drops its cache reference before the cache service is unbound. The cast
            // picks the CacheStore overload for the null value.
            adapter.setCache((CacheStore)null);
        }

        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The views are dropped so the lazy lookups run again. A null seekBar also makes the audio
        // receiver skip position updates.
        trackTitleText = null;
        seekBar = null;

        // Removes the spinner and clears refreshProgress, so a later menu creation does not start
        // the spinner again.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop();

        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        final AudioService svc = audioService;

        // The pending metadata lookup is cancelled with interruption, and both it and the pending
        // track are cleared.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;

        audioService = null;

        // The image and background drawables are detached before the reference to the view is
        // dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is kept both in the field and in the bundle; onRestoreInstanceState reads
        // it back and onResume applies it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // The pending track is stored only when one is set; otherwise onCreate reads null and
        // treats that as no lookup running.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows. Otherwise the key is
        // absent, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", refreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so resumes after the first one do not jump back to an old
        // position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Stores the first visible row and its pixel offset. For example, row 12 scrolled 40 px above
     * the top gives listIndex 12 and listTop -40, which setSelectionFromTop in updateListAdapter
     * restores. With a playlist, it also stores the playback state name and the current index.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        // An empty list has no child view, and then the offset stored is 0.
        final int top = (view == null) ? 0 : view.getTop();

        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlaybackState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are already there when
                // updateListAdapter reads them straight afterwards, as the refresh menu path
                // relies on.
                ed.commit();
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService svc = audioService;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expanded playlist needs work on return. The manager's stored status decides
        // between expanding again (EXPANDED) and reloading the saved file (SAVED); any other
        // status does nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            final PlaylistStatus status = Podcast7209_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000);   //one day
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog ids: 0 comes from DialogFactory, 2 is the track info box, and 3 is the
        // indeterminate progress shown while metadata loads.
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                final LayoutInflater inflater =
                        LayoutInflater.from(this);

                // Inflated on each creation of dialog 2 and kept in trackInfoView, so
                // onPrepareDialog and onSaveInstanceState can reach its child views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog boxDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new PodcastDismissListener(this))
                    .setOnCancelListener(new PodcastCancelListener(this))
                    .create();

                dialog = boxDialog;
                break;
            case 3:
                ProgressDialog getTrackInfoDialog = new ProgressDialog(this);
                dialog = getTrackInfoDialog;
                getTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
                getTrackInfoDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by PodcastMetadataCancelListener.
                getTrackInfoDialog.setOnCancelListener(new PodcastMetadataCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 is refilled from the trackInfo fields each time it is shown, and only while
        // showingTrackInfo is true. Each optional field shows its heading, divider line and text
        // only when non-empty; for example, a null or empty year hides all three year views.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView text;
                View headingView;
                View lineView;

                text = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    // A missing title shows the no-title string instead of hiding the row, so the
                    // title row is always visible.
                    if(trackInfoTitle != null &&
                            trackInfoTitle.length() > 0) {

                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }

                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null &&
                        trackInfoArtist.length() > 0) {

                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null &&
                        trackInfoAlbum.length() > 0) {

                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null &&
                        trackInfoYear.length() > 0) {

                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0) {

                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0) {

                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        // The scroll task is posted to the scroll view rather than run here, so
                        // PodcastScrollTask runs on a later pass of the UI thread, after the texts
                        // set above have been applied.
                        ScrollView scroll =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new PodcastScrollTask(this, scroll));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 starts fetching metadata for pendingTrack each time it is shown. Live
            // streams use RemoteTrackInfoTask, asset files use MetadataLoadTask on an asset file
            // descriptor, and other tracks use StreamTrackInfoTask on the URI; the running task is
            // kept in trackInfoTask so onDestroy can cancel it.
            AudioItem ai = pendingTrack;
            if (ai != null) {
                if (ai.getTrackType().isLiveStream()) {
                    this.pendingTrack = ai;
                    StreamMetadataListener listener =
                            new StreamMetadataListener(this, ai);

                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
                    trackInfoTask = task;
                    task.execute(ai.getUri());
                } else {
                    this.pendingTrack = ai;
                    PodcastMetadataCallback callback = new PodcastMetadataCallback(this, ai);

                    if (ai.isAsset()) {
                        MetadataLoadTask metaLoadTask = new MetadataLoadTask(callback);
                        trackInfoTask = metaLoadTask;
                        try {
                            String fromUri = ai.getUri();
                            // An asset in a playlist folder is opened as folder/uri; for example,
                            // folder audio and uri ep1.mp3 give audio/ep1.mp3. A null or empty
                            // folder leaves the uri as it is.
                            final String dir = playlist.getFolder();
                            if (dir != null && !"".equals(dir)) {
                                fromUri = dir + "/" + fromUri;
                            }

                            // openFd throws IOException when the asset cannot be opened as a file
                            // descriptor, for instance when it is missing.
                            AssetFileDescriptor afd = this.getAssets().openFd(fromUri);
                            metaLoadTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure both references are cleared, and PodcastTrackInfoTask is
                            // posted with the item instead of being run inside onPrepareDialog.
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new PodcastTrackInfoTask(this, ai));
                            }
                        }
                    } else {
                        final StreamTrackInfoTask task = new StreamTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(ai.getUri());
                    }
                }
            } else {
                // With no pending track, an error task is posted and an analytics event records
                // that the item was null.
                if (handler != null) {
                    handler.post(new PodcastTrackInfoErrorTask(this));
                }

                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The provider keeps its own share history in the named file and offers the intent
                // built from the current track.
                ShareActionProvider provider =
                        (ShareActionProvider)shareItem.getActionProvider();

                provider.setShareHistoryFileName("share_history.xml");

                Intent shareIntent = buildShareIntent();
                provider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(inflater, menu);

        // The refresh item is kept only when needRefreshAction is set. If a spinner was requested
        // before the menu existed, it starts now that refreshItem is known.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        result = super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean avail = false;

        // Go to current track is visible only when the service holds this same playlist and the
        // playlist has a current index; for example, a current index of -1 hides it.
        final MenuItem gotoTrackItem = menu.findItem(R.id.goto_current_track);
        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                avail = playlist.isSamePlaylist(audioService.getPlaylist());
                final int currentIndex = playlist.getCurrentIndex();
                avail = avail && currentIndex != -1;
            }
            gotoTrackItem.setVisible(avail);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                // The list position is saved first, so the list returns to the same row when the
                // expanded playlist is rebound by updateListAdapter.
                saveListState();
                expandPlaylist();

                Analytics.trackEvent("Podcast", "Refresh", "Podcast7209");

                Analytics.trackEvent("Podcast", "Refresh", null);

                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    // Stop is sent as a start intent that uses the service's own stop action and
                    // class, rather than as a direct call on the bound service.
                    final Intent stopIntent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    // Repeat choices update the service, the playlist and the stored preference
                    // without a toast, since the text is null; with no playlist, the item stays
                    // unhandled.
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.preferences:
                final Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.goto_current_track:
                // The checks from onPrepareOptionsMenu are repeated, because the service or the
                // index may have changed since the menu was prepared; each failed check shows the
                // no-current-track toast.
                if (playlist != null && audioService != null) {
                    boolean avail = playlist.isSamePlaylist(audioService.getPlaylist());
                    final int currentIndex = playlist.getCurrentIndex();
                    avail = avail && currentIndex != -1;
                    if (avail) {

                        Intent artistIntent =
                                new Intent(this, Podcast7209_Episode.class);
                        // CLEAR_TOP reuses an episode screen already in the task and closes the
                        // screens above it, instead of stacking another copy.
                        artistIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        artistIntent.putExtra("TRACK_INDEX", currentIndex);
                        artistIntent.putExtra("PLAYLIST", playlist);
                        startActivity(artistIntent);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
        }

        // Unhandled items go first to ActionBarHelper's shared items and then to the base class.
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Opens the episode screen for the clicked track.
     * @param l the ListView where the click happened
     * @param v the view that was clicked within the ListView
     * @param position the position of the view in the list
     * @param id the row id of the item that was clicked
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row position plus listOffset gives the playlist index; a negative result opens
        // nothing, but the base class still gets the click.
        final int trackIndex = listOffset + position;
        if (trackIndex >= 0) {

            Intent artistIntent =
                    new Intent(this, Podcast7209_Episode.class);
            artistIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            artistIntent.putExtra("TRACK_INDEX", trackIndex);
            artistIntent.putExtra("PLAYLIST", playlist);
            startActivity(artistIntent);

        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * The user has pressed a button somewhere.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                // Play hands the playlist to the service first, then asks it to play the
                // playlist's current index, or 0 when there is no playlist. Without a bound
                // service, nothing happens.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    final Intent playIntent =
                            new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", playlist != null
                            ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                    startService(playIntent);

                    Analytics.trackEvent("Podcast", "Play", "Podcast7209");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent pauseIntent =
                            new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent stopIntent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service while it plays this playlist. Otherwise only
                // the local current index moves and the rows are redrawn, with a toast when there
                // is no playlist at all.
                if (isPlaylistActive()) {
                    final Intent prevIntent =
                            new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);

                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    final Intent nextIntent =
                            new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);

                } else if (playlist != null) {
                    playlist.moveToNext(TrackAdvance.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (currentShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode mode = ShuffleMode.SHUFFLE;
                } else {
                    ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, based on the stored
                // REPEAT_MODE preference and not on the playlist's mode, and shows the new mode in
                // a toast. A stored name that is not a RepeatMode constant makes valueOf throw.
                final RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev31753.app106535.SoundBoardActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Builds the context menu for a long-pressed track.
     * @param menu the context menu
     * @param v the view item that was long clicked to trigger context menu
     * @param menuInfo the menu info
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Each item added below uses its action as the group id and info.position as the item id;
        // onContextItemSelected reads them back to find both the action and the row.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo)menuInfo;

        //choose title based on selected item
        final int selectedIndex = listOffset + info.position;
        // With no playlist, or an index outside the playlist, the menu keeps only the header set
        // by the base class and gets no items.
        if (playlist != null && playlist.isValidIndex(selectedIndex)) {
            AudioItem ai = playlist.getItem(selectedIndex);
            if (ai != null) {
                menu.setHeaderTitle(ai.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }


            // With no bound cache service, only the share item can be added.
            if (cacheService != null) {
                // First branch: downloadable remote tracks that are not pinned in the cache get
                // download, stream and transport items chosen by cache state. Second branch:
                // local, non-downloadable or pinned tracks get play, pause and stop chosen by
                // playback state, plus delete when pinned.
                if (ai != null && ai.isDownloadable() && !ai.isLocalFile() && !cacheService.isPinned(ai.getUri())) {

                    //download and play and/or download
                    final String fromUri = ai.getUri();
                    boolean showDownload = false;
                    if (cacheService != null) {
                        final CacheState cacheState = cacheService.getStateOf(fromUri);
                        // Download is offered unless the track is queued, downloading, downloaded
                        // or playing. For example, a STREAMING track still offers download but not
                        // download-and-play.
                        showDownload = (cacheState != CacheState.QUEUED &&
                            cacheState != CacheState.DOWNLOADING &&
                            cacheState != CacheState.DOWNLOADED &&
                            cacheState != CacheState.PLAYING);
                    }

                    if (showDownload) {
                        if (cacheService.getStateOf(ai.getUri()) != CacheState.STREAMING) {

                            menu.add(AUDIO_CONTEXT_DOWN_AND_PLAY_GROUP_ID,
                                    info.position, 0,
                                    R.string.audio_context_menu_download_and_play);

                        }

                        //download option...
                        menu.add(AUDIO_CONTEXT_DOWNLOAD_GROUP_ID,
                                info.position, 0,
                                R.string.audio_context_menu_download);
                    }

                    //is download happening?
                    final String fromUri3 = ai.getUri();
                    boolean downloading = false;
                    if (cacheService != null) {
                        final CacheState cacheState = cacheService.getStateOf(fromUri3);
                        downloading = cacheState == CacheState.DOWNLOADING;
                    }
                    if (downloading) {
                        //cancel download option
                        menu.add(AUDIO_CONTEXT_CANCEL_DOWNLOAD_GROUP_ID,
                                info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    //can this item be streamed?
                    final String fromUri2 = ai.getUri();
                    boolean showStream = false;
                    if (cacheService != null) {
                        final CacheState cacheState = cacheService.getStateOf(fromUri2);
                        // Stream is offered unless the track is already streaming, downloading,
                        // downloaded or playing; a QUEUED track still offers stream.
                        showStream = (cacheState != CacheState.STREAMING &&
                            cacheState != CacheState.DOWNLOADING &&
                            cacheState != CacheState.DOWNLOADED &&
                            cacheState != CacheState.PLAYING);
                    }

                    if (showStream) {
                        menu.add(AUDIO_CONTEXT_STREAM_GROUP_ID,
                            info.position, 0,
                            R.string.audio_context_menu_stream);
                    }

                    //is the current song selected?
                    final boolean currentSelection =
                            (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                                playlist.isCurrentIndex(selectedIndex);

                    if (currentSelection && audioService.isPlaying()) {
                        menu.add(AUDIO_CONTEXT_PAUSE_GROUP_ID,
                              info.position, 0,
                              R.string.audio_context_menu_pause);
                    }

                    if (currentSelection && (audioService.isPlaying() ||
                            audioService.isPaused())) {
                        menu.add(AUDIO_CONTEXT_STOP_GROUP_ID,
                              info.position, 0,
                              R.string.audio_context_menu_stop);

                        // Rewind is offered for the current track once the service position is
                        // past 0, and for other rows when the cache holds a count above 0 for the
                        // URI. playTrack uses that count as the seek position, and rewind resets
                        // it.
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(AUDIO_CONTEXT_REWIND_GROUP_ID,
                                    info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getCount(ai.getUri()) > 0) {
                        menu.add(AUDIO_CONTEXT_REWIND_GROUP_ID,
                                info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }

                } else {
                    //is the current song selected?
                    final boolean currentSelection =
                            (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
                                playlist.isCurrentIndex(selectedIndex);

                    PlaybackState state = playlist.getPlaybackState();
                    // Play is hidden only while this row is the current one and playing.
                    if (!currentSelection || state != PlaybackState.Playing) {
                        menu.add(AUDIO_CONTEXT_PLAY_GROUP_ID,
                                info.position, 0,
                                R.string.audio_context_menu_play);
                    }

                    if (currentSelection) {
                        //show pause if playing or buffering
                        if (state == PlaybackState.Playing ||
                                state == PlaybackState.Preparing) {
                            menu.add(AUDIO_CONTEXT_PAUSE_GROUP_ID,
                                  info.position, 0,
                                  R.string.audio_context_menu_pause);
                        }

                        //the item is playing if it's playing, paused, or buffering
                        if (state != PlaybackState.Stopped) {
                            menu.add(AUDIO_CONTEXT_STOP_GROUP_ID,
                                  info.position, 0,
                                  R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(AUDIO_CONTEXT_REWIND_GROUP_ID,
                                    info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (cacheService.getCount(ai.getUri()) > 0) {
                        menu.add(AUDIO_CONTEXT_REWIND_GROUP_ID,
                                info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for files pinned in the cache.
                    if (ai != null && cacheService.isPinned(ai.getUri())) {
                        menu.add(AUDIO_CONTEXT_DELETE_GROUP_ID,
                                info.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(AUDIO_CONTEXT_SHARE_GROUP_ID,
                        info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        // The item id is the list row stored when the menu was built; -1 goes to the base class.
        final int position = item.getItemId();
        if (position != -1) {
            final int selectedIndex = position + listOffset;
            switch (item.getGroupId()) {
                case Podcast7209.AUDIO_CONTEXT_DELETE_GROUP_ID:
                    if (playlist != null) {
                        final AudioItem ai = playlist.getItem(selectedIndex);
                        if (ai != null) {
                            // With a bound cache service the delete is a direct call. Otherwise
                            // the same request goes to the cache service as a start intent with
                            // the URI extra, which also starts the service.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(ai.getUri());
                            } else {
                                final Intent deleteIntent =
                                        new Intent(
                                            "com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", ai.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_SHARE_GROUP_ID:
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            final AudioItem ai = playlist.getItem(selectedIndex);
                            if (ai != null) {
                                // The shared text is the track label built by buildTrackLabel, and
                                // the fallback uses the share title helper with the theme color.
                                String shareText = buildTrackLabel(ai);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getShareTitle(this, themeColor));
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);

                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_PAUSE_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        boolean avail = playlist.isSamePlaylist(audioService.getPlaylist());
                        avail = avail && playlist.isCurrentIndex(selectedIndex);
                        // Pause, stop and rewind act only when the row is current in the service's
                        // playlist. Before the command is sent, the service refreshes the playlist
                        // and marks it active.
                        if (avail) {
                            audioService.refreshPlaylist();
                            audioService.setPlaylistActive(true);
                            final Intent pauseIntent =
                                    new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_STOP_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        boolean avail = playlist.isSamePlaylist(audioService.getPlaylist());
                        avail = avail && playlist.isCurrentIndex(selectedIndex);
                        if (avail) {
                            audioService.refreshPlaylist();
                            audioService.setPlaylistActive(true);
                            final Intent stopIntent =
                                new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_REWIND_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean avail = playlist.isSamePlaylist(audioService.getPlaylist());
                        avail = avail && playlist.isCurrentIndex(selectedIndex);
                        if (avail) {
                            audioService.refreshPlaylist();
                            audioService.setPlaylistActive(true);
                            // Rewinding the current track seeks the service to 0 and clears the
                            // stored count. For other rows only the count is cleared, so their
                            // next playTrack starts from 0.
                            audioService.seekTo(0);
                            changed = true;
                            if (cacheService != null) {
                                cacheService.setCount(playlist.getItemUri(selectedIndex), 0);
                            }
                        } else {
                            if (cacheService != null) {
                                cacheService.setCount(playlist.getItemUri(selectedIndex), 0);
                                changed = true;
                            }
                        }

                        // Rows are redrawn only when something was reset, so the rewind shows in
                        // the list.
                        if (changed) {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_STREAM_GROUP_ID:
                    // Stream and play take the same path; playTrack makes the row current and
                    // starts the service with any stored position.
                    playTrack(selectedIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7209");
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_PLAY_GROUP_ID:
                    playTrack(selectedIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7209");
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_DOWNLOAD_GROUP_ID:
                    if (playlist != null) {
                        final AudioItem ai = playlist.getItem(selectedIndex);
                        // Live streams and tracks that cannot be downloaded are skipped silently.
                        if (ai != null && ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                // The third argument matches the AUTOPLAY extra of the intent
                                // path: false here, true for download-and-play. With autoplay, the
                                // cache receiver starts playback once the DOWNLOADED broadcast
                                // arrives.
                                cacheService.requestDownload(ai.getUri(), false, false);
                            } else {
                                final Intent downloadIntent =
                                        new Intent(
                                            "com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", ai.getUri());
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_DOWN_AND_PLAY_GROUP_ID:
                    if (playlist != null) {
                        final AudioItem ai = playlist.getItem(selectedIndex);
                        if (ai != null && ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.requestDownload(ai.getUri(), false, true);
                            } else {
                                final Intent downloadIntent =
                                        new Intent(
                                            "com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", ai.getUri());
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            Analytics.trackEvent("Podcast", "Play", "Podcast7209");
                        }
                    }
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_CANCEL_DOWNLOAD_GROUP_ID:
                    if (playlist != null && cacheService != null) {
                        final AudioItem ai = playlist.getItem(selectedIndex);
                        if (ai != null) {
                            cacheService.cancelDownload(ai.getUri());
                        }
                    }
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_SHOW_TRACK_INFO_GROUP_ID:
                    if (playlist != null) {
                        final AudioItem ai = playlist.getItem(selectedIndex);
                        if (ai != null) {
                            ai.getTrackType().isLiveStream();
                            // The track is stored, and dialog 3 is shown; its onPrepareDialog
                            // starts the lookup.
                            pendingTrack = ai;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_SET_RINGTONE_GROUP_ID:
                    // Each sound action runs only when its flag is on, and is still marked handled
                    // when the flag is off.
                    if (ringtoneEnabled) {
                        setRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_SET_NOTIFICATION_SOUND_GROUP_ID:
                    if (notificationEnabled) {
                        setRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case Podcast7209.AUDIO_CONTEXT_SET_ALARM_SOUND_GROUP_ID:
                    if (alarmEnabled) {
                        setRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * On Android 13 and later the receivers are registered as not exported, so other apps cannot
     * send broadcasts to them; earlier versions use the overload without that flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * True when a service is bound and its playlist is the same playlist as this screen's, as
     * isSamePlaylist judges.
     */
    final boolean isPlaylistActive() {
        return audioService != null &&
                playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Checks that the file at the cache service's path for the URI exists on disk. It returns
     * false when no cache service is bound or the URI is null or empty.
     */
    boolean isFileCached(String fromUri) {
        return cacheService != null && fromUri != null && fromUri.length() > 0 &&
                new File(cacheService.getPath(fromUri)).exists();
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid, that the track is not a live stream and, for ringtones, that the device has a phone
     * radio. Each failed check shows its own toast; otherwise SetRingtoneService gets the item,
     * the folder and the type.
     */
    private void setRingtone(final int itemPosition, final int ringtoneType) {
        final boolean externalStorageAvailable =
            Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

        if (externalStorageAvailable) {
            if (playlist != null) {
                AudioItem selectedItem = playlist.isValidIndex(itemPosition)
                    ? playlist.getItem(itemPosition) : null;
                if (selectedItem != null) {
                    if (selectedItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        typeLabel(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        final TelephonyManager telMgr =
                                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

                        // A device that reports PHONE_TYPE_NONE counts as not mobile. A missing
                        // TelephonyManager counts as mobile, so the ringtone check passes.
                        final boolean onMobile =
                                telMgr == null ||
                                telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

                        if (!onMobile && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {

                            final Intent serviceIntent =
                                    new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            serviceIntent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            serviceIntent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(serviceIntent);
                        }
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, typeLabel(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to labels. Any other type throws
     * IllegalArgumentException, so callers pass only these three.
     */
    private String typeLabel(final int type) {
        String label = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Asks the playlist manager to expand a template playlist that has the same id, modes and
     * detail screen as the one built in onCreate but no tracks added. The manager uses the four
     * resource arrays and saves the result to the playlist file, and the result comes back as a
     * PLAYLIST_EXPANDED or ERROR broadcast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.action.EXPAND",
            null, this, Podcast7209_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        builder.setId("Podcast7209/podcast_playlist_106535_31753_7209");
        builder.setTrigger(PlaylistTrigger.MANUAL);
        builder.setShuffleMode(currentShuffleMode());
        builder.setRepeatMode(RepeatMode.OFF);
        builder.setDetailActivity("com.mivorio.dev31753.app106535.Podcast7209_Episode");
        Playlist playlist = builder.build();

        if (playlist != null) {
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7209_track_files);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7209_track_titles);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast7209_track_descriptions);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast7209_track_types);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7209_playlist.json");
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The spinner stays until the playlist receiver hides it on EXPANDED or on an
            // expansion error.
            showRefreshProgress();
        } else {
            // If no template could be built, a toast is shown and the list is redrawn with the
            // current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Asks the manager to load the saved playlist file if it is not older than the given age in
     * milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(final long expireAfterMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.action.LOAD",
            null, this, Podcast7209_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7209_playlist.json");
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS", expireAfterMilliseconds);
        startService(intent);
    }

    /**
     * Sends the current playlist to the manager to be written to the same file that load and
     * expand use.
     */
    final void savePlaylistToService() {
        Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7209.PlaylistManager.action.SAVE",
                null, this, Podcast7209_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7209_playlist.json");
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Makes the index current in the playlist. Then, when the adapter has an item there and the
     * service is bound, it hands the playlist to the service and starts playback with any stored
     * position; for example, a cached count of 30000 adds SEEK_TO 30000.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setPlaylistActive(true);
            final Intent playIntent =
                    new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", index);
            if (cacheService != null) {
                int seekTo = cacheService.getCount(item.getUri());
                // A negative count adds no seek extra, so the service uses its own start position.
                if (seekTo >= 0) {
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);
                }
            }
            startService(playIntent);

            // The title view is dropped, so the next showTrackTitle looks it up again.
            trackTitleText = null;

            // The screen binds with the play intent itself when the service is not bound yet.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Binding uses the START action with the same player type as the play intents. The cache
     * receiver calls this after it starts playback, so the screen gets a service reference.
     */
    final void bindAudioService() {
        //bind to the audio service unless already bound or binding
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            final Intent startIntent =
                    new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Stores a new refresh task in cacheRefreshTask and runs it; onStop cancels whatever task the
     * field holds.
     */
    void startCacheRefresh() {
        this.cacheRefreshTask = new PodcastCacheRefreshTask(this);
        if (cacheRefreshTask != null) {
            cacheRefreshTask.execute();
        }
    }

    /**
     * The first call creates the PlaylistAdapter with the current playlist and cache service.
     * Later calls put the new playlist into the existing adapter and set the cache only when one
     * is bound. Both paths then restore the scroll position saved by saveListState.
     */
    void updateListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                        this, playlist, cacheService, R.layout.podcast_list_row_podcast7209));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (cacheService != null) {
                        adapter.setCache(cacheService);
                    }
                }
            }

            final SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                int value = sp.getInt("listIndex", 0);
                int value2 = sp.getInt("listTop", 0);
                // setSelectionFromTop puts row listIndex at listTop pixels from the top; with
                // nothing saved, both default to 0, which is the top of the list.
                getListView().setSelectionFromTop(value, value2);
            }
        }
    }

    /**
     * Reconciles aPlaylist with the service's playlist. When the service holds a playlist that is
     * not identical to the screen's field and not the same playlist as aPlaylist, it returns
     * without touching the service. Otherwise it makes the service's playing item current in
     * aPlaylist, copies the playback state, and gives aPlaylist to the service. It does nothing
     * without a bound service or with a null aPlaylist.
     */
    void syncPlaylist(Playlist aPlaylist) {
        //sync playlist with service...
        if (audioService != null &&
                aPlaylist != null) {

            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.prepareComparison();
                if (!svcPlaylist.isIdenticalTo(playlist)) {
                    //leave the service alone if the new playlist isn't related to its playlist
                    if (!svcPlaylist.isSamePlaylist(aPlaylist)) {
                        return;
                    }

                    // The service's index is used only when its item matches the item that is
                    // actually playing. Otherwise the playing item is looked up in aPlaylist,
                    // first with indexOf and then by URI; for example, an episode that moved from
                    // index 3 to 4 in a refreshed feed is found at 4.
                    int currentIndex = svcPlaylist.getCurrentIndex();
                    if (currentIndex == -1 ||
                            !AudioItem.isSameItem(
                                svcPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {

                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            currentIndex = aPlaylist.indexOf(currentTrack);
                            if (currentIndex == -1) {
                                //try searching song by URI if we couldn't find
                                //updated playlist index by ID
                                currentIndex = aPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // When nothing was found (-1), aPlaylist keeps its own current index.
                    if (aPlaylist.isValidIndex(currentIndex)) {
                        aPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // The playback state is copied whenever the service has a playlist, including when
                // the two are identical.
                aPlaylist.setPlaybackState(audioService.getPlaybackState());
            }

            // Reached when the service has no playlist or holds a related one; the service then
            // holds aPlaylist.
            audioService.setPlaylist(aPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE, the
     * key the repeat box reads to cycle. The mode text is shown in the reused toast only when it
     * is non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String modeText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences prefs =
            getSharedPreferences("com.mivorio.dev31753.app106535.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (modeText != null && modeText.length() > 0 && modeText != null &&
                modeText.length() > 0) {

            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(modeText);
                toast.show();
            }
        }
    }

    /**
     * Shuffle mode given to playlists built in onCreate and expandPlaylist, and set on playlists
     * delivered by the playlist receiver.
     */
    final ShuffleMode currentShuffleMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Looks the time label up on first use and keeps it; when the layout has no such view, nothing
     * is shown.
     */
    void showCurrentTime(String timeText) {
        if (currentTimeText == null) {
            currentTimeText =
                (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(timeText);
        }
    }

    /**
     * The text is stored in statusText even when no title view exists, so it is saved and shown
     * again after recreation.
     */
    void showTrackTitle(String title) {
        statusText = title;

        if (trackTitleText == null) {
            trackTitleText =
                (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleText != null) {
            trackTitleText.setText(title);
        }
    }

    /**
     * Builds title (album, artist, date) followed by the URI from the parts that are non-empty,
     * and wraps the result in the listening_to string. For example, title T, artist A, no album
     * and a date give T (A, formatted date) uri. Without a title, only the URI is used; a null
     * item gives the wrapper around an empty label.
     */
    private String buildTrackLabel(AudioItem item) {
        String stateInfo = "";

        if (item != null) {
            stateInfo = item.getTitle();

            if (stateInfo != null && stateInfo.length() > 0) {
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getDate();

                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasReleased = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasReleased) {
                    stateInfo += " (";

                    if (hasAlbum) {
                        stateInfo += album;

                        if (hasArtist) {
                            stateInfo += ", " + artist;
                        }

                        if (hasReleased) {
                            // The date text is parsed and formatted as an abbreviated date for the
                            // device's locale.
                            Date dt = DateParser.parse(year);

                            stateInfo += ", " +
                                DateUtils.formatDateTime(
                                    this, dt.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE |
                                    DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (hasArtist) {
                            stateInfo += artist;

                            if (hasReleased) {
                                Date dt = DateParser.parse(year);

                                stateInfo += ", " +
                                    DateUtils.formatDateTime(
                                        this, dt.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_ABBREV_ALL);
                            }
                        } else {
                            if (hasReleased) {
                                Date dt = DateParser.parse(year);

                                stateInfo +=
                                    DateUtils.formatDateTime(
                                        this, dt.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE |
                                        DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    }

                    stateInfo += ")";
                }

                // A space separates the label from the URI that follows.
                if (stateInfo.length() > 0) {
                    stateInfo += " ";
                }

                stateInfo += item.getUri();
            } else {
                final String title = item.getUri();

                if(title != null && title.length() > 0) {
                    stateInfo = item.getUri();
                } else {
                    stateInfo = "";
                }
            }
        }

        stateInfo = getString(R.string.listening_to, stateInfo);

        return stateInfo;
    }


    /**
     * Removes the spinner view from the refresh item, if any, and clears the pending request.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshProgress = false;
    }

    /**
     * Shows the spinner now when the refresh item exists. Otherwise it sets refreshProgress, so
     * onCreateOptionsMenu starts the spinner once it finds the item.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgress = false;
        } else {
            refreshProgress = true;
        }
    }

    private Intent buildShareIntent() {
        String listeningTo = "";
        // While the service marks its playlist active, the share text is its now-playing text plus
        // the current URI. Otherwise it is the label of this playlist's current item, and when
        // neither gives text, a generic line with the share title.
        if (audioService != null && audioService.isPlaylistActive()) {
            String name = audioService.getNowPlayingText();
            if (name != null && name.length() > 0 &&
                    !name.equals(getString(R.string.no_track))) {

                listeningTo = getString(R.string.listening_to, name);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                listeningTo = buildTrackLabel(playlist.getCurrentItem());
            }
        }

        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, themeColor));
        }

        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", listeningTo);
        return shareIntent;
    }

    /**
     * Context menu group ids. onContextItemSelected switches on the group while the item id
     * carries the list row, so every id here must stay distinct.
     */
    final static int AUDIO_CONTEXT_DOWN_AND_PLAY_GROUP_ID = 11;
    final static int AUDIO_CONTEXT_DOWNLOAD_GROUP_ID = 12;
    final static int AUDIO_CONTEXT_CANCEL_DOWNLOAD_GROUP_ID = 13;
    final static int AUDIO_CONTEXT_STREAM_GROUP_ID = 14;
    final static int AUDIO_CONTEXT_PLAY_GROUP_ID = 15;
    final static int AUDIO_CONTEXT_STOP_GROUP_ID = 17;
    final static int AUDIO_CONTEXT_PAUSE_GROUP_ID = 16;
    final static int AUDIO_CONTEXT_REWIND_GROUP_ID = 18;
    final static int AUDIO_CONTEXT_DELETE_GROUP_ID = 19;
    final static int AUDIO_CONTEXT_SHOW_TRACK_INFO_GROUP_ID = 6;
    final static int AUDIO_CONTEXT_SET_RINGTONE_GROUP_ID = 1;
    final static int AUDIO_CONTEXT_SET_NOTIFICATION_SOUND_GROUP_ID = 2;
    final static int AUDIO_CONTEXT_SET_ALARM_SOUND_GROUP_ID = 3;
    final static int AUDIO_CONTEXT_SHARE_GROUP_ID = 4;
}
