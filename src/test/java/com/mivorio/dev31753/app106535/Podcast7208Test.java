package com.mivorio.dev31753.app106535;

import static org.junit.Assert.*;

import android.widget.AdapterView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 7208 only: its list tests the downloaded file (not any cache entry) before offering Download/Cancel or Delete. */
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
}
