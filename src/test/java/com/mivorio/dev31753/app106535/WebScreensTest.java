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

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {Html5485.class, true}, {Html5486.class, true}, {Html5489.class, true},
            {Html5490.class, false}, {Html5526.class, false}, {Html5527.class, false},
            {Html5528.class, false}, {Html5529.class, true}, {Html5530.class, true},
            {Html5531.class, true}, {Html14388.class, false}, {Html14389.class, true}});
    }

    private final Class<? extends Activity> screen;
    private final boolean checksPath;
    private final String folder;

    public WebScreensTest(Class<? extends Activity> screen, boolean checksPath) {
        this.screen = screen;
        this.checksPath = checksPath;
        this.folder = "file:///android_asset/" + screen.getSimpleName();
    }

    private Activity start(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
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
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link)) {
            webView.loadUrl(link);
            web(activity).pushEntryToHistory(link);
        }
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(folder + "/index.html", webView.getOriginalUrl());
    }

    @Test
    public void navigationPageOpensAndDotDotIsRefusedWhereChecked() {
        assertEquals(folder + "/page2.html", web(start("/page2.html")).getLastLoadedUrl());
        String escape = "/../Html5486/page2.html";
        assertEquals(checksPath ? folder + "/index.html" : folder + escape,
            web(start(escape)).getLastLoadedUrl());
    }

    @Test
    public void dialogZeroOpensFromTheCommonMenuItem() {
        Activity activity = start(null);
        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
