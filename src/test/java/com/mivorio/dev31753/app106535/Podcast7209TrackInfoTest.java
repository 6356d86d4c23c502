package com.mivorio.dev31753.app106535;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** 7209's own live-stream info callback: the track-info group fills dialog 2 from the station's stats. */
@RunWith(RobolectricTestRunner.class)
public class Podcast7209TrackInfoTest {
  @Test
  public void liveStreamTrackInfoShowsTheStationStats() throws Exception {
    PodcastSectionsTest h = new PodcastSectionsTest("7209");
    h.setUp();
    Activity list = h.list();
    list.onContextItemSelected(new RoboMenuItem(2) { // row 2: the live stream
      @Override public int getGroupId() { return Podcast7209.AUDIO_CONTEXT_SHOW_TRACK_INFO_GROUP_ID; }
    });
    Dialog d = null;
    for (int i = 0; i < 100 && (d == null || d.findViewById(R.id.shoutcast_text) == null); i++) {
      Thread.sleep(50);
      h.pump();
      d = ShadowDialog.getLatestDialog();
    }
    String title = ((TextView) d.findViewById(R.id.title_text)).getText().toString();
    assertTrue(title.startsWith(h.array("titles")[2]));
    String stats = ((TextView) d.findViewById(R.id.shoutcast_text)).getText().toString();
    assertTrue(stats.startsWith(list.getString(R.string.metadata_status_online)));
    assertTrue(stats.contains(list.getString(R.string.metadata_bitrate, 32)));
  }
}
