/*
 * Builds the Html5485 screen under Robolectric and checks that its navigation spinner holds 18
 * entries. It then selects entry 3 and expects the screen to start an intent for Html5490.
 */
package com.mivorio.dev31753.app106535;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void listsEighteenSectionsAndOpensAnotherWebScreen() {
        Activity activity = Robolectric.buildActivity(Html5485.class).setup().get();
        Spinner navigation = StartApp.findSpinner(activity.getWindow().getDecorView());
        assertEquals(18, navigation.getCount());
        assertEquals("Html5490", navigation.getItemAtPosition(3));
        navigation.setSelection(3);
        // Selection callbacks are posted to the main looper, so without idling here no activity
        // start would have been recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Html5490.class.getName(), next.getComponent().getClassName());
    }
}
