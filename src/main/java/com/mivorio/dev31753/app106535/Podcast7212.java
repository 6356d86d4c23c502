/*
 * Runs the podcast list screen. It either builds the episode playlist from resources or asks a
 * playlist manager service to load or expand it, and shows the result through a PlaylistAdapter.
 * It drives an audio playback service and an audio cache service that it binds to. Results arrive
 * asynchronously as broadcasts to four receivers, which hold this activity and write its
 * package-private fields. onStart binds and registers everything, and onStop saves the playlist,
 * unbinds and unregisters, so service calls and receiver updates happen only in between. Context
 * menu, options menu and button handlers turn user actions into service intents or direct calls on
 * the bound services.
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

public class Podcast7212 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Null until assigned by code outside this class and cleared again in onDestroy; the methods
     * here check it before use.
     */
    AudioService audioService = null;
    AudioCacheService audioCacheService = null;
    /**
     * The bound and binding flags together stop onStart from binding the cache twice, and tell
     * onStop whether unbindService must be called.
     */
    boolean audioCacheBound = false;
    private boolean audioCacheBinding;
    /**
     * Set while the track-info dialog is showing. It is saved and restored along with the
     * trackInfo strings, so onPrepareDialog can refill the dialog after recreation.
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
     * -1 means not read yet; onCreate fills it once from ActionBarHelper.
     */
    int actionBarTheme = -1;
    /**
     * Set only while the options menu keeps a refresh item. progressWhenReady remembers a spinner
     * request made before this item existed, and needRefreshAction decides whether the item is
     * kept at all.
     */
    private MenuItem refreshMenuItem;
    private boolean progressWhenReady;
    private boolean needRefreshAction;
    CacheStore cacheStore;
    Playlist playlist;
    /**
     * Added to adapter row positions to get playlist indexes in the context menu and list click
     * handlers.
     */
    private int playlistOffset;
    /**
     * Whether the track resources describe a playlist the manager must expand. It chooses between
     * loading and building in onCreate, and drives the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageView frostingView;
    private boolean retainingInstance;
    private PlayerMode playMode = PlayerMode.STREAM;
    private String statusText;
    /**
     * The list scroll state captured in onSaveInstanceState; onResume applies it once and then
     * clears it.
     */
    private Parcelable listState;
    /**
     * A single reused toast, so repeated repeat-mode changes replace its text instead of queuing
     * several toasts.
     */
    private Toast toast = null;
    /**
     * The item whose info progress dialog 3 is fetching; it is saved across recreation.
     */
    AudioItem gettingTrackInfoItem;
    CacheStateRefreshTask cacheTask;
    TrackInfoTask trackInfoTask;
    private View trackInfoView;
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    private ServiceConnection audioServiceConnection = new Podcast7212ServiceConnection(this);
    private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
    /**
     * Each receiver is created and registered in onStart only while its field is null, then
     * unregistered and nulled in onStop, so at most one of each is registered.
     */
    private Podcast7212$AudioServiceReceiver audioServiceReceiver;
    private Podcast7212$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast7212$SetRingtoneReceiver ringtoneReceiver;
    private Podcast7212$PlaylistManagerReceiver playlistReceiver;
    /**
     * Menu feature switches, assigned only here; of the ringtone, notification, alarm and share
     * entries, only share starts enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * Created when the activity is constructed and used by onPrepareDialog to post error reports
     * instead of running them inline.
     */
    private final Handler handler = new Handler();
    private RepeatingTask progressTimer = new RepeatingTask(new ElapsedTimeTask(this));
    Runnable progressTask = new PlaybackProgressTask(this);
    boolean pendingFlag = false;


    /**
     * Builds the share text for one item. It starts with the title, adds in parentheses whichever
     * of album, artist and abbreviated date are non-empty in that order, and ends with the URI.
     * For example, title "Ep 1", album "Show", no artist and a date give "Ep 1 (Show, <date>)
     * <uri>". Without a title only the URI is used, and with neither an empty string goes into the
     * listening_to format.
     */
    private String describeAudioItem(AudioItem item) {
        String audioText = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                audioText = title;
                String album = item.getAlbum();
                String artist = item.getArtist();
                String date = item.getDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                if (hasAlbum || hasArtist || hasDate) {
                    audioText += " (";
                    if (hasAlbum) {
                        audioText += album;
                        if (hasArtist) {
                            audioText += ", " + artist;
                        }
                        if (hasDate) {
                            audioText += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        audioText += artist;
                        if (hasDate) {
                            audioText += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        audioText += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    audioText += ")";
                }
                // The title is non-empty on this path, so a space always separates the text from
                // the URI.
                audioText = (audioText.length() > 0 ? audioText + " " : audioText) + item.getUri();
            } else {
                String trackUrl = item.getUri();
                if (trackUrl != null && trackUrl.length() > 0) {
                    audioText = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, audioText);
    }

    /**
     * Asks SetRingtoneService to install the playlist item at menuPosition as a ringtone,
     * notification or alarm sound. It first checks that external storage is mounted, that a
     * playlist and a valid item exist, and that the item is not a live stream; each failed check
     * shows a toast instead.
     */
    private void startSetRingtone(int menuPosition, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem contextItem = null;
                if (playlist.isValidIndex(menuPosition)) {
                    contextItem = playlist.getItem(menuPosition);
                }
                if (contextItem != null) {
                    if (contextItem.getTrackType().isLiveStream()) {
                        Toast.makeText(Podcast7212.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // The device counts as a phone unless a TelephonyManager reports
                        // PHONE_TYPE_NONE, so a missing manager counts as a phone. Only the
                        // ringtone type is refused on non-phone devices; notification and alarm
                        // sounds still go through.
                        boolean gsmPhone = !(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        if (gsmPhone || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            Intent ringtoneIntent = new Intent(Podcast7212.this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_ITEM", contextItem);
                            ringtoneIntent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(ringtoneIntent);
                        } else {
                            Toast.makeText(Podcast7212.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(Podcast7212.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Podcast7212.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Podcast7212.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read Podcast7212_playlist.json, the same file savePlaylist
     * writes, passing maxAge in milliseconds. The answer arrives at the playlist receiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.action.LOAD", null, Podcast7212.this, Podcast7212_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7212_playlist.json");
        loadIntent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Creates the PlaylistAdapter on the first call; later calls only swap in the current playlist
     * and, when bound, the cache service, so the list keeps a single adapter. It then scrolls to
     * the row and offset that saveListState stored, defaulting to the top. The scroll uses
     * getListView(), so the argument only serves as a non-null gate.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Podcast7212.this, playlist, audioCacheService, R.layout.podcast_list_row_podcast7212));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        listAdapter.setCache(audioCacheService);
                    }
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int firstVisiblePosition = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstVisiblePosition, top);
            }
        }
    }

    /**
     * Applies a repeat mode to the bound service and the local playlist when present. It stores
     * the mode's name under REPEAT_MODE, the preference the repeat indicator reads to choose the
     * next mode; commit writes synchronously. A null or empty message skips the toast, which is
     * how the options menu calls it.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev31753.app106535.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toastMessage != null && toastMessage.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastMessage);
                    toast.show();
                }
            }
        }
    }

    /**
     * Also stores the text in statusText, which onSaveInstanceState keeps so onCreate can show it
     * again. The view is looked up once and cached until playTrack or onStop clears it.
     */
    void setTrackTitle(String status) {
        statusText = status;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service maps that URI to.
     */
    boolean isDownloaded(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes the item at menuPosition current, hands the playlist to the service, and sends a play
     * intent for that index. Nothing is sent without a bound service or an adapter item at that
     * position.
     */
    private void playTrack(int menuPosition) {
        if (playlist != null) {
            playlist.setCurrentIndex(menuPosition);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(menuPosition);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setPlaylistActive(true);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, Podcast7212.this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", menuPosition);
            if (audioCacheService != null) {
                // The cache's stored count for the URI is sent as the seek offset. The rewind
                // action resets this count to 0, and a negative count sends no SEEK_TO at all.
                int seekTo = audioCacheService.getCount(audioItem.getUri());
                if (seekTo >= 0) {
                    playIntent.putExtra("com.mivorio.dev31753.app106535.extra.SEEK_TO", seekTo);
                }
            }
            startService(playIntent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;
            // Binds with the same play intent when not bound yet; unlike startAudioService, it
            // does not check whether a bind is already in progress.
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the track it is currently on.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // The only shown caller assigns the incoming list to the playlist field before
                // calling, so this test compares the service's list with that same list. An
                // identical list skips index recovery.
                Playlist.prepareComparison();
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    // A different playlist altogether is left alone: the method returns early, so
                    // the service keeps its own list and nothing is handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index while it still points at the item the service is
                    // playing; otherwise it finds that item in the new list, first as an item and
                    // then by URI. Example: service index -1, playing X, new list has X at 2, so
                    // index 2 is set.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            trackIndex = newPlaylist.indexOf(currentTrack);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves that list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the playback state whenever the service had a playlist, so the rows show
                // the same playing or paused state.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException, so callers must pass one of the three.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Requests a rebuild from the track resource arrays. It sends the manager an empty-track
     * template carrying the id, trigger, orders and detail screen, together with the resource ids,
     * and asks it to save the result to the playlist file. The spinner started here is stopped by
     * PLAYLIST_EXPANDED or by an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.action.EXPAND", null, this, Podcast7212_PlaylistManager.class);
        Playlist podcastPlaylist = (new PlaylistBuilder(this))
                .setId("Podcast7212/podcast_playlist_106535_31753_7212")
                .setTrigger(PlaylistTrigger.MANUAL)
                .setShuffleMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev31753.app106535.Podcast7212_Episode")
                .build();
        if (podcastPlaylist != null) {
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", podcastPlaylist);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7212_track_files);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7212_track_titles);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast7212_track_descriptions);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast7212_track_types);
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7212_playlist.json");
            intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            // Without a template, the current playlist (possibly null) is shown as it is, and no
            // spinner is started.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Gives the shuffle order applied to every playlist built here or received by the playlist
     * receiver; as written, the result is SEQUENTIAL.
     */
    final ShuffleMode getPlayOrder() {
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and its pixel offset from the top, using 0 when the list has no
     * child views, so updateListAdapter can return to the same spot. It also records the
     * playlist's playback state and current index. It runs on every pause and before a refresh.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the bound service holds this screen's playlist according to isSamePlaylist. It
     * gates the audio receiver's updates, and decides whether prev and next go to the service or
     * only move the local cursor.
     */
    final boolean isPlaylistPlaying() {
        boolean playingPlaylist = false;
        if (audioService != null && playlist != null) {
            playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return playingPlaylist;
    }

    /**
     * Picks the share text in priority order. First comes the service's now-playing text, unless
     * it is the no-track placeholder, plus the current URI, while the service's playlist is
     * active. Next is a description of this playlist's current item, and last the action-bar share
     * title. The text goes into a text/plain ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.isPlaylistActive()) {
            String audioTitle = audioService.getNowPlayingText();
            if (audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, audioTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeAudioItem(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getShareTitle(Podcast7212.this, actionBarTheme));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Shows the spinner in the refresh item if the menu exists; otherwise it sets
     * progressWhenReady, so onCreateOptionsMenu shows the spinner once the item is created.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears any pending request, so a spinner asked for before the menu existed will not
     * appear later.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Sends the current playlist to the manager to write Podcast7212_playlist.json, the file
     * loadPlaylist reads; the PLAYLIST_SAVED reply triggers nothing.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.action.SAVE", null, this, Podcast7212_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.FILENAME", "Podcast7212_playlist.json");
        intent.putExtra("com.mivorio.dev31753.app106535.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    /**
     * Binds with BIND_AUTO_CREATE unless the service is already bound or a bind is in progress.
     * onStop clears both flags, so each start binds at most once.
     */
    final void startAudioService() {
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev31753.app106535.audio.action.START", null, Podcast7212.this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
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

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                // Play hands the playlist to the service and starts its current index; with no
                // playlist, index 0 is sent.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent startAudioIntent = new Intent(audioService.getPlayAction(), null, Podcast7212.this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    startAudioIntent.putExtra("com.mivorio.dev31753.app106535.extra.TRACK_INDEX", trackIndex);
                    startAudioIntent.putExtra("com.mivorio.dev31753.app106535.extra.PLAYER_TYPE", 2);
                    startService(startAudioIntent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7212");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Podcast7212.this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Podcast7212.this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // Prev and next go to the service only while it holds this playlist. Otherwise
                // they just move this playlist's current index and redraw, without starting
                // playback.
                if (isPlaylistPlaying()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Podcast7212.this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Podcast7212.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, Podcast7212.this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(TrackAdvance.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Podcast7212.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
                    ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                } else {
                    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Reads the stored repeat mode, defaulting to OFF, and moves OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF, toasting the new mode. valueOf throws if the stored
                // text is not a RepeatMode name.
                RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev31753.app106535.SoundBoardActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeat) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The group id chooses the action, and the item id carries the adapter row that
        // onCreateContextMenu stored; adding playlistOffset turns it into a playlist index.
        // Recognised groups return true. Unknown groups return the superclass result directly, and
        // an item id of -1 goes to the superclass as well.
        boolean handled = false;
        int groupId = item.getItemId();
        if (groupId != -1) {
            int menuPosition = groupId + playlistOffset;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        startSetRingtone(menuPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        startSetRingtone(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        startSetRingtone(menuPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: {
                    // Shares the row's description, falling back to the action-bar share title
                    // when the description is empty.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(menuPosition);
                            if (audioItem != null) {
                                String shareText = describeAudioItem(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getShareTitle(Podcast7212.this, actionBarTheme));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(Podcast7212.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Podcast7212.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                }
                break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuPosition);
                        if (audioItem != null) {
                            boolean isStream = audioItem.getTrackType().isLiveStream();
                            // Remembers the item and opens progress dialog 3; its onPrepareDialog
                            // starts the info fetch for this item.
                            gettingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuPosition);
                        // Groups 11 and 12 differ only in the third requestDownload argument and
                        // the AUTOPLAY extra. With autoplay, the cache receiver starts playback
                        // when DOWNLOADED or ALREADY_IN_CACHE arrives. When the cache service is
                        // not bound, a DOWNLOAD intent carries the request instead.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            Analytics.trackEvent("Podcast", "Play", "Podcast7212");
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuPosition);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev31753.app106535.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; unlike download and delete, it has
                    // no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(menuPosition);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    // Stream (14) and play (15) both start the track through playTrack and log the
                    // same analytics event.
                    playTrack(menuPosition);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7212");
                    break;
                case 15:
                    playTrack(menuPosition);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7212");
                    break;
                case 16:
                    // Pause and stop act only when this row is the current track of the playlist
                    // the service holds.
                    if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition))) {
                        audioService.refreshPlaylist();
                        audioService.setPlaylistActive(true);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Podcast7212.this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition))) {
                        audioService.refreshPlaylist();
                        audioService.setPlaylistActive(true);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, Podcast7212.this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        // For the current track, rewind seeks the service to 0 and zeroes the
                        // stored count. For any other row it only zeroes the count, which is the
                        // offset playTrack later seeks to. The list redraws only when one of these
                        // ran.
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition);
                        if (isCurrentTrack) {
                            handled = true;
                            audioService.refreshPlaylist();
                            audioService.setPlaylistActive(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setCount(playlist.getItemUri(menuPosition), 0);
                            }
                        } else if (audioCacheService != null) {
                            handled = true;
                            audioCacheService.setCount(playlist.getItemUri(menuPosition), 0);
                        }
                        if (handled) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(menuPosition);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // After the file is deleted, the cache's DELETED broadcast makes
                                // the receiver toast if the file belongs to this playlist.
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev31753.app106535.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev31753.app106535.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        Analytics.init((Context) this);
        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getNavigationMode(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.setupNavigation(actionBar, actionBarTheme);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        // True when a track-info fetch or dialog was in progress; it makes the load below ask for
        // a max age of 0 instead of one day.
        boolean restoring = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoring = gettingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // If the manager is already loading or expanding, no new request is made and its broadcast
        // will deliver the playlist. On a fresh start the expandable flag is recomputed, and the
        // spinner is shown only while the manager is expanding.
        if (Podcast7212_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7212_track_types, R.array.Podcast7212_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast7212_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7212_track_types, R.array.Podcast7212_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in an int before
                // it is widened to long.
                long maxAge = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || restoring) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // Non-expandable track lists are built synchronously from the resource arrays and
                // shown at once, without a round trip to the manager.
                playlist = new PlaylistBuilder(this)
                        .setId("Podcast7212/podcast_playlist_106535_31753_7212")
                        .addTracks(this, R.array.Podcast7212_track_files, R.array.Podcast7212_track_titles, R.array.Podcast7212_track_descriptions, R.array.Podcast7212_track_types)
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setShuffleMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev31753.app106535.Podcast7212_Episode")
                        .build();
                updateListAdapter(listView);
            }
        }

        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        AdHelper.setup(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the row's menu from the cache service's state for the item and from the playback
        // state; when the cache service is not bound, only Share is offered, if enabled. Item ids
        // store info.position without the offset, and onContextItemSelected adds the offset back.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // Remote, downloadable, unpinned items get download and stream choices chosen by
                // cache state. Local, pinned or non-downloadable items take the play, pause and
                // stop branch below.
                if (audioItem != null && audioItem.isDownloadable() && !audioItem.isLocalFile()
                        && !audioCacheService.isPinned(audioItem.getUri())) {
                    String audioItemUrl = audioItem.getUri();
                    CacheState downloadState;
                    // Download is offered unless the item is queued, downloading, downloaded or
                    // playing; download-and-play is also hidden while the item is streaming.
                    boolean showDownloadAndPlay = audioCacheService != null
                            && (downloadState = audioCacheService.getStateOf(audioItemUrl)) != CacheState.QUEUED
                            && downloadState != CacheState.DOWNLOADING
                            && downloadState != CacheState.DOWNLOADED
                            && downloadState != CacheState.PLAYING;
                    if (showDownloadAndPlay) {
                        if (audioCacheService.getStateOf(audioItem.getUri()) != CacheState.STREAMING) {
                            menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                        }
                        menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                    }
                    String audioItemUrl1 = audioItem.getUri();
                    boolean showCancel = audioCacheService != null
                            && audioCacheService.getStateOf(audioItemUrl1) == CacheState.DOWNLOADING;
                    if (showCancel) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String audioItemUrl2 = audioItem.getUri();
                    CacheState streamState;
                    // Stream is offered unless the item is streaming, downloading, downloaded or
                    // playing.
                    boolean showStream = audioCacheService != null
                            && (streamState = audioCacheService.getStateOf(audioItemUrl2)) != CacheState.STREAMING
                            && streamState != CacheState.DOWNLOADING
                            && streamState != CacheState.DOWNLOADED
                            && streamState != CacheState.PLAYING;
                    if (showStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    boolean isCurrentPlaylistTrack = (audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position));
                    if (isCurrentPlaylistTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop and rewind need the current track to be playing or paused, and rewind
                    // also needs the service position past 0. Other rows offer rewind when their
                    // stored count is above 0.
                    if (isCurrentPlaylistTrack
                            && (audioService.isPlaying()
                            || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getCount(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrentPlaylistTrack = (audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position));
                    // This branch uses the playlist's recorded playback state instead of asking
                    // the service. Play is offered unless this row is current and Playing, pause
                    // while Playing or Preparing, and stop unless Stopped.
                    PlaybackState playbackState = playlist.getPlaybackState();
                    if (!isCurrentPlaylistTrack || playbackState != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentPlaylistTrack) {
                        if (playbackState == PlaybackState.Playing
                                || playbackState == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getCount(audioItem.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items the cache has pinned.
                    if (audioItem != null && audioCacheService.isPinned(audioItem.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog ids: 0 comes from DialogFactory; 2 is track info, with its view kept in
        // trackInfoView for onPrepareDialog; 3 is an indeterminate progress dialog whose cancel
        // goes to CancelTaskOnCancelListener.
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(Podcast7212.this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder trackInfoDialog = new AlertDialog.Builder(Podcast7212.this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(Podcast7212.this))
                        .setOnCancelListener(new ClearFlagOnCancelListener(Podcast7212.this));
                dialog = trackInfoDialog.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(Podcast7212.this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(Podcast7212.this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // The share intent is built once, when the menu is created, and changes only when
                // the menu is rebuilt, for example after invalidateOptionsMenu.
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addCommonMenuItems(inflater, menu);

        // The refresh item is kept only when a refresh action is needed, and a spinner requested
        // before the menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        // Cancels any in-flight track-info fetch so its result is not delivered to a destroyed
        // screen, then releases the frosting view's drawables.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the episode screen for this row, passing the whole playlist. CLEAR_TOP brings an
        // existing episode screen in the task forward instead of stacking another one. Negative
        // indexes open nothing.
        int actualPosition = position + playlistOffset;
        if (actualPosition >= 0) {
            Intent playlistIntent = new Intent(Podcast7212.this, Podcast7212_Episode.class);
            playlistIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            playlistIntent.putExtra("TRACK_INDEX", actualPosition);
            playlistIntent.putExtra("PLAYLIST", playlist);
            startActivity(playlistIntent);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Items not handled here, including the shuffle items, which leave handled false, fall
        // through to ActionBarHelper and then to the superclass.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, Podcast7212.this, audioService.getClass());
                    startService(serviceIntent);
                }
                handled = true;
                break;
            case R.id.preferences:
                Intent showPrefsIntent = new Intent(Podcast7212.this, PodcastPreferences.class);
                startActivity(showPrefsIntent);
                handled = true;
                break;
            case R.id.refresh: {
                // Saves the scroll position first, so updateListAdapter can restore it when the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast7212");
                Analytics.trackEvent("Podcast", "Refresh", null);
                handled = true;
            }
            break;
            case R.id.share: {
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
            }
            break;
            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                break;
            }
            case R.id.repeat_mode_off:
                // The repeat items need a playlist and change the mode without a toast.
                if (playlist != null) {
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
            case R.id.goto_current_track: {
                handled = true;
                // Opens the episode screen at the current track only when the service holds this
                // playlist and it has a current index; otherwise a toast explains there is no
                // current track.
                if (playlist != null && audioService != null) {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (isPlayingPlaylist && currentTrackIndex != -1) {
                        Intent openTrackIntent = new Intent(Podcast7212.this, Podcast7212_Episode.class);
                        openTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        openTrackIntent.putExtra("TRACK_INDEX", currentTrackIndex);
                        openTrackIntent.putExtra("PLAYLIST", playlist);
                        startActivity(openTrackIntent);
                    } else {
                        Toast.makeText(Podcast7212.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Podcast7212.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            }
            break;
            default:
                break;
        }
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onBeforePause();
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        // Saves the scroll position on every pause, and clears retainingInstance, which
        // onRetainNonConfigurationInstance sets.
        saveListState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        AudioItem item;
        if (id == 2) {
            // Each optional section (artist, album, year, shoutcast, description) shows its
            // heading, rule and text only when its string is non-empty, and hides all three
            // otherwise. A missing title gets a placeholder text instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting puts the scroll on the ScrollView's message queue, so it
                            // runs after this preparation returns rather than during it.
                            scrollView.post(new ScrollToPositionTask2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Starts the info fetch for gettingTrackInfoItem. Live streams use RemoteTrackInfoTask
            // with the URI, assets are opened as file descriptors, and other items use
            // StreamTrackInfoTask. The running task is kept in trackInfoTask so onDestroy can
            // cancel it.
            item = gettingTrackInfoItem;
            if (item != null) {
                boolean isStream = item.getTrackType().isLiveStream();
                gettingTrackInfoItem = item;
                if (isStream) {
                    RemoteTrackInfoLoadedListener listener = new RemoteTrackInfoLoadedListener(Podcast7212.this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(item.getUri());
                } else {
                    TrackInfoLoadedListener listener = new TrackInfoLoadedListener(Podcast7212.this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        trackInfoTask = task;
                        try {
                            String filePath = item.getUri();
                            String audioFolder = playlist.getFolder();
                            // Prefixes the playlist folder when one is set: folder "audio" and URI
                            // "ep1.mp3" open "audio/ep1.mp3".
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                filePath = audioFolder + '/' + filePath;
                            }
                            AssetFileDescriptor assetFd = getAssets().openFd(filePath);
                            task.execute(assetFd);
                        } catch (IOException e) {
                            // On failure the fetch state is cleared, and the error is reported
                            // through a posted task instead of inside dialog preparation.
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorTask(this, item));
                            }
                        }
                    } else {
                        StreamTrackInfoTask task = new StreamTrackInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item there is nothing to fetch, so the failure is reported through a
                // posted task and logged to analytics.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoTask(this));
                }
                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Uses the same test as the go-to-current-track handler: the item is visible only when the
        // service holds this playlist and it has a current index.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                item.setVisible(isPlayingPlaylist && currentTrackIndex != -1);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the screen comes back from the background, an expandable playlist is refreshed
        // according to the manager's last status. EXPANDED runs the expansion again, SAVED reloads
        // with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Podcast7212_PlaylistManager.readStatus(Podcast7212.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read here and applied once in onResume, which then clears it.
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
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these keys back, except listState, which onRestoreInstanceState reads.
        // The dialog's scroll offset is captured only while the track-info dialog is showing.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.refreshNavigation(actionBar, actionBarTheme);
        playMode = PodcastPreferences.getPlayerMode(this);
        startAudioService();
        // Binds the cache service once per start, guarded by the same flags that onStop clears.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START", null, Podcast7212.this,
                            AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE
            );
        }

        // Each receiver is registered only while its field is null. onStop unregisters it and
        // nulls the field, so receivers run only between onStart and onStop.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev31753.app106535.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast7212$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev31753.app106535.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast7212$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev31753.app106535.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast7212$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev31753.app106535.Podcast7212.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast7212$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Expandable playlists are saved unless the manager is already saving or expanding, so a
        // write in progress is not duplicated.
        if (playlistExpandable && !Podcast7212_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancels the cache refresh task that the cache receiver may have started.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        // The adapter drops its cache reference before the cache service is unbound.
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCache((CacheStore) null);
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            this.audioCacheBinding = false;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped and the spinner hidden; setTrackTitle looks its view up again
        // on the next call.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        ActivityLifecycleHelper.onStop();
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
