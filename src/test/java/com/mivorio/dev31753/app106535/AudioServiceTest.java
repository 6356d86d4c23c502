/*
 * Robolectric tests of AudioService and SoundboardService, driven the way the screens drive them:
 * bind, hand over a playlist, send action intents, then read the state, error and now-playing
 * broadcasts. Media players are shadowed with fixed 60-second tracks. The live-stream tests use a
 * stub host on a local port and poll the main looper while real AsyncTask threads run. Covered are
 * repeat-mode navigation, unreadable files, a late stream title, the end of the last track,
 * restart of a dropped stream, audio focus and the soundboard's URL action.
 */
package com.mivorio.dev31753.app106535;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import com.mivorio.dev31753.hoststub.HostStub;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
  private static final String P = "com.mivorio.dev31753.app106535.";
  /**
   * These URIs serve only as keys for the shadow player's media info and exceptions.
   */
  private static final String A = "http://127.0.0.1:9/a.mp3", B = "http://127.0.0.1:9/b.mp3";
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<AudioService> services = new ArrayList<AudioService>();

  /** Stops what a test left running (stream-title tasks), so that it can't report into the next test. */
  @After
  public void destroyServices() {
    for (AudioService svc : services) svc.onDestroy();
  }

  /** A service bound the way the screens bind it, holding a two-track playlist. */
  private AudioService bind(Class<? extends AudioService> type, String trackType, String... uris) {
    for (String uri : uris) {
      // MediaInfo(60000, 0): each track lasts 60 s and finishes preparing with no delay.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new MediaInfo(60000, 0));
    }
    Intent cacheIntent = new Intent(app, AudioCacheService.class);
    // AudioService binds to the cache service; this routes that bind to a real cache instance's
    // binder.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
        cacheIntent.getComponent(), Robolectric.buildService(AudioCacheService.class).create().get().onBind(cacheIntent));
    AudioService created = Robolectric.buildService(type).create().get();
    Intent start = new Intent(P + "audio.action.START").putExtra(P + "extra.PLAYER_TYPE", 2);
    // The start intent goes to onBind, and the instance taken from the returned ServiceBinder is
    // the one under test.
    AudioService svc = (AudioService) ((ServiceBinder) created.onBind(start)).getService();
    services.add(svc);
    svc.setPlaylist(new PlaylistBuilder(app).setId("t/list")
        .addTracks(uris, uris, new String[0], new String[] {trackType, trackType}).build());
    return svc;
  }

  private void send(AudioService svc, String action, int index) {
    Intent intent = new Intent(action, null, app, svc.getClass());
    // A negative index sends the action with no extras, which is how next and previous are sent
    // here.
    if (index >= 0) {
      intent.putExtra(P + "extra.TRACK_INDEX", index).putExtra(P + "extra.PLAYER_TYPE", 2);
    }
    svc.onStartCommand(intent, 0, 1);
    // Idling delivers the work and broadcasts the service posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Intent last(String broadcast) {
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // Searches from the end, so the newest broadcast with that action is returned; null if there
    // is none.
    for (int i = sent.size() - 1; i >= 0; i--) {
      if ((P + "broadcast." + broadcast).equals(sent.get(i).getAction())) return sent.get(i);
    }
    return null;
  }

  private String lastState() {
    return last("STATE_CHANGED").getStringExtra(P + "extra.STATE");
  }

  @Test
  public void nextAndPreviousFollowTheRepeatMode() {
    AudioService svc = bind(AudioService.class, "uri", A, B);
    // Starts at track 1 (B); with ALL_TRACKS, next wraps to 0 and previous wraps back to 1.
    send(svc, svc.getPlayAction(), 1);
    svc.setRepeatMode(RepeatMode.ALL_TRACKS);
    send(svc, svc.getNextAction(), -1);
    assertEquals(0, svc.getCurrentTrackIndex());
    send(svc, svc.getPreviousAction(), -1);
    assertEquals(1, svc.getCurrentTrackIndex());
    assertTrue(svc.isPlaying());

    // Without repeat, next at the end stops.
    svc.setRepeatMode(RepeatMode.OFF);
    send(svc, svc.getNextAction(), -1);
    assertEquals("Stopped", lastState());
  }

  @Test
  public void anUnreadableTrackIsReportedAsError() {
    // The IOException registered for B makes playing track 1 fail at the data source.
    ShadowMediaPlayer.addException(DataSource.toDataSource(B), new IOException("gone"));
    AudioService svc = bind(AudioService.class, "uri", A, B);
    send(svc, svc.getPlayAction(), 1);
    assertEquals(app.getString(R.string.error_accessing_audio_file),
        last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
    assertEquals("Stopped", lastState());
  }

  /** Runs the main looper (and the AsyncTasks' real threads) until the state broadcast is seen. */
  private void awaitState(String state) throws InterruptedException {
    // At most 100 rounds of 50 ms, about 5 s; sleeping lets the task threads run, and idling
    // delivers their results.
    for (int i = 0; i < 100 && (last("STATE_CHANGED") == null || !state.equals(lastState())); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    assertEquals(state, lastState());
  }

  /** The stand-in host on its port; returns the base URL of its live streams. */
  private static String startHost() throws IOException {
    HostStub.start(HostStub.PORT, "stubs/hostdata");
    return "http://127.0.0.1:" + HostStub.PORT + "/live/";
  }

  @Test
  public void liveStreamGetsItsStreamTitleAsNowPlayingText() throws Exception {
    String host = startHost();
    AudioService svc = bind(AudioService.class, "stream", host + "nightjazz", B); // its title fills its metadata block
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host + "nightjazz"), new MediaInfo(60000, -1)); // no 7.html title yet
    send(svc, svc.getPlayAction(), 0);
    for (int i = 0; i < 100 && last("NOW_PLAYING_TEXT_CHANGED") == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // The now-playing text and the item in the state broadcast both carry the stream's title, not
    // the playlist title.
    assertEquals("Bar FM night jazz", svc.getNowPlayingText());
    assertEquals("Bar FM night jazz", ((AudioItem) last("STATE_CHANGED").getParcelableExtra(P + "extra.CURRENT_ITEM")).getTitle());
  }

  @Test
  public void aStreamTitleThatArrivesAfterTheTrackChangedLeavesTheNewItemAlone() throws Exception {
    String radio = startHost() + "radio7207";
    AudioService svc = bind(AudioService.class, "uri", A, radio);
    svc.setPlaylist(new PlaylistBuilder(app).setId("t/list")
        .addTracks(new String[] {A, radio}, new String[] {"A", "radio"}, new String[0], new String[] {"uri", "stream"}).build());
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio), new MediaInfo(60000, -1)); // still buffering
    // Plays the stream at index 1 and then goes back to A while the stream is still preparing; the
    // 40 rounds give its title lookup time to report.
    send(svc, svc.getPlayAction(), 1);
    send(svc, svc.getPreviousAction(), -1);
    for (int i = 0; i < 40; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Track A must keep its own URI and title even after the stream's lookup finishes.
    assertEquals(A, svc.getCurrentItem().getUri());
    assertEquals("A", svc.getCurrentItem().getTitle());
  }

  @Test
  public void theLastTrackPlayedToItsEndPlaysAgainFromTheStart() {
    AudioService svc = bind(AudioService.class, "uri", A, B);
    svc.setRepeatMode(RepeatMode.OFF);
    send(svc, svc.getPlayAction(), 1);
    // Idling 61 s plays the 60 s last track to its end, and with repeat off the service stops.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    assertEquals("Stopped", lastState());
    // The position stored for B is passed as the seek target, yet playback must begin at 0 once
    // the track has ended.
    svc.onStartCommand(new Intent(svc.getPlayAction(), null, app, AudioService.class).putExtra(P + "extra.TRACK_INDEX", 1)
        .putExtra(P + "extra.PLAYER_TYPE", 2).putExtra(P + "extra.SEEK_TO", svc.cacheService.getCount(B)), 0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(svc.isPlaying());
    assertEquals(0, svc.getCurrentPosition());
  }

  @Test
  public void droppedStreamIsRestartedWhileOnlineElseReported() throws Exception {
    String host = startHost();
    AudioService svc = bind(AudioService.class, "stream", host + "radio7208", host + "gone");
    send(svc, svc.getPlayAction(), 0);
    // Error 100 on radio7208 is expected to stop the player and then bring it back to Playing.
    shadowOf(svc.player).invokeErrorListener(100, 0);
    awaitState("Stopped");
    awaitState("Playing");
    assertTrue(svc.player.isPlaying());

    send(svc, svc.getPlayAction(), 1);
    // The same error on the "gone" stream must instead end in the error broadcast and the Stopped
    // state.
    shadowOf(svc.player).invokeErrorListener(100, 0);
    for (int i = 0; i < 100 && last("ERROR") == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(app.getString(R.string.error_accessing_audio_file), last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
    assertEquals("Stopped", lastState());
  }

  @Test
  public void focusLossPausesOrDucksAndGainResumes() {
    AudioService svc = bind(AudioService.class, "uri", A, B);
    send(svc, svc.getPlayAction(), 0);
    AudioManager.OnAudioFocusChangeListener focus = shadowOf(
        (AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
    // A duckable loss keeps playing at DUCK_VOLUME, a full loss pauses, and regaining focus
    // resumes at volume 1.0.
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    assertTrue(svc.player.isPlaying());
    assertEquals(AudioService.DUCK_VOLUME, shadowOf(svc.player).getLeftVolume(), 0.001f);
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    assertFalse(svc.player.isPlaying());
    focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    assertTrue(svc.player.isPlaying());
    assertEquals(1.0f, shadowOf(svc.player).getLeftVolume(), 0.001f);
  }

  @Test
  public void soundboardPlaysTheUrlItIsGiven() {
    AudioService svc = bind(SoundboardService.class, "uri", A, B);
    // The URL to play is the intent's data, here B, rather than a track index.
    svc.onStartCommand(new Intent(P + "soundboard.action.URL", Uri.parse(B), app, SoundboardService.class), 0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(svc.player.isPlaying());
    assertEquals(B, svc.getCurrentItem().getUri());
    assertEquals("Playing", lastState());
  }
}
