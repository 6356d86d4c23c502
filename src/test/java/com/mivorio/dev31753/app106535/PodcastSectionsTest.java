/*
 * Drives one podcast section end to end under Robolectric, once for each of the six section
 * numbers. It covers the list screen, the episode screen it opens, the playback service and the
 * cache service, against a HostStub server and a media player shadow that reports every source as
 * 60 s long. setUp registers fresh service instances as the binders the screens receive, and pump
 * stands in for Android's service dispatch, handing each started intent to its service until none
 * is left. Tests act through context items, buttons, menus and the seek bar, then assert on
 * service state, the row marker and the episode status text.
 */
package com.mivorio.dev31753.app106535;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.dev31753.hoststub.HostStub;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** The jobs of the six podcast sections (one template), run over every section. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PodcastSectionsTest {
  /**
   * Each string becomes n, from which the screen, array and service names are built, for example
   * Podcast7210 and Podcast7210_Episode.
   */
  @Parameters(name = "Podcast{0}")
  public static List<String> sections() {
    return Arrays.asList(new String[] {
        "7207", // one line per section
        "7208",
        "7209",
        "7210",
        "7211",
        "7212",
    });
  }

  /**
   * Package prefix used both for class names loaded by reflection and for extra keys and actions.
   */
  static final String P = "com.mivorio.dev31753.app106535.";
  final String n;
  Application app;
  /**
   * Replaced by each setUp and by startServices, so tests never share a service instance. One test
   * restarts them midway.
   */
  AudioService audio;
  AudioCacheService cache;

  public PodcastSectionsTest(String n) {
    this.n = n;
  }

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Reports external storage as mounted, so code writing downloads to the public podcasts folder
    // finds it available.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    HostStub.start(HostStub.PORT, "stubs/hostdata");
    // Every data source gets a 60000 ms duration and no preparation delay. The repeat test relies
    // on this when it idles 61 s to pass a track's end.
    ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
      public ShadowMediaPlayer.MediaInfo get(DataSource source) {
        return new ShadowMediaPlayer.MediaInfo(60000, 0);
      }
    });
    startServices();
  }

  /** New cache and playback service instances, bound as the screens bind them. */
  void startServices() {
    // The cache binder is registered for two intents, one with ACTION_START and one with no
    // action, so a bind with either reaches this same instance.
    cache = Robolectric.buildService(AudioCacheService.class).create().get();
    ComponentName cacheName = new ComponentName(app, AudioCacheService.class);
    for (Intent i : new Intent[] {new Intent(AudioCacheService.ACTION_START), new Intent()}) {
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i.setComponent(cacheName), cacheName, cache.onBind(i));
    }
    audio = Robolectric.buildService(AudioService.class).create().get();
    // Registered without an intent, this binder answers every bind not matched by the two cache
    // intents above; it is taken with PLAYER_TYPE 2.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
        audio.onBind(new Intent().putExtra(P + "extra.PLAYER_TYPE", 2)));
  }

  /** Runs the main looper and hands every started service intent to its service, as Android would. */
  void pump() throws Exception {
    // Capped at 100 rounds, so services that keep starting one another cannot loop forever. Each
    // round idles first, so work posted to the main thread can start services.
    for (int i = 0; i < 100; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Intent in = shadowOf(app).getNextStartedService();
      if (in == null) {
        return;
      }
      Class<?> c = Class.forName(in.getComponent().getClassName());
      if (in.getAction() == null && !IntentService.class.isAssignableFrom(c)) {
        continue; // a bind with BIND_AUTO_CREATE: the service already runs
      } else if (c == AudioService.class) {
        // Playback and cache intents go to the single bound instances, so their state is the state
        // the screens see. A new instance would start empty.
        audio.onStartCommand(in, 0, 1);
      } else if (c == AudioCacheService.class) {
        cache.onStartCommand(in, 0, 1);
      } else {
        // Any other service is treated as an IntentService: it gets a new instance per intent, and
        // its protected onHandleIntent is called by reflection so the work runs on this thread
        // instead of a worker.
        IntentService s = (IntentService) Robolectric.buildService(c.asSubclass(IntentService.class), in).create().get();
        Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(s, in);
      }
    }
  }

  /**
   * Kept so tests can pause, stop, recreate or destroy the list after list() returns.
   */
  ActivityController<? extends Activity> listScreen;

  Activity list() throws Exception {
    // Loads the class Podcast plus n, for example Podcast7208, and setup runs create, start and
    // resume. pump then lets the services the list started finish.
    listScreen = Robolectric.buildActivity(Class.forName(P + "Podcast" + n).asSubclass(Activity.class)).setup();
    pump();
    return listScreen.get();
  }

  String[] array(String name) {
    return app.getResources().getStringArray(app.getResources().getIdentifier("Podcast" + n + "_track_" + name, "array", app.getPackageName()));
  }

  String rowTitle(ListView list, int row) {
    // Builds a fresh row view from the adapter for that position and reads its title, whatever
    // rows are on screen.
    return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title)).getText().toString();
  }

  ActivityController<? extends Activity> episodeScreen;

  /** Taps a row of the list; returns the episode screen it opens, started. */
  Activity episode(Activity list, int row) throws Exception {
    ListView view = ((android.app.ListActivity) list).getListView();
    // The click passes row as both position and id. The next started activity is taken as the one
    // the click opened.
    view.performItemClick(view.getAdapter().getView(row, null, view), row, row);
    Intent open = shadowOf(list).getNextStartedActivity();
    // Built from the started intent, so the episode screen receives the extras the list put on it.
    episodeScreen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
    pump();
    return episodeScreen.get();
  }

  String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void rowOpensEpisodeWithTitleCountDateAndDescription() throws Exception {
    Activity list = list();
    int row = array("titles").length - 1; // the feed's first episode
    String title = rowTitle(((android.app.ListActivity) list).getListView(), row);
    Activity episode = episode(list, row);
    assertEquals("Podcast" + n + "_Episode", episode.getClass().getSimpleName());
    assertEquals(title, text(episode, R.id.title_text));
    int count = ((android.app.ListActivity) list).getListAdapter().getCount();
    // x_of_y is formatted with the 1-based row and the adapter count; for example, row 3 in 5 rows
    // gives 4 and 5.
    assertEquals(app.getString(R.string.x_of_y, row + 1, count), text(episode, R.id.track_text));
    assertTrue(text(episode, R.id.date_text).length() > 0);
    assertTrue(text(episode, R.id.description_text).contains("Episode 1"));
  }

  int marker(Activity list, int row) {
    ListView view = ((android.app.ListActivity) list).getListView();
    android.view.View r = view.getAdapter().getView(row, null, view).findViewById(R.id.play_marker);
    // Returns the resource id the marker drawable was created from, or 0 when the marker is
    // hidden, so tests compare against R.drawable ids.
    return r.getVisibility() == android.view.View.VISIBLE ? shadowOf(((android.widget.ImageView) r).getDrawable()).getCreatedFromResId() : 0;
  }

  /** Picks a context-menu item (group, item id) as the long-press menu hands it to the screen. */
  void context(Activity a, int group, int id) throws Exception {
    // Only the group and item id are set. On the list the group picks the action (15 Play, 12
    // Download, 18 Rewind, as the calls below mark them) and the id is the row.
    org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem(id);
    item.setGroupId(group);
    a.onContextItemSelected(item);
    pump();
  }

  void click(Activity a, int id) throws Exception {
    a.findViewById(id).performClick();
    // Every click is followed by pump, so services started by the click handle their intents
    // before the test asserts.
    pump();
  }

  @Test
  public void listButtonsPlayPauseSkipAndStopWithTheMarker() throws Exception {
    Activity list = list();
    // Play on row 0 must start playback, show the playing marker on row 0 and post a foreground
    // notification.
    context(list, 15, 0); // long-press row 0, "Play"
    assertTrue(audio.isPlaying());
    assertEquals(R.drawable.indicator_playing, marker(list, 0));
    assertNotNull(shadowOf(audio).getLastForegroundNotification());
    click(list, R.id.pause);
    assertTrue(audio.isPaused());
    assertEquals(R.drawable.indicator_paused, marker(list, 0));
    click(list, R.id.next);
    assertEquals(1, audio.getCurrentTrackIndex());
    assertEquals(R.drawable.indicator_playing, marker(list, 1));
    assertEquals(CacheState.STOPPED, cache.getStateOf(array("files")[0])); // the row left behind
    click(list, R.id.prev);
    assertEquals(0, audio.getCurrentTrackIndex());
    click(list, R.id.stop);
    assertFalse(audio.isPlaying());
    // After stop, row 0 keeps a marker, now the current-track indicator, instead of losing it.
    assertEquals(R.drawable.indicator_current_track, marker(list, 0));
  }

  String status(Activity episode) {
    return text(episode, R.id.status_text);
  }

  /** Lets background tasks finish: pumps until the condition holds (at most 5 s). */
  void await(Callable<Boolean> done) throws Exception {
    // Up to 100 rounds of a 50 ms sleep plus pump, checking before each round. The final assert
    // fails the test if the condition never held.
    for (int i = 0; i < 100 && !done.call(); i++) {
      Thread.sleep(50);
      pump();
    }
    assertTrue(done.call());
  }

  @Test
  public void episodePlayAndPauseDriveTheServiceAndStatus() throws Exception {
    Activity episode = episode(list(), 0);
    listScreen.pause().stop(); // the list, covered by the episode, saves its playlist
    click(episode, R.id.play);
    assertTrue(audio.isPlaying());
    assertEquals(android.view.View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
    assertEquals(CacheState.PLAYING.getLabel(app), status(episode));
    click(episode, R.id.pause);
    assertTrue(audio.isPaused());
    assertEquals(CacheState.PAUSED.getLabel(app), status(episode));
    // Rebuilding the list after destroying it must still show the paused marker on row 0.
    listScreen.destroy();
    assertEquals(R.drawable.indicator_paused, marker(list(), 0)); // the list opened again
    // Play on the episode screen, still open, must resume and bring the status back to the PLAYING
    // label.
    click(episode, R.id.play);
    assertEquals(CacheState.PLAYING.getLabel(app), status(episode));
  }

  @Test
  public void streamPlaysARemoteEpisodeWithoutSavingIt() throws Exception {
    Activity episode = episode(list(), 1);
    context(episode, 0, 14);
    // Row 1 is a remote file; streaming it must neither pin it in the cache nor create a file at
    // its cache path.
    assertTrue(audio.isPlaying() && audio.isStreaming());
    assertFalse(cache.isPinned(audio.getCurrentItem().getUri()));
    assertFalse(new java.io.File(cache.getPath(audio.getCurrentItem().getUri())).exists());
  }

  @Test
  public void downloadAndPlayFetchesWithProgressThenPlaysTheFile() throws Exception {
    Activity episode = episode(list(), 1);
    context(episode, 0, 11);
    String uri = array("files")[1];
    java.io.File file = new java.io.File(cache.getPath(uri));
    // The expected length comes from the stub's own copy, found by putting the URL path under
    // stubs/hostdata; for example, a path /episodes/x.wav maps to stubs/hostdata/episodes/x.wav.
    assertEquals(new java.io.File("stubs/hostdata" + new java.net.URL(uri).getPath()).length(), file.length());
    // The file must lie directly in the public podcasts directory, not in a subfolder.
    assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS), file.getParentFile());
    // A positive maximum shows that the progress bar was set up for the download.
    assertTrue(((android.widget.ProgressBar) episode.findViewById(R.id.download_progress)).getMax() > 0);
    assertTrue(audio.isPlaying() && audio.isPlayingLocalFile());
  }

  @Test
  public void downloadThenDeleteRemovesTheFileWithItsToast() throws Exception {
    Activity episode = episode(list(), 1);
    shadowOf(episode).clickMenuItem(R.id.download);
    pump();
    String uri = array("files")[1];
    // A plain download must end in DOWNLOADED without starting playback.
    assertEquals(CacheState.DOWNLOADED.getLabel(app), status(episode));
    android.view.Menu menu = optionsMenu(episode);
    // onPreparePanel lets the screen set item visibility for its current state, and Delete must be
    // visible once the file exists.
    episode.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
    assertTrue(menu.findItem(R.id.delete).isVisible());
    assertFalse(audio.isPlaying());
    shadowOf(episode).clickMenuItem(R.id.delete);
    // Waits for deletion to finish in the background. Both the file must be gone and the status
    // must read status_deleted.
    await(new Callable<Boolean>() {
      public Boolean call() {
        return !new java.io.File(cache.getPath(uri)).exists() && status(episode).equals(app.getString(R.string.status_deleted));
      }
    });
    assertEquals(app.getString(R.string.downloaded_file_deleted), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
  }

  void drag(Activity episode, int ms) throws Exception {
    android.widget.SeekBar bar = (android.widget.SeekBar) episode.findViewById(R.id.seekbar);
    // Calls the seek bar's listener directly with fromUser true, as a drag would, passing the
    // target in milliseconds.
    shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
    pump();
  }

  @Test
  public void savedPositionResumesAndRewindRestarts() throws Exception {
    Activity list = list();
    String uri = array("files")[0];
    context(list, 15, 0);
    // Advancing the main looper 30 s moves the shadow player 30000 ms. Pausing must then store
    // that position as the cache entry's count, within 1.5 s.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
    click(list, R.id.pause);
    assertEquals(30000, cache.getCount(uri), 1500);
    click(list, R.id.stop);
    // Play after stop must resume from the stored position, not from 0.
    context(list, 15, 0);
    assertEquals(30000, audio.getCurrentPosition(), 1500);
    // Rewind must reset both the player position and the stored count to 0.
    context(list, 18, 0); // "Rewind"
    assertEquals(0, audio.getCurrentPosition(), 500);
    assertEquals(0, cache.getCount(uri));
  }

  @Test
  public void seekBarSeeksThePlayingEpisode() throws Exception {
    Activity episode = episode(list(), 0);
    click(episode, R.id.play);
    drag(episode, 20000);
    // Dragging to 20000 must seek the player to that position within 0.5 s.
    assertEquals(20000, audio.getCurrentPosition(), 500);
  }

  @Test
  public void repeatModesChangeWhatComesNext() throws Exception {
    Activity list = list();
    // Each tap advances the repeat mode one step, so two taps go from off to ALL_TRACKS.
    click(list, R.id.indicator_repeat_box);
    click(list, R.id.indicator_repeat_box);
    assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode()); // the box goes off, one, all
    context(list, 15, 0);
    shadowOf(list).clickMenuItem(R.id.repeat_mode_single);
    pump();
    // With single-track repeat, idling 61 s runs past the 60 s duration from setUp, and track 0
    // must play again.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
    pump();
    assertEquals(0, audio.getCurrentTrackIndex());
    assertTrue(audio.isPlaying());
    shadowOf(list).clickMenuItem(R.id.repeat_mode_off);
    pump();
    // With repeat off, the next end of track 0 must move playback on to track 1.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
    pump();
    assertEquals(1, audio.getCurrentTrackIndex());
  }

  @Test
  public void shareSendsListeningToText() throws Exception {
    Activity list = list();
    // Share on row 0 must start ACTION_SEND whose text begins with listening_to formatted with the
    // first title and ends with the first file's URI.
    context(list, 4, 0);
    Intent send = shadowOf(list).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, send.getAction());
    String text = send.getStringExtra(Intent.EXTRA_TEXT);
    assertTrue(text, text.startsWith(app.getString(R.string.listening_to, array("titles")[0])));
    assertTrue(text.endsWith(array("files")[0]));
  }

  /** The action bar's menu, as the screen fills it. */
  android.view.Menu optionsMenu(Activity a) throws Exception {
    // MenuBuilder is an internal class, so it is created by reflection. onCreatePanelMenu fills it
    // as the action bar would, and the menu stays usable for later checks.
    android.view.Menu menu = (android.view.Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
        .getConstructor(android.content.Context.class).newInstance(a);
    a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
    return menu;
  }

  @Test
  public void refreshReExpandsTheFeedWithItsSpinner() throws Exception {
    Activity list = list();
    android.view.Menu menu = optionsMenu(list);
    int rows = ((android.app.ListActivity) list).getListAdapter().getCount();
    shadowOf(list).clickMenuItem(R.id.refresh);
    // Refresh must queue the playlist manager's EXPAND request. peek leaves it queued, so pump
    // still runs it.
    assertTrue(shadowOf(app).peekNextStartedService().getAction().endsWith("PlaylistManager.action.EXPAND"));
    // While the request is pending, the refresh item carries an action view. After pump it must be
    // gone and the row count unchanged.
    assertNotNull(menu.findItem(R.id.refresh).getActionView());
    pump();
    assertNull(menu.findItem(R.id.refresh).getActionView());
    assertEquals(rows, ((android.app.ListActivity) list).getListAdapter().getCount());
  }

  @Test
  public void playlistAndCacheStateComeBackAfterRecreate() throws Exception {
    Activity list = list();
    context(list, 12, 1); // long-press row 1, "Download"
    int rows = ((android.app.ListActivity) list).getListAdapter().getCount();
    // recreate rebuilds the screen, and both the row count and row 1's DOWNLOADED label must come
    // back.
    listScreen.recreate();
    pump();
    ListView view = ((android.app.ListActivity) listScreen.get()).getListView();
    assertEquals(rows, view.getAdapter().getCount());
    assertEquals(CacheState.DOWNLOADED.getLabel(app),
        ((TextView) view.getAdapter().getView(1, null, view).findViewById(R.id.status)).getText().toString());
  }

  @Test
  public void preferencesPlayModeMakesPlayDownloadFirst() throws Exception {
    Activity episode = episode(list(), 1);
    shadowOf(episode).clickMenuItem(R.id.preferences);
    Intent open = shadowOf(episode).getNextStartedActivity();
    // Built from the intent the menu started. Setting play_mode to DOWNLOAD stores the choice, and
    // the episode screen is then cycled as on returning.
    PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class, open).setup().get();
    @SuppressWarnings("deprecation")
    android.preference.ListPreference mode = (android.preference.ListPreference) prefs.findPreference("play_mode");
    mode.setValue("DOWNLOAD");
    episodeScreen.pause().stop().restart().start().resume(); // back from the preferences
    pump();
    click(episode, R.id.play);
    // Play in DOWNLOAD mode must leave the file on disk and play it as a local file.
    assertTrue(new java.io.File(cache.getPath(array("files")[1])).exists());
    assertTrue(audio.isPlayingLocalFile());
  }

  @Test
  public void missingRemoteFileShowsTheErrorText() throws Exception {
    Activity episode = episode(list(), 1);
    HostStub.start(HostStub.PORT, "stubs/hostdata/pages"); // a host without the episode
    try {
      context(episode, 0, 12);
    } finally {
      // The finally restores the full host root even when the context call throws, so later tests
      // see all the data.
      HostStub.start(HostStub.PORT, "stubs/hostdata");
    }
    // Formatting error_message with an empty argument and trimming keeps only its fixed text, so
    // any error detail may follow. The status is also the failure message.
    assertTrue(status(episode), status(episode).startsWith(app.getString(R.string.error_message, "").trim()));
  }

  /** The groups of the long-press menu that a row of the list offers. */
  Set<Integer> contextGroups(Activity list, int row) {
    ContextMenuBuilder menu = new ContextMenuBuilder(list);
    // The menu info uses row as both position and id, so onCreateContextMenu builds that row's
    // items. Only group ids are kept, since groups name the actions.
    list.onCreateContextMenu(menu, ((android.app.ListActivity) list).getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
    Set<Integer> groups = new HashSet<Integer>();
    for (int i = 0; i < menu.size(); i++) {
      groups.add(menu.getItem(i).getGroupId());
    }
    return groups;
  }

  @Test
  public void listOffersCancelNotDeleteWhileDownloading() throws Exception {
    Activity list = list();
    // The state is set directly on the cache, so no download has to be running.
    cache.setState(array("files")[1], CacheState.DOWNLOADING);
    Set<Integer> groups = contextGroups(list, 1);
    // While downloading, the Cancel group 13 must be offered and group 19, marked Delete below,
    // must not.
    assertTrue(groups.contains(13));
    assertFalse(groups.contains(19));
  }

  @Test
  public void listOffersNoDownloadForALiveStream() throws Exception {
    // Row 2 is the live stream, so the Download group 12 must not be offered.
    assertFalse(contextGroups(list(), 2).contains(12));
  }

  @Test
  public void aDownloadedEpisodeStaysPinnedWhenTheListStartsAgain() throws Exception {
    context(list(), 12, 1); // long-press row 1, "Download"
    // The list and both services are torn down before fresh services start, so the pinned state
    // must come back from the cache file.
    listScreen.pause().stop().destroy();
    audio.onDestroy();
    cache.onDestroy(); // saves the cache file
    pump();
    startServices();
    ShadowPausedAsyncTask.overrideExecutor(new Executor() {
      public void execute(Runnable task) {
        task.run(); // the refresh task that the cache's LOADED starts ends within pump()
      }
    });
    Activity list = list();
    Set<Integer> groups = contextGroups(list, 1);
    assertTrue(groups.toString(), groups.contains(15) && groups.contains(19)); // Play and Delete
    // Play on row 1 must now use the downloaded file rather than stream it.
    context(list, 15, 1);
    assertTrue(audio.isPlayingLocalFile());
  }

  @Test
  public void cancelStopsARunningDownload() throws Exception {
    Activity episode = episode(list(), 1);
    String uri = array("files")[1];
    java.nio.file.Path host = java.nio.file.Files.createTempDirectory("host");
    // A temporary host root holds the episode's URL path with .stream appended and a bitrate line,
    // so the stub keeps serving data.
    java.nio.file.Path endless = host.resolve(new java.net.URL(uri).getPath().substring(1) + ".stream");
    java.nio.file.Files.createDirectories(endless.getParent());
    java.nio.file.Files.write(endless, "bitrate=32".getBytes());
    HostStub.start(HostStub.PORT, host.toString()); // the episode never ends: a download that runs
    try {
      shadowOf(episode).clickMenuItem(R.id.download);
      shadowOf(Looper.getMainLooper()).idle();
      // The download is run by hand: the started intent goes to a FileDownloader whose
      // onHandleIntent runs on its own thread, leaving this thread free to cancel.
      Intent get = shadowOf(app).getNextStartedService();
      FileDownloader downloader = Robolectric.buildService(FileDownloader.class, get).create().get();
      Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
      m.setAccessible(true);
      Thread running = new Thread() {
        public void run() {
          try {
            m.invoke(downloader, get);
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      };
      running.start();
      await(new Callable<Boolean>() {
        public Boolean call() {
          return cache.getStateOf(uri) == CacheState.DOWNLOADING;
        }
      });
      // Cancel is picked only after the cache reports DOWNLOADING. Its intent reaches the
      // downloader through onStartCommand while the first request still runs, and the worker then
      // gets 5 s to end.
      shadowOf(episode).clickMenuItem(R.id.cancel_download);
      Intent cancel = shadowOf(app).getNextStartedService();
      downloader.onStartCommand(cancel, 0, 2);
      running.join(5000);
      m.invoke(downloader, cancel); // the service's queue hands the cancel to its worker too
      pump();
    } finally {
      HostStub.start(HostStub.PORT, "stubs/hostdata");
    }
    // After cancelling, the status must show CANCELLED and no file may remain at the cache path.
    assertEquals(CacheState.CANCELLED.getLabel(app), status(episode));
    assertFalse(new java.io.File(cache.getPath(uri)).exists());
  }

  @Test
  public void listShowsTheTracksOfItsArrays() throws Exception {
    ListView list = ((android.app.ListActivity) list()).getListView();
    String[] titles = array("titles");
    // The count is only bounded below by titles.length - 1, and the first two rows must show the
    // first two titles in order.
    assertTrue(list.getAdapter().getCount() >= titles.length - 1);
    assertEquals(titles[0], rowTitle(list, 0));
    assertEquals(titles[1], rowTitle(list, 1));
  }

  @Test
  public void downloadWithAutoplayStartsPlaybackWhenItEnds() throws Exception {
    list();
    String uri = array("files")[1];
    // The download request goes straight to the cache service with AUTOPLAY set, and the
    // FileDownloader it starts is run inline.
    cache.onStartCommand(new Intent(AudioCacheService.ACTION_DOWNLOAD)
        .putExtra(P + "extra.FROM_URI", uri).putExtra(P + "extra.AUTOPLAY", true), 0, 1);
    Intent download = shadowOf(app).getNextStartedService();
    Robolectric.buildService(FileDownloader.class, download).create().get().onHandleIntent(download);
    shadowOf(Looper.getMainLooper()).idle();
    // When the download ends, the cache must start AudioService's PLAY action with TRACK_INDEX 1,
    // the downloaded row. The default -1 would show that the extra is missing.
    Intent play = shadowOf(app).getNextStartedService();
    assertEquals(P + "audio.action.PLAY", play.getAction());
    assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
    assertEquals(1, play.getIntExtra(P + "extra.TRACK_INDEX", -1));
  }
}
