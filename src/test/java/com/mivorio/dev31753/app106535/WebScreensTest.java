/*
 * Runs the same checks against each of the twelve web screen activities. Each test builds the
 * screen through an intent, which may carry a navigation page, and then inspects the shadow of its
 * web view (webView1): the loaded URL, reloads, history and the web view client. The screen's
 * asset folder is derived from its class name, so adding a screen only needs a new row in the
 * parameter list.
 */
package com.mivorio.dev31753.app106535;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The twelve web screens, one template: each job once per screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * The name pattern labels each run with its activity class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {Html5485.class}, {Html5486.class}, {Html5489.class}, {Html5490.class},
            {Html5526.class}, {Html5527.class}, {Html5528.class}, {Html5529.class},
            {Html5530.class}, {Html5531.class}, {Html14388.class}, {Html14389.class}});
    }

    private final Class<? extends Activity> screen;
    private final String folder;

    public WebScreensTest(Class<? extends Activity> screen) {
        this.screen = screen;
        this.folder = "file:///android_asset/" + screen.getSimpleName();
    }

    private Activity start(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // A null page leaves the extra unset in effect, and the screen falls back to its index
        // page.
        intent.putExtra("com.mivorio.dev31753.app106535.NAVIGATION_PAGE", page);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView1));
    }

    @Test
    public void loadsItsPageAndReloads() throws Exception {
        Activity activity = start(null);
        String url = web(activity).getLastLoadedUrl();
        assertEquals(folder + "/index.html", url);
        // Opening the asset throws if the file is missing, so this checks that the loaded page
        // really exists and not just that its URL is right.
        activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals(1, web(activity).getReloadInvocations());
    }

    @Test
    public void backAfterFollowingALinkReturns() {
        Activity activity = start(null);
        WebView webView = activity.findViewById(R.id.webView1);
        String link = folder + "/page2.html";
        // What WebView does on a tap: asks the client, then loads the link itself (the shadow keeps no history).
        web(activity).pushEntryToHistory(web(activity).getLastLoadedUrl());
        // The link is loaded here only if the client declines to handle it, as a real WebView
        // would do.
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link)) {
            webView.loadUrl(link);
            web(activity).pushEntryToHistory(link);
        }
        // Returning true means the back key was consumed by navigating back in the web view
        // instead of closing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(folder + "/index.html", webView.getOriginalUrl());
    }

    @Test
    public void aLinkThatNoAppOpensLeavesThePage() {
        Activity activity = start(null);
        WebView webView = activity.findViewById(R.id.webView1);
        // With activity checking on, starting an activity that nothing resolves throws. A link
        // with an unknown scheme then finds no app, and the client still reports the URL as
        // handled, so the web view does not try to load it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "nosuchapp:page"));
    }

    @Test
    public void navigationPageOpensAndDotDotIsRefused() {
        assertEquals(folder + "/page2.html", web(start("/page2.html")).getLastLoadedUrl());
        // A navigation page containing ".." would leave this screen's folder, here reaching into
        // Html5486's, so the screen loads its own index instead.
        assertEquals(folder + "/index.html", web(start("/../Html5486/page2.html")).getLastLoadedUrl());
    }

    @Test
    public void dialogZeroOpensFromTheCommonMenuItem() {
        Activity activity = start(null);
        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The about dialog is an AlertDialog whose message view holds the version text.
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
