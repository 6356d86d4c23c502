/*
 * Lists the podcast's episodes and lets the user play, stream, download, share, rewind or set them
 * as ringtones, keeping the list in step with an audio playback service, an audio cache service
 * and a playlist manager service. onStart binds the two audio services and registers four
 * broadcast receivers, and onStop saves the playlist, unbinds and unregisters them, so the
 * package-level fields those receivers read and write (playlist, audioService, seekBar) are state
 * shared between this activity and them. The playlist is built straight from resource arrays or,
 * when expandable, loaded or expanded asynchronously by the playlist manager, whose broadcasts
 * replace it and rebind the list adapter. Playback commands go out as intents to the audio
 * service, mostly after handing it this playlist through setPlaylist and refreshPlaylist.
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

public class Podcast7211
        extends SherlockListActivity
        implements View.OnClickListener {

  /**
   * Started by startCacheTask when the cache service reports this podcast's cache file as loaded;
   * onStop cancels it and drops the reference.
   */
  PlaylistCacheTask cacheTask;

  /**
   * Content view of the track info dialog, inflated in onCreateDialog and filled in
   * onPrepareDialog; null until that dialog has been created.
   */
  private View trackInfoView;

  /**
   * Scroll offset of the track info dialog, written to the saved state only while the dialog shows
   * and restored with a default of 0.
   */
  int trackInfoScrollY;

  /**
   * Track metadata for the info dialog; for this and the fields below, a null or empty value hides
   * the matching heading, divider line and text, and all of them are carried across recreation in
   * the saved state.
   */
  String trackInfoTitle;

  String trackInfoAlbum;

  String trackInfoArtist;

  String trackInfoYear;

  String trackInfoShoutcast;

  String trackInfoDescription;

  /**
   * Track whose info is requested; set before the pick dialog is shown, saved so a recreated
   * activity knows a lookup was pending, and cleared when an asset lookup fails or the activity is
   * destroyed.
   */
  AudioItem trackInfoItem;

  /**
   * Running lookup for trackInfoItem, whichever of the three task kinds onPrepareDialog chose;
   * onDestroy cancels it.
   */
  TrackInfoTask trackInfoTask;

  /**
   * True when the playlist manager builds this playlist by expansion instead of it being built
   * directly from resources; decides whether onRestart reloads or re-expands and whether onStop
   * saves.
   */
  private boolean playlistExpandable;

  private boolean retainingConfig;

  /**
   * Connection used for every bind and unbind of the audio service, so unbindService in onStop
   * matches bindService in startAudioBinding and playTrack.
   */
  private ServiceConnection audioConnection = new AudioServiceConnection2(this);

  /**
   * Connection for the cache service binding made in onStart and released in onStop.
   */
  private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);

  private RepeatingTask progressCallbackHolder = new RepeatingTask(new ProgressCallback2(this));
  boolean pulseHidden;

  Runnable refreshRunnable = new RefreshRunnable(this);

  /**
   * -1 marks "not yet resolved"; onCreate replaces it with the navigation mode from
   * ActionBarHelper, which then drives navigation setup and the default share title.
   */
  int themeColor = -1;

  /**
   * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
   */
  private static final int DIALOG_LOADING = 0;

  private static final int DIALOG_TRACK_INFO = 2;

  private static final int DIALOG_PICK_TRACK_INFO = 3;

  /**
   * List scroll state from the restored bundle, applied once in onResume and then cleared so a
   * later resume does not jump back to it.
   */
  private Parcelable listState;

  /**
   * Refresh action of the options menu; null before the menu exists or when the menu drops it, in
   * which case progress requests are remembered in startProgressWhenReady.
   */
  private MenuItem refreshItem;

  /**
   * Set when refresh progress was requested while refreshItem was null; onCreateOptionsMenu shows
   * the progress once the item exists, and the flag survives recreation.
   */
  private boolean startProgressWhenReady;

  /**
   * Whether the options menu keeps its refresh action; set whenever the playlist is expandable.
   */
  private boolean needRefreshAction;

  /**
   * Whether the track info dialog is showing; it decides the scroll saving and whether
   * onPrepareDialog fills the dialog.
   */
  boolean showingTrackInfo;

  /**
   * Keys of the instance state bundle written in onSaveInstanceState and read back in onCreate.
   */
  private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";

  private static final String STATE_SCROLL_Y = "TrackInfoScrollY";

  private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";

  private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";

  private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";

  private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";

  private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";

  private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

  private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

  private static final String STATE_START_PROGRESS_ACTION = "StartProgressWhenActionReady";

  private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

  private static final String STATE_REFRESH_ACTION_FLAG = "NeedRefreshAction";

  private static final String STATE_STATUS_TEXT = "StatusText";

  /**
   * Added to list positions to get playlist indices in the context menu, its selections and list
   * clicks; with an offset of 2, row 3 would act on track 5.
   */
  private int rowOffset;

  /**
   * Current playlist, replaced by the playlist manager receiver on load or expansion; null until
   * built or loaded, and most actions report error_no_playlist or do nothing while it is null.
   */
  Playlist playlist;

  CacheStore playlistListener;

  /**
   * Starts as STREAM and is re-read from the podcast preferences on every onStart.
   */
  private PlayerMode playerMode;

  {
    playerMode = PlayerMode.STREAM;
  }

  /**
   * Read by the audio receiver on position broadcasts, which skip the update while this is null;
   * onStop nulls it.
   */
  SeekBar seekBar;

  /**
   * Looked up lazily by setTimeText on first use.
   */
  TextView timeView;

  /** Caches the UI view used to display the title of the current track. */
  private TextView titleView;

  private ImageView artView;

  /**
   * The text to be displayed by {@link #titleView}; kept across configuration changes.
   */
  private String statusText;

  /**
   * Bound playback service; onDestroy nulls it, and most commands here test it for null and skip
   * sending anything to the service.
   */
  AudioService audioService;

  private Podcast7211$AudioServiceReceiver audioReceiver;

  /**
   * With cacheBindPending, guards the cache binding: onStart binds only while both are false, and
   * onStop unbinds when either is set and then clears both.
   */
  boolean cacheServiceBound;

  private boolean cacheBindPending;

  /**
   * Bound cache service; when null, download and delete requests are sent as service intents
   * instead and the context menu offers only sharing.
   */
  AudioCacheService cacheService;

  private Podcast7211$AudioCacheServiceReceiver cacheReceiver;

  private Podcast7211$SetRingtoneReceiver ringtoneReceiver;

  private Podcast7211$PlaylistManagerReceiver playlistReceiver;

  /**
   * Keys in this activity's private preferences; saveListPosition writes all four and
   * bindListAdapter reads the first two back to restore the list scroll.
   */
  private static final String PREF_LIST_INDEX = "listIndex";

  private static final String PREF_LIST_OFFSET = "listTop";

  private static final String PREF_PLAYER_STATE = "playerState";

  private static final String PREF_CURRENT_TRACK = "currentTrack";

  /**
   * One toast reused by setRepeatMode, so quick repeated announcements replace its text instead of
   * queueing several toasts.
   */
  private Toast toast = null;

  /**
   * With bindPending, guards the audio binding the same way: a bind is attempted only while both
   * are false, and onStop unbinds when either is set.
   */
  boolean serviceBound = false;

  private boolean bindPending = false;

  /**
   * The ringtone, notification and alarm selections act only when their flag is set, and the share
   * entry is added and handled only while shareMenuEnabled is set.
   */
  private boolean ringtoneMenuEnabled = false;

  private boolean notificationMenuEnabled = false;

  private boolean alarmMenuEnabled = false;

  private boolean shareMenuEnabled = true;

  /**
   * Chooses between a share action provider in the options menu and removing the share item
   * altogether.
   */
  private boolean shareActionEnabled = false;

  boolean playlistLoaded = false;

  /**
   * Context menu group ids; onContextItemSelected dispatches on the group, while each entry's item
   * id carries the list row position.
   */
  private static final int MENU_GROUP_SET_RINGTONE = 1;

  private static final int MENU_GROUP_SET_NOTIFICATION = 2;

  private static final int MENU_GROUP_SET_ALARM = 3;

  private static final int MENU_GROUP_SHARE = 4;

  private static final int MENU_GROUP_TRACK_INFO = 6;

  private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;

  private static final int MENU_GROUP_DOWNLOAD_ONLY = 12;

  private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;

  private static final int MENU_GROUP_STREAM = 14;

  private static final int MENU_GROUP_PLAY = 15;

  private static final int MENU_GROUP_PAUSE = 16;

  private static final int MENU_GROUP_STOP = 17;

  private static final int MENU_GROUP_REWIND = 18;

  private static final int MENU_GROUP_DELETE_DOWNLOAD = 19;

  /**
   * Posts track info error runnables so they run on a later pass of the main loop instead of
   * inside dialog preparation.
   */
  private final Handler handler = new Handler();

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ActivityLifecycleHelper
   */
  @Override
  public void onBackPressed() {
    // The helper runs before super, since the default back handling finishes the activity.
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * This handler serves the "Play", "Pause", "Stop", "Prev" and "Next" buttons and the shuffle
   * and repeat indicators.
   * 
   * @param view The clicked view.
   */
  @Override
  public void onClick(View view) {
    // Null views are ignored; ids not listed here fall through with no effect.
    if (view != null) {
      int viewId = view.getId();
      if (viewId == R.id.play) {
        if (audioService != null) {
          // The service gets this playlist first so that the track index in the intent refers to
          // it.
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          final Intent intent =
              new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // With no playlist the index falls back to 0.
          final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
          startService(intent);
          Analytics.trackEvent("Podcast", "Play", "Podcast7211");
        }
      } else if (viewId == R.id.pause) {
        if (audioService != null) {
          final Intent intent =
              new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (viewId == R.id.stop) {
        if (audioService != null) {
          final Intent intent =
              new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } else if (viewId == R.id.prev) {
        // If the service is playing this playlist, the service moves the track; otherwise only the
        // local selection moves and the list is redrawn to show it.
        if (isPlayingCurrentPlaylist()) {
          final Intent intent =
              new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.moveToPrevious();
            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (viewId == R.id.next) {
        if (isPlayingCurrentPlaylist()) {
          final Intent intent =
              new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.moveToNext(TrackAdvance.MANUAL);
            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (viewId == R.id.indicator_shuffle_box) {
        if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
          ShuffleMode mode = ShuffleMode.SHUFFLE;
        } else {
          ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        }
      } else if (viewId == R.id.indicator_repeat_box) {
        // The stored mode, written by setRepeatMode as an enum name, advances one step per tap:
        // OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, ALL_TRACKS back to OFF, with a toast naming
        // the new mode.
        RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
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
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;
    int id = item.getItemId();
    // Menu items with no id are left to the superclass.
    if (id != -1) {
      // Entries were added with the raw list position as item id, so the offset is added here to
      // get the playlist index.
      id += rowOffset;
      int groupId = item.getGroupId();
      switch (groupId) {
        case MENU_GROUP_SET_RINGTONE:
          // A disabled entry still counts as handled, so it is never passed to the superclass.
          if (ringtoneMenuEnabled) {
            setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
          }
          handled = true;
          break;
        case MENU_GROUP_SET_NOTIFICATION:
          if (notificationMenuEnabled) {
            setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
          }
          handled = true;
          break;
        case MENU_GROUP_SET_ALARM:
          if (alarmMenuEnabled) {
            setAsRingtone(id, RingtoneManager.TYPE_ALARM);
          }
          handled = true;
          break;
        case MENU_GROUP_SHARE:
          if (shareMenuEnabled) {
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem item2 = playlist.getItem(id);
              if (item2 != null) {
                String sharedText = describeTrack(item2);
                // A track that yields no description is shared with the generic "listening to"
                // text built from the share title.
                if (sharedText.length() == 0) {
                  sharedText =
                      getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, themeColor));
                }
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          handled = true;
          break;
        case MENU_GROUP_TRACK_INFO:
          if (playlist != null) {
            final AudioItem item2 = playlist.getItem(id);
            if (item2 != null) {
              item2.getTrackType().isLiveStream();
              trackInfoItem = item2;
              showDialog(DIALOG_PICK_TRACK_INFO);
            }
          }
          handled = true;
          break;
        // Live streams and non-downloadable tracks are skipped; the bound cache service is asked
        // directly, otherwise a DOWNLOAD intent with AUTOPLAY true lets the cache receiver start
        // playback once the file arrives.
        case MENU_GROUP_DOWNLOAD_AND_PLAY:
          // Download and play.
          if (playlist != null) {
            final AudioItem item2 = playlist.getItem(id);
            if ((item2 != null) && item2.isDownloadable()
                && !item2.getTrackType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.requestDownload(item2.getUri(), false, true);
              } else {
                final Intent intent =
                    new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this,
                        AudioCacheService.class);
                intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", item2.getUri());
                intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
                startService(intent);
              }
              Analytics.trackEvent("Podcast", "Play", "Podcast7211");
            }
          }
          handled = true;
          break;
        // Same request as above but without autoplay, so the file is only stored.
        case MENU_GROUP_DOWNLOAD_ONLY:
          // Download only
          if (playlist != null) {
            AudioItem item2 = playlist.getItem(id);
            if ((item2 != null) && item2.isDownloadable()
                && !item2.getTrackType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.requestDownload(item2.getUri(), false, false);
              } else {
                final Intent intent =
                    new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this,
                        AudioCacheService.class);
                intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", item2.getUri());
                intent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          handled = true;
          break;
        case MENU_GROUP_CANCEL_DOWNLOAD:
          if (playlist != null) {
            if (cacheService != null) {
              AudioItem item2 = playlist.getItem(id);
              if (item2 != null) {
                cacheService.cancelDownload(item2.getUri());
              }
            }
          }
          handled = true;
          break;
        // Streaming and playing both go through playTrack, which resumes from the cache service's
        // stored count when there is one.
        case MENU_GROUP_STREAM:
          playTrack(id);
          handled = true;
          Analytics.trackEvent("Podcast", "Play", "Podcast7211");
          break;
        case MENU_GROUP_PLAY:
          playTrack(id);
          handled = true;
          Analytics.trackEvent("Podcast", "Play", "Podcast7211");
          break;
        case MENU_GROUP_PAUSE:
          if (audioService != null) {
            // Pause applies only when this row is the current track of the playlist the service is
            // playing; other rows are ignored.
            boolean itsMyPlaylist =
                (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean itsMyTrack =
                itsMyPlaylist && playlist.isCurrentIndex(id);
            if (itsMyTrack) {
              audioService.refreshPlaylist();
              audioService.setPlaylistActive(true);
              final Intent intent =
                  new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
          handled = true;
          break;
        case MENU_GROUP_STOP:
          if (audioService != null) {
            boolean itsMyPlaylist =
                (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
            boolean itsMyTrack =
                itsMyPlaylist && playlist.isCurrentIndex(id);
            if (itsMyTrack) {
              audioService.refreshPlaylist();
              audioService.setPlaylistActive(true);
              final Intent intent =
                  new Intent(audioService.getStopAction(), null, this, audioService.getClass());
              startService(intent);
            }
          }
          handled = true;
          break;
        // For the current track the service seeks to 0 and the stored count is reset; for another
        // track only the stored count is reset, which needs the cache service, and the list is
        // redrawn only when something was reset.
        case MENU_GROUP_REWIND:
          if (audioService != null) {
            if (playlist != null) {
              boolean rewound = false;
              boolean itsMyPlaylist =
                  playlist.isSamePlaylist(audioService.getPlaylist());
              boolean itsMyTrack =
                  itsMyPlaylist && playlist.isCurrentIndex(id);
              if (itsMyTrack) {
                audioService.refreshPlaylist();
                audioService.setPlaylistActive(true);
                audioService.seekTo(0);
                if (cacheService != null) {
                  cacheService.setCount(playlist.getItemUri(id), 0);
                }
                rewound = true;
              } else {
                if (cacheService != null) {
                  cacheService.setCount(playlist.getItemUri(id), 0);
                  rewound = true;
                }
              }

              if (rewound) {
                final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                  adapter.notifyDataSetChanged();
                }
              }
            }
          }
          handled = true;
          break;
        case MENU_GROUP_DELETE_DOWNLOAD:
          if (playlist != null) {
            AudioItem item2 = playlist.getItem(id);
            if (item2 != null) {
              if (cacheService != null) {
                cacheService.deleteCachedFile(item2.getUri());
              } else {
                final Intent intent =
                    new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this,
                        AudioCacheService.class);
                intent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", item2.getUri());
                startService(intent);
              }
            }
          }
          handled = true;
          break;
      }
    }

    // Only unrecognised groups or items without an id reach the superclass.
    if (!handled) {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);

    setContentView(R.layout.audio_list);

    Analytics.init(this);

    // Only the first onCreate of this instance resolves the theme value, since it stays unchanged
    // once set.
    if (themeColor == -1) {
      themeColor = ActionBarHelper.getNavigationMode(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setHomeEnabled(actionBar, false);
      ActionBarHelper.setupNavigation(actionBar, themeColor);
    }

    final ListView listView = this.getListView();
    registerForContextMenu(listView);

    final View backgroundFrosting = findViewById(R.id.background_frosting);
    if (backgroundFrosting != null) {
      backgroundFrosting.setBackgroundColor(0x7f333333); // translucent dark grey
    }

    // Set when a pending track info lookup was restored, so the playlist load below asks for 0
    // instead of the 24-hour value.
    boolean needToRetrievePlaylist = false;
    if (savedState != null) {
      // We appear to be restoring a saved state.
      showingTrackInfo = savedState.getBoolean(STATE_SHOWING_TRACK_INFO);
      trackInfoItem = savedState.getParcelable(STATE_GETTING_TRACK_INFO);
      if (trackInfoItem != null) {
        needToRetrievePlaylist = true;
      }
      trackInfoTitle = savedState.getString(STATE_TRACK_INFO_TITLE);
      trackInfoAlbum = savedState.getString(STATE_TRACK_INFO_ALBUM);
      trackInfoArtist = savedState.getString(STATE_TRACK_INFO_ARTIST);
      trackInfoYear = savedState.getString(STATE_TRACK_INFO_YEAR);
      trackInfoShoutcast = savedState.getString(STATE_TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedState.getString(STATE_TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedState.getInt(STATE_SCROLL_Y, 0);
      statusText = savedState.getString(STATE_STATUS_TEXT);
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = savedState.getBoolean(STATE_START_PROGRESS_ACTION);
      needRefreshAction = savedState.getBoolean(STATE_REFRESH_ACTION_FLAG);
      playlistExpandable = savedState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
    }

    // While the manager is still busy, no new load is requested; the pending result arrives
    // through the playlist receiver.
    if (Podcast7211_PlaylistManager.isLoading(this)) {
      if (savedState == null) {
        // A fresh start has no saved flag, so expandability is worked out from the track type and
        // file arrays.
        playlistExpandable = Playlist.isExpandable(this,
                R.array.Podcast7211_track_types, R.array.Podcast7211_track_files);
        if (playlistExpandable) {
          needRefreshAction = true;
        }
      }
      // Progress shows now or, if the menu is not built yet, once onCreateOptionsMenu runs.
      if (Podcast7211_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    } else {
      playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7211_track_types,
              R.array.Podcast7211_track_files);
      if (playlistExpandable) {
        // Expandable playlist: ask the playlist manager to load the saved copy.
        needRefreshAction = true;
        // 86400000 ms is 24 hours; 0 is passed when the track info dialog or a pending lookup is
        // being restored.
        long minAgeMillis = (!showingTrackInfo && !needToRetrievePlaylist)
                ? 86400000L : 0L;
        loadPlaylist(minAgeMillis);
      } else {
        // No expandability, so create the basic playlist from the resources.
        playlist =
                new PlaylistBuilder(this)
                .setId("Podcast7211/podcast_playlist_106535_31753_7211")
                        .addTracks(this, R.array.Podcast7211_track_files,
                                  R.array.Podcast7211_track_titles,
                                  R.array.Podcast7211_track_descriptions,
                                  R.array.Podcast7211_track_types)
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev31753.app106535.Podcast7211_Episode")
                        .build();
        // The non-expandable playlist is bound right away; an expandable one gets its adapter
        // later, when the playlist receiver handles the manager's broadcast.
        bindListAdapter(listView);
      }
    }

    // Hardware volume keys adjust the music stream while this screen is in front.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    ActivityLifecycleHelper.onCreate(this, contentLayout);

    AdHelper.setup(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // Only AdapterView rows register here, so menuInfo is an AdapterContextMenuInfo; the offset
    // turns its row position into a playlist index.
    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int offsetPosition = info.position + rowOffset;
    if ((playlist != null) && playlist.isValidIndex(offsetPosition)) {
      AudioItem item = playlist.getItem(offsetPosition);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // Without a bound cache service no download or playback entries are added; only sharing
      // remains.
      if (cacheService != null) {
        // This branch handles remote downloadable tracks that are not pinned in the cache; local,
        // pinned or non-downloadable tracks take the else branch.
        if ((item != null) && item.isDownloadable()
            && !item.isLocalFile()
            && !cacheService.isPinned(item.getUri())) {
          // offer download and play if file isn't already downloading
          CacheState cacheState;
          // Downloading is offered unless the cache state is QUEUED, DOWNLOADING, DOWNLOADED or
          // PLAYING.
          boolean downloadAllowed =
              (cacheService != null)
              && ((cacheState = cacheService.getStateOf(item.getUri())) != CacheState.QUEUED)
              && (cacheState != CacheState.DOWNLOADING) && (cacheState != CacheState.DOWNLOADED)
              && (cacheState != CacheState.PLAYING);
          if (downloadAllowed) {
            // Download-and-play is withheld while the track is streaming, but download-only
            // remains.
            if (cacheService.getStateOf(item.getUri()) != CacheState.STREAMING) {
              menu.add(MENU_GROUP_DOWNLOAD_AND_PLAY, info.position, 0,
                  R.string.audio_context_menu_download_and_play);
            }

            // offer download only
            menu.add(MENU_GROUP_DOWNLOAD_ONLY, info.position, 0,
                R.string.audio_context_menu_download);
          }

          // if it's downloading, offer to cancel
          boolean isBeingDownloaded =
              (cacheService != null)
              && (cacheService.getStateOf(item.getUri()) == CacheState.DOWNLOADING);
          if (isBeingDownloaded) {
            menu.add(MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0,
                R.string.audio_context_menu_cancel_download);
          }

          CacheState streamState;
          // Streaming is offered unless the state is STREAMING, DOWNLOADING, DOWNLOADED or
          // PLAYING.
          boolean streamingAllowed =
              (cacheService != null)
              && ((streamState = cacheService.getStateOf(item.getUri())) != CacheState.STREAMING)
              && (streamState != CacheState.DOWNLOADING) && (streamState != CacheState.DOWNLOADED)
              && (streamState != CacheState.PLAYING);
          if (streamingAllowed) {
            menu.add(MENU_GROUP_STREAM, info.position, 0,
                R.string.audio_context_menu_stream);
          }

          // True only when the service holds this playlist and this row is its current index.
          boolean playingThisFile =
              ((audioService != null)
              &&
              playlist.isSamePlaylist(audioService.getPlaylist()))
              && playlist.isCurrentIndex(offsetPosition);

          if (playingThisFile) {
            if (audioService.isPlaying()) {
              menu.add(MENU_GROUP_PAUSE, info.position, 0,
                  R.string.audio_context_menu_pause);
            }
          }

          // Stop needs the current track playing or paused; rewind needs a position past 0.
          if (playingThisFile && (audioService.isPlaying() || audioService.isPaused())) {
            menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
            if ((audioService != null) && (audioService.getCurrentPosition() > 0)) {
              menu.add(MENU_GROUP_REWIND, info.position, 0,
                  R.string.audio_context_menu_rewind);
            }
          } else if (cacheService.getCount(item.getUri()) > 0) {
            // For other tracks, rewind is offered when the cache service holds a count above 0,
            // the same count playTrack sends as the start position.
            menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
          }
        } else {
          boolean playingThisFile =
              ((audioService != null)
              &&
              playlist.isSamePlaylist(audioService.getPlaylist()))
              && playlist.isCurrentIndex(offsetPosition);

          PlaybackState playbackState = playlist.getPlaybackState();
          // Play is offered unless this row is the current track and the playlist state is
          // Playing.
          if (!playingThisFile || (playbackState != PlaybackState.Playing)) {
            menu.add(MENU_GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
          }
          if (playingThisFile) {
            // Pause covers Preparing too, and stop is offered for any state but Stopped.
            if ((playbackState == PlaybackState.Playing)
                || (playbackState == PlaybackState.Preparing)) {
              menu.add(MENU_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
            }
            if (playbackState != PlaybackState.Stopped) {
              menu.add(MENU_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
            }
            if ((audioService != null) && (audioService.getCurrentPosition() > 0)) {
              menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
            }
          } else if (cacheService.getCount(item.getUri()) > 0) {
            menu.add(MENU_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
          }

          // offer deletion of a cached file
          if (item != null) {
            // Only pinned files are offered for deletion.
            if (cacheService.isPinned(item.getUri())) {
              menu.add(MENU_GROUP_DELETE_DOWNLOAD, info.position, 0,
                  R.string.audio_context_menu_delete);
            }
          }
        }
      }
      // Share is added for any valid row, whether or not the cache service is bound.
      if (shareMenuEnabled) {
        menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_PICK_TRACK_INFO:
        // Indeterminate progress shown while a track info task runs; onPrepareDialog starts that
        // task.
        final ProgressDialog pickInfoDialog = new ProgressDialog(this);
        dialog = pickInfoDialog;
        pickInfoDialog.setMessage((getString(R.string.getting_track_info)));
        pickInfoDialog.setIndeterminate(true);
        pickInfoDialog.setOnCancelListener(new ProgressCancelListener(this));
        break;
      case DIALOG_LOADING:
        dialog = DialogFactory.createDialog(this);
        break;
      case DIALOG_TRACK_INFO:
        final LayoutInflater factory = LayoutInflater.from(this);
        // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
        // fields and scroll view.
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        final AlertDialog infoDialog =
            new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
            .setOnCancelListener(new TrackInfoCancelListener(this))
            .create();
        dialog = infoDialog;
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
    // With the action provider the share intent is built when the menu is created, so it shows the
    // state at that moment.
    if (shareActionEnabled) {
      final MenuItem action = menu.findItem(R.id.share);
      if (action != null) {
        ShareActionProvider shareActionProvider = (ShareActionProvider) action.getActionProvider();
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        shareActionProvider.setShareIntent(buildShareIntent());
      }
    } else {
      menu.removeItem(R.id.share);
    }
    ActionBarHelper.addCommonMenuItems(menuInflater, menu);
    // Keeping the refresh item makes it available to showRefreshProgress; a deferred progress
    // request is honoured here.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onDestroy() {
    // Cancelling with true allows the running lookup to be interrupted; the art view's drawables
    // are released before the view reference is dropped.
    ActivityLifecycleHelper.onDestroy(this);
    super.onDestroy();
    final AudioService service = audioService;
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
    audioService = null;
    if (artView != null) {
      artView.setImageDrawable(null);
      artView.setBackgroundDrawable(null);
      artView = null;
    }
  }

  /**
   * Handles the selection of an item from the list by opening the episode screen for the
   * corresponding track of the playlist.
   * 
   * @param l This must be the {@code ListView} used by this {@code Activity}.
   * @param v The view associated with the current list item.
   * @param position The position of the selected item.
   * @param id The ID of the selected item in the underlying data set.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    {
      // The episode screen receives the playlist itself plus the offset index; CLEAR_TOP reuses an
      // existing episode screen instead of stacking another.
      int trackIndex = position + rowOffset;
      if (trackIndex >= 0) {
        final Intent intent = new Intent(this, Podcast7211_Episode.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        intent.putExtra("PLAYLIST", playlist);
        this.startActivity(intent);
      }
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Starts as handled; cases that don't handle the item set it false so ActionBarHelper and then
    // the superclass get their turn.
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.preferences:
        final Intent intent = new Intent(this, PodcastPreferences.class);
        startActivity(intent);
        break;
      case R.id.stop:
        if (audioService
            != null) {
          final Intent stopIntent =
              new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(stopIntent);
        }
        break;
      case R.id.refresh:
        saveListPosition();
        expandPlaylist();
        Analytics.trackEvent("Podcast", "Refresh", "Podcast7211");
        Analytics.trackEvent("Podcast", "Refresh", null);
        break;
      case R.id.share:
        startActivity(buildShareIntent());
        break;
      case R.id.shuffle_mode_on: {
        ShuffleMode mode = ShuffleMode.SHUFFLE;
        handled = false;
        break;
      }
      case R.id.shuffle_mode_off: {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;
        handled = false;
        break;
      }
      case R.id.repeat_mode_off:
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
        } else {
          handled = false;
        }
        break;
      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
        } else {
          handled = false;
        }
        break;
      case R.id.goto_current_track:
        if ((playlist != null) && (audioService != null)) {
          boolean itsMyPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
          int trackIndex = playlist.getCurrentIndex();
          // The break inside skips the toast, so the toast appears only when there is no current
          // track of this playlist in the service.
          if (itsMyPlaylist && (trackIndex != -1)) {
            final Intent episodeIntent = new Intent(this, Podcast7211_Episode.class);
            episodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            episodeIntent.putExtra("TRACK_INDEX", trackIndex);
            episodeIntent.putExtra("PLAYLIST", playlist);
            this.startActivity(episodeIntent);
            break;
          }
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        break;
      default:
        handled = false;
        break;
    }
    return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onPause() {
    ActivityLifecycleHelper.onBeforePause();
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
    // The list position is saved on every pause so bindListAdapter can restore it later.
    saveListPosition();
    retainingConfig = false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      // Fields are filled only while the dialog is meant to be showing and its view exists.
      if (showingTrackInfo && (trackInfoView != null)) {
        TextView titleText =
            (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          // An empty title still gets a placeholder, unlike the other fields, which are hidden.
          if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
            titleText.setText(getString(R.string.track_has_no_title));
          } else {
            titleText.setText(trackInfoTitle);
          }
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText =
            (TextView) trackInfoView.findViewById(R.id.artist_text);
        // Each optional field below follows the same rule: null or empty hides heading, line and
        // text; otherwise the text is set and all three are made visible.
        if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText =
            (TextView) trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText =
            (TextView) trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }

        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText =
            (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }

        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText =
            (TextView) trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView =
                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Scrolling is posted so it runs after the dialog lays out its new text.
              scrollView.post(new ScrollToEndRunnable(this, scrollView));
            }
          }
        }
      }
    } else if (id == DIALOG_PICK_TRACK_INFO) {
      // Picks a lookup by track kind: live streams use RemoteTrackInfoTask, assets a
      // MetadataLoadTask on the asset file, and anything else a StreamTrackInfoTask on the URI.
      final AudioItem item = trackInfoItem;
      if (item != null) {
        if (item.getTrackType().isLiveStream()) {
          trackInfoItem = item;
          TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
          RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
          trackInfoTask = remoteTask;
          remoteTask.execute(item.getUri());
        } else {
          trackInfoItem = item;
          TrackInfoResultHandler callback =
              new TrackInfoResultHandler(this, item);
          if (item.isAsset()) {
            MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
            trackInfoTask = metadataTask;
            try {
              String fileName = item.getUri();
              String folder = playlist.getFolder();
              // With folder "audio" and URI "ep1.mp3" the asset opened is "audio/ep1.mp3"; a null
              // or empty folder opens "ep1.mp3".
              String fullName = (folder == null || "".equals(folder))
                  ? fileName : folder + "/" + fileName;
              metadataTask.execute(getAssets().openFd(fullName));
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new TrackInfoErrorRunnable2(this,
                    item));
              }
            }
          } else {
            StreamTrackInfoTask streamTask = new StreamTrackInfoTask(callback);
            trackInfoTask = streamTask;
            streamTask.execute(item.getUri());
          }
        }
      } else {
        // Without a track the dialog cannot proceed; the error is posted and recorded in
        // analytics.
        if (handler != null) {
          handler.post(new NullItemRunnable(this));
        }
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
      }
    } else if (id == DIALOG_LOADING) {
      DialogFactory.prepareDialog(dialog);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    final MenuItem goToMenuItem = menu.findItem(R.id.goto_current_track);
    if (goToMenuItem != null) {
      // The entry is visible only when the service holds this playlist and the playlist has a
      // current index other than -1.
      boolean itsMyPlaylist =
          (playlist != null) && (audioService != null)
          && playlist.isSamePlaylist(audioService.getPlaylist());
      int trackIndex =
          (playlist != null)
          ? playlist.getCurrentIndex() : -1;
      boolean itsMyTrack = itsMyPlaylist && (trackIndex != -1);
      goToMenuItem.setVisible(itsMyTrack);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    // Only expandable playlists are refreshed on restart: an EXPANDED status re-expands, a SAVED
    // status reloads with the 24-hour value, and other statuses leave it alone.
    if (playlistExpandable) {
      ActivityLifecycleHelper.onRestart();
      PlaylistStatus status = Podcast7211_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        long minAgeMillis = 86400000L;
        loadPlaylist(minAgeMillis);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Kept until onResume, where it is applied to the list.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityLifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The list view's own scroll state goes into the bundle alongside the position
    // saveListPosition stores in preferences.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    if (trackInfoItem != null) {
      outState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
    }
    outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
    // The dialog's scroll offset is taken only while it shows and its scroll view exists;
    // otherwise no scroll key is written.
    if ((showingTrackInfo) && (trackInfoView != null)) {
      final View scrollView =
          trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(STATE_SCROLL_Y, trackInfoScrollY);
      }
    }
    outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
    outState.putBoolean(STATE_START_PROGRESS_ACTION, startProgressWhenReady);
    outState.putBoolean(STATE_REFRESH_ACTION_FLAG, needRefreshAction);
    outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
    outState.putString(STATE_STATUS_TEXT, statusText);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);
    ActionBarHelper.refreshNavigation(getSupportActionBar(), themeColor);
    // Player mode may change in preferences while the activity is stopped, so it is re-read on
    // each start.
    playerMode = PodcastPreferences.getPlayerMode(this);
    startAudioBinding();
    // The START intent with BIND_AUTO_CREATE creates the cache service if needed; the pending flag
    // stops a second bind before the connection reports back.
    if (!cacheServiceBound && !cacheBindPending) {
      cacheBindPending = true;
      final Intent intent =
          new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START", null, this,
              AudioCacheService.class);
      bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);

    }

    // Each receiver is created and registered only when its field is null; onStop unregisters and
    // nulls all four, so each start registers them again once.
    if (cacheReceiver == null) {
      final IntentFilter intentFilter =
          new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
      intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
      intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new Podcast7211$AudioCacheServiceReceiver(this);
      if (cacheReceiver != null) {
        registerReceiver(cacheReceiver, intentFilter);
      }
    }

    if (audioReceiver == null) {
      final IntentFilter intentFilter =
          new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Podcast7211$AudioServiceReceiver(this);
      if (audioReceiver != null) {
        registerReceiver(audioReceiver, intentFilter);
      }
    }

    if (ringtoneReceiver == null) {
      final IntentFilter intentFilter =
          new IntentFilter("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.mivorio.dev31753.app106535.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Podcast7211$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, intentFilter);
      }
    }

    if (playlistReceiver == null) {
      final IntentFilter intentFilter =
          new IntentFilter("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Podcast7211$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, intentFilter);
      }
    }
    Analytics.startSession(this, "Podcast");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onStop() {
    super.onStop();
    // Expandable playlists are saved on stop unless the manager is already saving.
    if (playlistExpandable) {
      if (!Podcast7211_PlaylistManager.isSaving(this)) {
        savePlaylist();
      }
    }
    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }
    // Unbinding happens when a bind is complete or still pending, since bindService was called in
    // both cases.
    if (serviceBound || bindPending) {
      unbindService(audioConnection);
      serviceBound = false;
      bindPending = false;
    }
    // The adapter stops using the cache service before that service is unbound.
    PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
    if (listAdapter != null) {
      listAdapter.setCache((CacheStore)null);
    }
    if (cacheServiceBound || cacheBindPending) {
      unbindService(cacheConnection);
      cacheServiceBound = false;
      cacheBindPending = false;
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
    // Views are dropped so the next start looks them up again, and receivers finding them null
    // skip updates.
    titleView = null;
    seekBar = null;
    // Progress is hidden and the deferred request cleared, since the refresh item belongs to this
    // run of the menu.
    hideRefreshProgress();
    ActivityLifecycleHelper.onStop();
    Analytics.endSession(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onUserLeaveHint() {
    final AudioService service = audioService;
  }

  /**
   * Builds share text for one track: "Ep 1" with album "A" and artist "B" gives "Ep 1 (A, B) "
   * followed by the URI; with no title only the URI is used; the result is wrapped in the
   * listening_to string.
   */
  private String describeTrack(AudioItem item) {
    String sharedText = "";
    if (item != null) {
      String title = item.getTitle();
      if ((title == null) || (title.length() <= 0)) {
        String fileUri = item.getUri();
        if ((fileUri != null) && (fileUri.length() > 0)) {
          sharedText = item.getUri();
        }
      } else {
        final String album = item.getAlbum();
        final String artist = item.getArtist();
        final String year = item.getDate();
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);

        if (hasAlbum || hasArtist || hasYear) {
          title += " (";
          if (hasAlbum) {
            title += album;
            if (hasArtist) {
              title += ", ";
              title += artist;
            }
            if (hasYear) {
              title += ", ";
              // The year field is parsed as a date and shown abbreviated, rather than inserted as
              // raw text.
              title += DateUtils.formatDateTime(this, DateParser.parse(year)
                  .getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          } else if (hasArtist) {
            title += artist;
            if (hasYear) {
              title += ", ";
              title += DateUtils.formatDateTime(this, DateParser.parse(year)
                  .getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          } else if (hasYear) {
            title += DateUtils.formatDateTime(this, DateParser.parse(year)
                .getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
          }
          title += ")";
        }

        // The space separates a non-empty title from the URI appended next.
        if (title.length() > 0) {
          sharedText = title + " ";
        } else {
          sharedText = title;
        }
        sharedText += item.getUri();
      }
    }
    return getString(R.string.listening_to, sharedText);
  }

  /**
   * Prefers what the service is playing when its playlist is active: now-playing text (unless it
   * is the "no track" text) plus the current URI; otherwise describes this playlist's current
   * track.
   */
  private Intent buildShareIntent() {
    String sharedText = "";
    if ((audioService != null) && audioService.isPlaylistActive()) {
      String nowPlayingText = audioService.getNowPlayingText();
      if ((nowPlayingText != null) && (nowPlayingText.length() > 0) &&
          !nowPlayingText.equals(getString(R.string.no_track))) {
        sharedText += getString(R.string.listening_to, nowPlayingText);
      }
      AudioItem currentTrack = audioService.getCurrentItem();
      if (currentTrack != null) {
        if (sharedText.length() > 0) {
          sharedText += " ";
        }
        sharedText += currentTrack.getUri();
      }
    } else if (playlist != null) {
      if (playlist.getCurrentIndex() != -1) {
        AudioItem currentTrack = playlist.getCurrentItem();
        sharedText += describeTrack(currentTrack);
      }
    }
    // With nothing to describe, the generic share title is used, so the text is never empty.
    if (sharedText.length() == 0) {
      sharedText = getString(R.string.listening_to, ActionBarHelper.getShareTitle(this, themeColor));
    }

    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
    return intent;
  }

  /**
   * Without a refresh item yet, the request is remembered and onCreateOptionsMenu shows it later.
   */
  private void showRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    } else {
      startProgressWhenReady = true;
    }
  }

  /**
   * Clears both the visible spinner and any deferred request.
   */
  final void hideRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    startProgressWhenReady = false;
  }

  /**
   * Plays the track at the specified position of the list. Starts the {@link AudioService}
   * and binds to it if not bound yet.
   * 
   * @param trackNum the {@code int} that indicates the track to be played.
   */
  private void playTrack(int trackNum) {
    if (playlist != null) {
      playlist.setCurrentIndex(trackNum);
    }
    // Adapter positions and playlist indices are taken as equal here, so trackNum must be a valid
    // adapter position.
    final AudioItem track = (AudioItem) getListAdapter()
        .getItem(trackNum);
    if ((track != null) && (audioService != null)) {
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      audioService.setPlaylistActive(true);
      final Intent intent =
          new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackNum);
      // The cache service's stored count for the URI is sent as the start position when it is 0 or
      // more.
      if (cacheService != null) {
        int startingPosition = cacheService.getCount(track.getUri());
        if (startingPosition >= 0) {
          intent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", startingPosition);
        }
      }

      startService(intent);
      // Dropping the title view makes the next setTrackTitle look it up again.
      titleView = null;
      // The play intent doubles as the bind intent when no binding exists yet.
      if (!serviceBound) {
        bindPending = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  /**
   * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE for the
   * repeat indicator, and shows the announcement only when it is non-empty.
   */
  private void setRepeatMode(RepeatMode mode, final String announcement) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    final SharedPreferences storage = getSharedPreferences(
        "com.mivorio.dev31753.app106535.SoundBoardActivity", Context.MODE_PRIVATE);
    if (storage != null) {
      final SharedPreferences.Editor editor = storage.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if ((announcement != null) && (announcement.length() > 0)) {
      if ((announcement != null) && (announcement.length() > 0)) {
        if (toast == null) {
          toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
          toast.setText(announcement);
          toast.show();
        }
      }
    }
  }

  /**
   * Asks the manager to load the saved JSON copy; its answer arrives as PLAYLIST_LOADED, or
   * PLAYLIST_NOT_LOADED, which triggers expansion.
   */
  private void loadPlaylist(long minAgeMillis) {
    final Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.action.LOAD", null,
        this, Podcast7211_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7211_playlist.json");
    intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS", minAgeMillis);
    startService(intent);
  }

  private void saveListPosition() {
    {
      // Stores the first visible row and its top offset in pixels, which is negative when that row
      // is partly scrolled off, so bindListAdapter can restore the exact scroll.
      int listIndex = getListView().getFirstVisiblePosition();
      int listTop = 0;
      {
        View firstVisibleView = getListView().getChildAt(0);
        if (firstVisibleView != null) {
          listTop = firstVisibleView.getTop();
        }
      }
      final SharedPreferences storage = this
          .getPreferences(MODE_PRIVATE);
      if (storage != null) {
        final SharedPreferences.Editor editor = storage.edit();
        if (editor != null) {
          editor.putInt(PREF_LIST_INDEX, listIndex);
          editor.putInt(PREF_LIST_OFFSET, listTop);
          // Playback state and current index are stored only when a playlist exists.
          if (playlist != null) {
            editor.putString(PREF_PLAYER_STATE, playlist.getPlaybackState().name());
            editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  /**
   * Returns whether the cache service holds a local file for the given track.
   */
  boolean hasCachedFile(String uri) {
    // Null or empty URIs and an unbound cache service all count as not cached; otherwise the file
    // at the service's path for the URI must exist.
    return (cacheService != null) && (uri != null) && (uri.length() > 0)
        && new File(cacheService.getPath(uri)).exists();
  }

  /**
   * Hands a new playlist to the audio service while keeping playback on the right track: if the
   * service's playlist has the same track list, the new playlist's current index is moved to the
   * track being played; if it is a different track list, the service is left as it is.
   */
  void attachPlaylist(Playlist newPlaylist) {
    if ((audioService != null) && (newPlaylist != null)) {
      final Playlist audioServicePlaylist = audioService.getPlaylist();
      if (audioServicePlaylist != null) {
        // Comparison setup is done right before the identity check that follows.
        Playlist.prepareComparison();
        if (!audioServicePlaylist.isIdenticalTo(playlist)) {
          if (audioServicePlaylist.isSamePlaylist(newPlaylist)) {
            // New and old playlists are based on the same track list. Keep the
            // same selected track.
            int i = audioServicePlaylist.getCurrentIndex();
            int play = -1;
            // The service's own index is trusted only when it points at the item the service
            // reports as current.
            if ((i == -1) || !AudioItem.isSameItem(audioServicePlaylist.getItem(i),
                audioService.getCurrentItem())) {
              if (audioService != null) {
                AudioItem currentTrack = audioService.getCurrentItem();
                if (currentTrack != null) {
                  // The current item is searched first by item and then by URI, so a track whose
                  // metadata changed is still found.
                  play = newPlaylist.indexOf(currentTrack);
                  if (play == -1) {
                    String uri = currentTrack.getUri();
                    play = newPlaylist.indexOfUri(uri);
                  }
                }
              }
            } else {
              play = i;
            }
            // If the track is not in the new playlist (index -1), the current index is left
            // unchanged.
            if (newPlaylist.isValidIndex(play)) {
              newPlaylist.setCurrentIndex(play);
            }
          } else {
            // A different track list: leave the service's playlist as it is.
            return;
          }
        }
        // The new playlist takes over the service's playback state, so the list shows the right
        // state after replacement.
        newPlaylist.setPlaybackState(audioService.getPlaybackState());
      }

      audioService.setPlaylist(newPlaylist);
      audioService.refreshPlaylist();
    }
  }

  /**
   * Creates the list adapter on first use or points the existing one at the current playlist and
   * cache, then restores the scroll position saved by saveListPosition, defaulting to the top.
   */
  void bindListAdapter(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                cacheService, R.layout.podcast_list_row_podcast7211);
        setListAdapter(adapter);
      } else {
        final PlaylistAdapter adapter =
                (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
          // A null cache service is not pushed, so an existing adapter keeps its previous cache.
          if (cacheService != null) {
            adapter.setCache(cacheService);
          }
        }
      }
      final SharedPreferences storage = getPreferences(MODE_PRIVATE);
      if (storage != null) {
        int selectedIndex = storage.getInt(PREF_LIST_INDEX, 0);
        int listOffset = storage.getInt(PREF_LIST_OFFSET, 0);
        getListView().setSelectionFromTop(selectedIndex, listOffset);
      }
    }
  }

  /**
   * Supplies the shuffle mode for every playlist built or reloaded here.
   */
  final ShuffleMode getShuffleMode() {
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
   * Starts a {@link PlaylistCacheTask} for this activity.
   */
  void startCacheTask() {
    // Each call replaces the previous task reference with a new running task.
    cacheTask = new PlaylistCacheTask(this);
    if (cacheTask != null) {
      cacheTask.execute();
    }
  }

  void setTimeText(String timeText) {
    if (timeView == null) {
      timeView = (TextView) findViewById(R.id.time_current);
    }
    if (timeView != null) {
      timeView.setText(timeText);
    }
  }

  /**
   * The text is stored first, so it is saved with the instance state even when the title view is
   * missing.
   */
  void setTrackTitle(String newText) {
    statusText = newText;
    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.track_title);
    }
    if (titleView != null) {
      titleView.setText(newText);
    }
  }

  /**
   * True only when the service is bound, a playlist exists, and the service holds the same track
   * list.
   */
  final boolean isPlayingCurrentPlaylist() {
    return (audioService != null) && (playlist != null)
        && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Needs mounted external storage and a non-live track; the ringtone type also needs telephony,
   * while notifications and alarms do not; accepted requests go to SetRingtoneService with the
   * item, folder and type.
   */
  private void setAsRingtone(int index, int ringtoneType) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      AudioItem audioItem = null;
      if (playlist != null) {
        if (playlist.isValidIndex(index)) {
          audioItem = playlist.getItem(index);
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        return;
      }
      if (audioItem != null) {
        if (audioItem.getTrackType().isLiveStream()) {
          Toast.makeText(this,
              getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
              Toast.LENGTH_LONG).show();

        } else {
          TelephonyManager telephonyManager =
              (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
          // With no TelephonyManager the phone counts as available; only PHONE_TYPE_NONE blocks
          // it.
          boolean phoneAvailable =
              !((telephonyManager != null)
                  && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE));
          if (!phoneAvailable && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        }
      } else {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
          getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Uses the same connection and pending flag as playTrack, so a second call before the connection
   * reports back binds nothing.
   */
  void startAudioBinding() {
    if (!serviceBound && !bindPending) {
      bindPending = true;
      // Start the AudioService and get a binding.
      final Intent intent =
          new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Sends the manager a track-less base playlist with the resource array ids to build from and
   * asks it to save afterwards; progress shows until the manager reports expansion or an expansion
   * error.
   */
  final void expandPlaylist() {
    final Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.action.EXPAND",
            null, this, Podcast7211_PlaylistManager.class);
    Playlist basePlaylist =
            new PlaylistBuilder(this)
            .setId("Podcast7211/podcast_playlist_106535_31753_7211")
                    .setTrigger(PlaylistTrigger.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setDetailActivity("com.mivorio.dev31753.app106535.Podcast7211_Episode")
                    .build();
    if (basePlaylist != null) {
      intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", basePlaylist);
      intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast7211_track_files);
      intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast7211_track_titles);
      intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast7211_track_descriptions);
      intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast7211_track_types);
      intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME",
                "Podcast7211_playlist.json");
      intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      // If no base playlist could be built, the current playlist stays bound and the user is told.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      bindListAdapter(getListView());
    }
  }

  /**
   * Saves the current playlist, possibly null, to the same JSON file loadPlaylist and
   * expandPlaylist use.
   */
  final void savePlaylist() {
    final Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7211.PlaylistManager.action.SAVE",
        null, this, Podcast7211_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7211_playlist.json");
    intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", playlist);
    startService(intent);
  }

  /**
   * Only the three RingtoneManager types used by the context menu are accepted; any other value
   * throws.
   */
  private String getRingtoneTypeName(int ringtoneType) {
    String typeName;
    switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
        typeName = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        typeName = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        typeName = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return typeName;
  }

}
