package com.mivorio.dev31753.app106535;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.AdapterView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * 7208 only: its list tests the downloaded file (not any cache entry) before offering Download/Cancel
 * or Delete; its track-info group runs through its own renamed helpers to dialog 2.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast7208Test {
  @Test
  public void listOffersCancelNotDeleteWhileDownloading() throws Exception {
    PodcastSectionsTest h = new PodcastSectionsTest("7208");
    h.setUp();
    Podcast7208 list = (Podcast7208) h.list();
    h.cache.setState(list.playlist.getItemUri(1), CacheState.DOWNLOADING);
    ContextMenuBuilder menu = new ContextMenuBuilder(list);
    list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, 1, 1));
    Set<Integer> groups = new HashSet<>();
    for (int i = 0; i < menu.size(); i++) {
      groups.add(menu.getItem(i).getGroupId());
    }
    assertTrue(groups.contains(13));
    assertFalse(groups.contains(19));
  }

  @Test
  public void trackInfoGroupShowsDialog2ForAnAssetAndALiveStream() throws Exception {
    PodcastSectionsTest h = new PodcastSectionsTest("7208");
    h.setUp();
    Podcast7208 list = (Podcast7208) h.list();
    for (int row : new int[] {0, 2}) {
      RoboMenuItem item = new RoboMenuItem(row);
      item.setGroupId(6);
      list.onContextItemSelected(item);
      for (int i = 0; i < 50 && !list.showingTrackInfo; i++) {
        Thread.sleep(100);
        h.pump();
      }
      Dialog d = ShadowDialog.getLatestDialog();
      assertTrue(d.isShowing());
      assertTrue(((TextView) d.findViewById(R.id.title_text)).getText().toString().startsWith(list.playlist.getItem(row).getTitle()));
      ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
      h.pump();
      assertFalse(list.showingTrackInfo);
      list.removeDialog(2); // Robolectric prepares a kept dialog only when it creates it
    }
    assertTrue(list.trackInfoShoutcast.startsWith(list.getString(R.string.metadata_status_online)));
  }
}
