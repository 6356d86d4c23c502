/*
 * Robolectric tests of the audio cache service against a local stub host. In one test, a download
 * answered with HTML ends in the ERROR state and broadcast. In the other, a per-URI count, state
 * and pin flag survive saving the cache file and loading it into a fresh service. Helper services
 * that the cache starts are taken from the shadow application's queue and run by hand, and the
 * main looper is idled so their results reach the cache.
 */
package com.mivorio.dev31753.app106535;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import com.mivorio.dev31753.hoststub.HostStub;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
  private static final String P = "com.mivorio.dev31753.app106535.";
  private Application app;
  private AudioCacheService service;

  @Before
  public void setUp() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    app = RuntimeEnvironment.getApplication();
    HostStub.start(HostStub.PORT, "stubs/hostdata");
    service = startCache();
  }

  private AudioCacheService startCache() {
    AudioCacheService s = Robolectric.buildService(AudioCacheService.class).create().get();
    // The test works on the instance that onBind returns through ServiceBinder, just as a bound
    // client would.
    s = (AudioCacheService) ((ServiceBinder) s.onBind(new Intent(AudioCacheService.ACTION_START))).getService();
    return s;
  }

  private String url(String path) {
    return "http://localhost:" + HostStub.PORT + path;
  }

  private Intent next(Class<?> expected) {
    Intent i = shadowOf(app).getNextStartedService();
    // A call that queued a start for a different helper fails here instead of running the wrong
    // service.
    assertEquals(expected.getName(), i.getComponent().getClassName());
    return i;
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private FileDownloader download(String uri) {
    service.onStartCommand(new Intent(AudioCacheService.ACTION_DOWNLOAD)
        .putExtra(AudioCacheService.EXTRA_FROM_URI, uri), 0, 1);
    // onStartCommand only queues a FileDownloader start; the caller runs this fresh instance's
    // onHandleIntent with the queued intent.
    return Robolectric.buildService(FileDownloader.class).create().get();
  }

  private List<Intent> sent(String action) {
    List<Intent> list = new ArrayList<Intent>();
    for (Intent i : shadowOf(app).getBroadcastIntents()) {
      // Actions are the package prefix plus a suffix, e.g. P + "AudioCache.broadcast.ERROR".
      if ((P + action).equals(i.getAction())) {
        list.add(i);
      }
    }
    return list;
  }

  @Test
  public void htmlAnswerEndsInErrorForThatUri() {
    String uri = url("/pages/notice.html");
    download(uri).onHandleIntent(next(FileDownloader.class));
    idle();
    assertEquals(CacheState.ERROR, service.getStateOf(uri));
    Intent error = sent("AudioCache.broadcast.ERROR").get(0);
    assertEquals(uri, error.getStringExtra(P + "extra.FROM_URI"));
    assertEquals("Unacceptable content-type.", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
  }

  private void load(AudioCacheService s) {
    s.requestCacheFile("Podcast7207_cache.dat");
    Intent i = next(AudioCacheLoader.class);
    Robolectric.buildService(AudioCacheLoader.class).create().get().onHandleIntent(i);
    idle();
  }

  @Test
  public void savedPositionAndMapSurviveSaveAndLoad() {
    String uri = url("/episodes/episode3.wav");
    load(service);
    service.setEntry(uri, 1234, CacheState.PAUSED);
    service.setFlag(uri, true);
    service.onStartCommand(new Intent(AudioCacheService.ACTION_SAVE_CACHE)
        .putExtra(AudioCacheService.EXTRA_FILENAME, "Podcast7207_cache.dat"), 0, 2);
    Parcel parcel = Parcel.obtain();
    next(AudioCacheSaver.class).writeToParcel(parcel, 0);
    // The save intent is round-tripped through a Parcel so that the cache map is actually written
    // and read back; the class loader below lets its extras unparcel the map.
    parcel.setDataPosition(0);
    Intent save = Intent.CREATOR.createFromParcel(parcel);
    save.setExtrasClassLoader(AudioCacheMap.class.getClassLoader());
    Robolectric.buildService(AudioCacheSaver.class).create().get().onHandleIntent(save);
    idle();
    assertEquals(1, sent("AudioCache.broadcast.SAVED").size());

    // A new service instance shows that the values come from the saved file, not from memory.
    AudioCacheService restarted = startCache();
    load(restarted);
    assertEquals(1234, restarted.getCount(uri));
    assertEquals(CacheState.PAUSED, restarted.getStateOf(uri));
    assertTrue(restarted.isPinned(uri));
  }
}
