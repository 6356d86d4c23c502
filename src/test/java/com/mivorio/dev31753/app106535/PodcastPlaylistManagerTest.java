/*
 * Runs the PodcastNNNN_PlaylistManager service chosen by the test parameter against a HostStub
 * server and checks the broadcasts it sends. The run helper builds a request carrying a seed
 * playlist and the resource ids of the section's four track arrays. It calls the service's handler
 * on this thread and returns the last broadcast the application recorded. The tests cover
 * expanding the arrays plus the feed's episodes, saving then loading, a malformed feed and a
 * missing file.
 */
package com.mivorio.dev31753.app106535;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.mivorio.dev31753.hoststub.HostStub;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The six PodcastNNNN_PlaylistManagers: expand the track arrays, save and load, report errors. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PodcastPlaylistManagerTest
{
    /**
     * Every extra key is this fixed prefix plus a name, while action and broadcast prefixes carry
     * the podcast number.
     */
    private static final String EXTRA = "com.mivorio.dev31753.app106535.PlaylistManager.extra.";

    /**
     * Each row runs every test once with that number passed to the constructor, named for example
     * Podcast7209.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "Podcast{0}")
    public static List<Object[]> podcasts()
    {
        return Arrays.asList(new Object[][] { { 7207 }, { 7208 }, { 7209 }, { 7210 }, { 7211 }, { 7212 } });
    }

    private final int podcast;
    private final Application app = RuntimeEnvironment.getApplication();

    public PodcastPlaylistManagerTest(int podcast)
    {
        this.podcast = podcast;
    }

    private int array(String name)
    {
        // Builds the name from the parameter: podcast 7207 with name files gives
        // Podcast7207_track_files. getIdentifier returns 0 when no such array exists.
        return app.getResources().getIdentifier("Podcast" + podcast + "_track_" + name, "array", app.getPackageName());
    }

    /** Runs one request on the manager (on this thread) and returns its last broadcast. */
    @SuppressWarnings("unchecked")
    private Intent run(String action, String filename, boolean save) throws Exception
    {
        String prefix = "com.mivorio.dev31753.app106535.Podcast" + podcast + ".PlaylistManager.";
        // The playlist extra seeds the id and the detail screen class, the four ids name the track
        // arrays, and the save flag chooses whether the result is stored under the filename.
        Intent intent = new Intent(prefix + "action." + action).putExtra(EXTRA + "FILENAME", filename)
                .putExtra(EXTRA + "PLAYLIST", new PlaylistBuilder(app).setId("Podcast" + podcast + "/podcast_playlist_106535_31753_" + podcast)
                        .setDetailActivity("com.mivorio.dev31753.app106535.Podcast" + podcast + "_Episode").build())
                .putExtra(EXTRA + "FILES_RES_ID", array("files")).putExtra(EXTRA + "TITLES_RES_ID", array("titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array("descriptions"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", array("types")).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
        Class<? extends IntentService> manager = (Class<? extends IntentService>) Class.forName(
                "com.mivorio.dev31753.app106535.Podcast" + podcast + "_PlaylistManager");
        // handleIntent runs the request synchronously, so every broadcast has been recorded when
        // it returns.
        Robolectric.buildIntentService(manager, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        // Cuts the action after its last dot, so only the outcome name, such as PLAYLIST_EXPANDED,
        // may vary. The rest must match this podcast's broadcast prefix.
        assertEquals(prefix + "broadcast.", last.getAction().substring(0, last.getAction().lastIndexOf('.') + 1));
        return last;
    }

    private Playlist expand() throws Exception
    {
        HostStub.start(HostStub.PORT, "stubs/hostdata");
        Intent expanded = run("EXPAND", "", false);
        assertEquals(expanded.getAction(), true, expanded.getAction().endsWith(".PLAYLIST_EXPANDED"));
        return expanded.getParcelableExtra(EXTRA + "PLAYLIST");
    }

    @Test
    public void arraysExpandIntoTheirTracksAndTheFeedsEpisodes() throws Exception
    {
        Playlist playlist = expand();
        assertEquals(true, Playlist.isExpandable(app, array("types"), array("files")));
        SourceType[] types = new SourceType[playlist.size()];
        for (int i = 0; i < types.length; i++)
            types[i] = playlist.getItem(i).getTrackType();
        // Item 4 is checked below as the feed's second episode, so the feed's episodes follow the
        // array tracks.
        assertArrayEquals(new SourceType[] { SourceType.ASSET, SourceType.URI, SourceType.STREAM, SourceType.URI, SourceType.URI }, types);
        // the asset is in the playlist's folder; the live stream is never downloadable
        assertNotNull(app.getAssets().openFd(playlist.getFolder() + "/" + playlist.getItem(0).getUri()));
        assertEquals(false, playlist.getItem(2).isDownloadable());
        AudioItem episode = playlist.getItem(4);
        assertEquals("Podcast " + podcast + " episode 2", episode.getTitle());
        assertEquals("http://localhost:31753/episodes/episode3.wav", episode.getUri());
        assertEquals(1, episode.getDuration());
        assertNotNull(DateParser.parse(episode.getDate()));
    }

    @Test
    public void savedPlaylistLoadsBackEqual() throws Exception
    {
        HostStub.start(HostStub.PORT, "stubs/hostdata");
        String file = "Podcast" + podcast + "_playlist.json";
        // With the save flag set, the same expansion ends in PLAYLIST_SAVED instead, and the LOAD
        // request then reads that file back.
        assertEquals(true, run("EXPAND", file, true).getAction().endsWith(".PLAYLIST_SAVED"));
        Intent loaded = run("LOAD", file, false);
        assertEquals(true, loaded.getAction().endsWith(".PLAYLIST_LOADED"));
        // A fresh expansion is the reference, so equality shows that the saved file kept
        // everything Playlist.equals compares.
        assertEquals(expand(), loaded.getParcelableExtra(EXTRA + "PLAYLIST"));
    }

    @Test
    public void malformedFeedReportsErrorExpanding() throws Exception
    {
        File dir = Files.createTempDirectory("hostdata").toFile();
        new File(dir, "feeds").mkdir();
        // The title element is never closed, so the feed cannot be parsed and expansion must end
        // in an ERROR broadcast with status ERROR_EXPANDING.
        Files.write(new File(dir, "feeds/Podcast" + podcast + ".xml").toPath(), "<rss><channel><item><title>x</item>".getBytes());
        HostStub.start(HostStub.PORT, dir.getPath());
        Intent error = run("EXPAND", "", false);
        assertEquals(true, error.getAction().endsWith(".ERROR"));
        assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void missingPlaylistFileReportsNotFound() throws Exception
    {
        // No save precedes this LOAD within the test, so the manager must answer
        // PLAYLIST_NOT_LOADED with status NOT_FOUND.
        Intent notLoaded = run("LOAD", "Podcast" + podcast + "_playlist.json", false);
        assertEquals(true, notLoaded.getAction().endsWith(".PLAYLIST_NOT_LOADED"));
        assertEquals("NOT_FOUND", notLoaded.getStringExtra(EXTRA + "STATUS"));
    }
}
