package com.mivorio.dev31753.app106535;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Podcast7208FlowTest {
  private HttpServer server;
  private Application app;
  private AudioService audio;
  private AudioCacheService cache;

  @Before
  public void setUp() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    app = RuntimeEnvironment.getApplication();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
    server.createContext("/", ex -> {
      String p = ex.getRequestURI().getPath();
      byte[] body;
      if (p.endsWith("feed.xml")) {
        body = ("<rss xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel><item><title>Ep one</title><description>First</description>"
            + "<pubDate>Mon, 14 Dec 2026 10:00:00 GMT</pubDate><itunes:duration>0:05</itunes:duration>"
            + "<enclosure url=\"http://127.0.0.1:8765/Podcast7208/ep1.wav\"/></item>"
            + "<item><title>Ep two</title><description>Gone</description>"
            + "<enclosure url=\"http://127.0.0.1:8765/Podcast7208/missing.mp3\"/></item></channel></rss>").getBytes();
      } else if (p.endsWith("ep1.wav")) {
        body = new byte[5000];
      } else {
        ex.sendResponseHeaders(404, -1);
        ex.close();
        return;
      }
      ex.sendResponseHeaders(200, body.length);
      try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    });
    server.start();
    cache = Robolectric.buildService(AudioCacheService.class).create().get();
    bind(AudioCacheService.class, "com.mivorio.dev31753.app106535.AudioCache.action.START", cache.onBind(new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START")));
    bind(AudioCacheService.class, null, cache.onBind(new Intent("com.mivorio.dev31753.app106535.AudioCache.action.START")));
    audio = Robolectric.buildService(AudioService.class).create().get();
    bind(AudioService.class, "com.mivorio.dev31753.app106535.audio.action.START", audio.onBind(new Intent()));
  }

  private void bind(Class<?> c, String action, android.os.IBinder b) {
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, c), new ComponentName(app, c), b);
  }

  @After
  public void tearDown() { server.stop(0); }

  private void runManagers() {
    Intent i;
    while ((i = shadowOf(app).getNextStartedService()) != null) {
      if (i.getComponent() != null && i.getComponent().getClassName().equals(Podcast7208_PlaylistManager.class.getName())) {
        Podcast7208_PlaylistManager m = Robolectric.buildService(Podcast7208_PlaylistManager.class, i).create().get();
        m.onHandleIntent(i);
        shadowOf(Looper.getMainLooper()).idle();
      } else {
        System.out.println("started: " + i);
      }
    }
  }

  @Test
  public void listShowsFeedAndOpensEpisode() {
    ActivityController<Podcast7208> c = Robolectric.buildActivity(Podcast7208.class).setup();
    Podcast7208 list = c.get();
    shadowOf(Looper.getMainLooper()).idle();
    runManagers();
    ListView lv = list.getListView();
    assertEquals(3, lv.getAdapter().getCount());
    shadowOf(lv).performItemClick(0);
    Intent open = shadowOf(list).getNextStartedActivity();
    assertEquals(Podcast7208_Episode.class.getName(), open.getComponent().getClassName());
    Podcast7208_Episode ep = Robolectric.buildActivity(Podcast7208_Episode.class, open).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Ep one", ((TextView) ep.findViewById(R.id.title_text)).getText().toString());
    assertEquals("1 of 3", ((TextView) ep.findViewById(R.id.track_text)).getText().toString());
    System.out.println("date: " + ((TextView) ep.findViewById(R.id.date_text)).getText());
  }
}
