/*
 * An immutable holder of six tag strings, any of which may be null.
 */
package com.mivorio.dev31753.app106535;

/** Tags of one audio file; empty() is the shared "no info" value, compared by reference. */
final class TrackMetadata {
    /**
     * All six fields are null, so a caller reading tags from empty() gets null, not "".
     */
    private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    static TrackMetadata empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
