package com.mivorio.dev31753.app106535;

/**
 * Mutable holder for the ten AudioItem fields; build() passes the builder to AudioItem's
 * byte-tagged constructor.
 */
public final class AudioItemBuilder
{
    String uri;
    String title;
    String artist;
    SourceType sourceType;
    String album;
    String albumArt;
    String genre;
    int duration;
    String description;
    String date;

    public AudioItemBuilder()
    {
        // Defaults are empty strings, SourceType.URI and a duration of 0; description and date
        // stay null.
        uri = "";
        title = "";
        artist = "";
        sourceType = SourceType.URI;
        album = "";
        albumArt = "";
        genre = "";
        duration = 0;
    }

    /**
     * Copies every field of an existing item, so callers can change one field, such as title, and
     * build a replacement.
     */
    public AudioItemBuilder(AudioItem mediaItem)
    {
        uri = mediaItem.uri;
        title = mediaItem.title;
        artist = mediaItem.artist;
        sourceType = mediaItem.sourceType;
        album = mediaItem.album;
        albumArt = mediaItem.albumArt;
        genre = mediaItem.genre;
        duration = mediaItem.duration;
        description = mediaItem.description;
        date = mediaItem.date;
    }

    public final AudioItem build()
    {
        return new AudioItem(this, (byte) 0);
    }
}
