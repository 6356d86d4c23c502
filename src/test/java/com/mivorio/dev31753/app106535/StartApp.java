/*
 * Launches the activity named by the manifest's launch intent and prints what a person would see:
 * the title, each navigation spinner section with the selected one starred, the URL loaded into
 * the web view, and that page's text. The page text is read from the app's assets, since the
 * shadow web view renders nothing.
 */
package com.mivorio.dev31753.app106535;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: builds the manifest's launcher activity and prints what a person would see. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is resolved by name from the launch intent, so this test tracks
        // whatever the manifest declares.
        Class<? extends Activity> launcher =
            Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("Launcher: " + launcher.getSimpleName() + ", title: " + activity.getTitle());
        Spinner navigation = findSpinner(activity.getWindow().getDecorView());
        System.out.println("Navigation (" + navigation.getCount() + " sections):");
        for (int i = 0; i < navigation.getCount(); i++) {
            // " * " marks the selected section. Other sections get three spaces so the names line
            // up.
            System.out.println((i == navigation.getSelectedItemPosition() ? " * " : "   ")
                + navigation.getItemAtPosition(i));
        }
        String url = shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadedUrl();
        System.out.println("Page loaded: " + url);
        InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()));
        try {
            // The "\A" delimiter makes the scanner return the whole stream as one token. The head
            // block and every tag become spaces and runs of whitespace collapse, so
            // "<p>Hi</p>\n<p>there</p>" prints as "Hi there".
            System.out.println("Page text: "
                + new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("(?s)<head>.*</head>|<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        } finally {
            in.close();
        }
    }

    /**
     * Depth-first search that returns the first Spinner in child order, or null if the tree holds
     * none.
     */
    static Spinner findSpinner(View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
