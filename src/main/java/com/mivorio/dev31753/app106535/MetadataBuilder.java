/*
 * Gathers six tag strings through chained setters that each return this, then build() hands them
 * to the TrackMetadata constructor in the order title, artist, album, year, duration, genre.
 */
package com.mivorio.dev31753.app106535;

/** Collects the tags one by one (any may be null) and builds a TrackMetadata. */
final class MetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    MetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    MetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    MetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    MetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    MetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    MetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Unset tags reach TrackMetadata as null; the fields are never reset, so a later build() also
     * reflects any setter calls made in between.
     */
    TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}
