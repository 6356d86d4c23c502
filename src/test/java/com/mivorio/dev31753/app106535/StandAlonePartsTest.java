/*
 * Unit tests that drive four standalone components directly, without launching the app: the
 * sliding panel's toggle and saved state, a banner placed into a layout stub or slid in and out,
 * the activity ranker's ordering from usage history, and the repeating task. Timed behaviour is
 * checked by advancing Robolectric's paused main looper, so each check fixes a window in which a
 * change must happen.
 */
package com.mivorio.dev31753.app106535;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StandAlonePartsTest {

    /** Test-only banner: a plain text row shown in the stub of R.layout.banner_host. */
    static class TextBanner extends AnimatedBanner {
        /**
         * Both overrides return true, so neither the inflate callback nor the availability check
         * can stop the banner from showing.
         */
        @Override protected boolean onInflated(View view) { return true; }
        @Override protected int getLayoutId() { return android.R.layout.simple_list_item_1; }
        @Override protected boolean isAvailable() { return true; }
        @Override protected int getStubId() { return R.id.bannerStub; }
    }

    @Test
    public void panelOpensClosesAndRestoresItsState() {
        // A panel built with no attribute set. Three toggles go VISIBLE, GONE, VISIBLE, so the
        // saved state records an open panel.
        SlidingPanel panel = new SlidingPanel(RuntimeEnvironment.getApplication(), null);
        panel.toggle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.toggle();
        assertEquals(View.GONE, panel.getVisibility());
        panel.toggle();

        Parcel parcel = Parcel.obtain();
        panel.onSaveInstanceState().writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or the creator would read from the end of
        // what was just written.
        parcel.setDataPosition(0);
        Parcelable restored = (Parcelable) SlidingPanel.SavedState.CREATOR.createFromParcel(parcel);
        SlidingPanel other = new SlidingPanel(RuntimeEnvironment.getApplication(), null);
        // The second panel starts hidden so that VISIBLE after the restore can only come from the
        // parcelled state. The toggle that follows shows the restored state also drives the next
        // toggle.
        other.setVisibility(View.GONE);
        other.onRestoreInstanceState(restored);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.toggle();
        assertEquals(View.GONE, other.getVisibility());
    }

    @Test
    public void bannerSlidesIntoItsStubAndOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.banner_host);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(new TextBanner().showIn(activity));
        // After showIn the content view still holds a single child, so the banner went into the
        // stub inside the host layout rather than being added beside it.
        assertEquals(1, content.getChildCount());
        assertEquals(View.VISIBLE, content.getChildAt(0).getVisibility());

        assertTrue(new TextBanner().showAnimated(activity, content, AdPosition.DOWN));
        View slid = content.getChildAt(1);
        // Visible after 19 seconds and gone after 21, so the animated banner hides itself
        // somewhere between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(View.VISIBLE, slid.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, slid.getVisibility());
    }

    /**
     * Only the package name is set. The history entries below use the component names "a/.A",
     * "b/.B" and "c/.C" for the packages a, b and c.
     */
    private static ActivityScore score(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        return new ActivityScore(info);
    }

    @Test
    public void rankerPutsTheNewestHistoryFirst() {
        ActivityScore a = score("a"), b = score("b"), c = score("c");
        // A mutable copy, because the ranker's result is read back from this same list.
        List scores = new ArrayList(Arrays.asList(a, b, c));
        // Oldest first; x has no score and ages nothing.
        List history = Arrays.asList(new ComponentTimeWeight("a/.A", 1, 1f), new ComponentTimeWeight("b/.B", 2, 1f),
                new ComponentTimeWeight("c/.C", 3, 1f), new ComponentTimeWeight("x/.X", 4, 1f));
        new ActivityRanker(new ActivityInfoHolder(), (byte) 0).onListsLoaded(scores, history);
        // The list is reordered in place into reverse history order: c, the newest, comes first.
        assertEquals(Arrays.asList(c, b, a), scores);
        assertEquals(0.9025f, a.weight, 1e-5f);
    }

    @Test
    public void repeatingTaskRepeatsUntilStopped() {
        int[] runs = {0};
        RepeatingTask task = new RepeatingTask(new Runnable() {
            public void run() {
                runs[0]++;
            }
        });
        // Start is called twice, yet only three runs happen in 1.6 seconds, so the second call
        // does not add a second chain of runs.
        task.start();
        task.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(3, runs[0]);
        task.stop();
        // After stop, two more seconds of looper time bring no further runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, runs[0]);

        // A task that stops itself during its own run runs no more.
        RepeatingTask[] own = {null};
        own[0] = new RepeatingTask(new Runnable() {
            public void run() {
                runs[0]++;
                own[0].stop();
            }
        });
        own[0].start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // One more run brings the count from 3 to 4, so a stop issued from inside the run cancels
        // the next scheduled run.
        assertEquals(4, runs[0]);
    }
}
