package com.mivorio.dev31753.app106535;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/** The podcast preferences screen: the play mode (stream, or download then play). */
public class PodcastPreferences extends SherlockPreferenceActivity {
    static final String PLAY_MODE = "play_mode";

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.podcast_preferences_title);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /** The play mode chosen on this screen; STREAM until the user picks another. */
    static PlayerMode getPlayerMode(Context context) {
        return PlayerMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAY_MODE, PlayerMode.STREAM.name()));
    }
}
