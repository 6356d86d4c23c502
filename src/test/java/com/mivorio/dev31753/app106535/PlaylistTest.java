/*
 * Tests Playlist through a three-track fixture built by PlaylistBuilder. One test writes it into a
 * Parcel and reads it back, expecting an equal object. The other steps the current index forward
 * and back under ALL_TRACKS and then OFF.
 */
package com.mivorio.dev31753.app106535;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
    /**
     * The four arrays are indexed by track: file, title, description, type. The fixture starts at
     * index 1, so two moves forward go 1, 2, then wrap to 0.
     */
    private Playlist threeTracks()
    {
        return new PlaylistBuilder(RuntimeEnvironment.getApplication()).setId("Podcast7207/list")
                .addTracks(new String[] { "a.wav", "http://localhost:31753/b.wav", "http://localhost:31753/live/c" },
                        new String[] { "A", "B", "C" }, new String[] { "<b>a</b>", "", "c" },
                        new String[] { "asset", "uri", "stream" })
                .setRepeatMode(RepeatMode.ALL_TRACKS).setCurrentIndex(1).build();
    }

    @Test
    public void parcelRoundTripKeepsThePlaylist()
    {
        Playlist playlist = threeTracks();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(playlist, 0);
        // The read position must be rewound to 0, or the read would start after the written data
        // instead of at the playlist.
        parcel.setDataPosition(0);
        assertEquals(playlist, parcel.readParcelable(Playlist.class.getClassLoader()));
        parcel.recycle();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode()
    {
        Playlist playlist = threeTracks();
        playlist.moveToNext(TrackAdvance.MANUAL);
        playlist.moveToNext(TrackAdvance.MANUAL);
        assertEquals(0, playlist.getCurrentIndex()); // ALL_TRACKS wraps
        // From index 0 under ALL_TRACKS, moving back wraps to the last index, 2.
        playlist.moveToPrevious();
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(RepeatMode.OFF);
        playlist.moveToNext(TrackAdvance.MANUAL);
        assertEquals(-1, playlist.getCurrentIndex()); // past the end: none
    }
}
