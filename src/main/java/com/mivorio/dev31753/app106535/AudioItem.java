/*
 * Holds one playable track with its source type, and moves it between the service and screens as a
 * Parcelable. Items come from the five-argument constructor (missing text fields set to ""), from
 * an AudioItemBuilder or from a parcel. Equality compares every field. The hash uses only the URI,
 * which stays consistent because equal items have equal URIs. isAsset, isLocalFile, isRemote and
 * isDownloadable classify the source type for the service and cache.
 */
package com.mivorio.dev31753.app106535;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The duration is in seconds; the date is the raw date string (parsed
 * with DateParser by the screens). Built by PlaylistBuilder, AudioItemBuilder or the parcel.
 */
public final class AudioItem implements Parcelable
{
    /**
     * Used by Android to rebuild items from intents and parcels.
     */
    public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

    /**
     * One instance with empty text, a null date and the URI source type, returned by empty() so
     * callers get a non-null item.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", null, SourceType.URI);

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

    /**
     * Artist, album, album art and genre start as "" and duration as 0. This keeps their getters
     * from returning null.
     */
    AudioItem(String uri, String title, String description, String date, SourceType sourceType)
    {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.date = date;
        this.sourceType = sourceType;
        this.artist = "";
        this.album = "";
        this.albumArt = "";
        this.genre = "";
    }

    /**
     * Copies the builder's fields. Later changes to the builder do not affect this item.
     */
    AudioItem(AudioItemBuilder b, byte unused)
    {
        uri = b.uri;
        title = b.title;
        artist = b.artist;
        sourceType = b.sourceType;
        album = b.album;
        albumArt = b.albumArt;
        genre = b.genre;
        duration = b.duration;
        description = b.description;
        date = b.date;
    }

    /**
     * Reads in the same order writeToParcel writes: uri, title, artist, source type name, album,
     * album art, genre, duration, description, date.
     */
    AudioItem(Parcel p, byte unused)
    {
        uri = p.readString();
        title = p.readString();
        artist = p.readString();
        sourceType = SourceType.valueOf(p.readString());
        album = p.readString();
        albumArt = p.readString();
        genre = p.readString();
        duration = p.readInt();
        description = p.readString();
        date = p.readString();
    }

    /** A shared empty item, compared by reference. */
    static AudioItem empty()
    {
        return EMPTY;
    }

    /**
     * True when both references are the same, including both null. Otherwise a must be non-null
     * and equal to b; for example (null, item) is false.
     */
    static boolean isSameItem(AudioItem a, AudioItem b)
    {
        return a == b || (a != null && a.isSameItem(b));
    }

    boolean isSameItem(AudioItem other)
    {
        return equals(other);
    }

    public String getTitle() { return title; }
    public String getUri() { return uri; }
    public String getDescription() { return description; }
    public String getDate() { return date; }
    public String getArtist() { return artist; }
    public String getAlbum() { return album; }
    public int getDuration() { return duration; }
    SourceType getTrackType() { return sourceType; }

    /** Bundled in the playlist's asset folder, played directly. */
    boolean isAsset() { return sourceType == SourceType.ASSET; }

    /** A file on the device, played directly. */
    boolean isLocalFile() { return sourceType == SourceType.FILE; }

    /**
     * SourceType decides which types count as live; the service uses this to poll titles and to
     * treat an end of playback as a drop.
     */
    boolean isLiveStream() { return sourceType.isLiveStream(); }

    /** Fetched over the network: a remote file or a live stream. */
    boolean isRemote() { return sourceType == SourceType.URI || sourceType == SourceType.STREAM; }

    /** A remote file that the cache may download; never a live stream. */
    boolean isDownloadable() { return sourceType == SourceType.URI; }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof AudioItem))
            return false;
        AudioItem other = (AudioItem) o;
        // Every field takes part, so two items with the same URI but a different title are not the
        // same item.
        return eq(uri, other.uri) && eq(title, other.title) && eq(artist, other.artist)
                && sourceType == other.sourceType && eq(album, other.album) && eq(albumArt, other.albumArt)
                && eq(genre, other.genre) && duration == other.duration
                && eq(description, other.description) && eq(date, other.date);
    }

    @Override
    public int hashCode()
    {
        // Only the URI is hashed. A null URI hashes to 0.
        return uri == null ? 0 : uri.hashCode();
    }

    /**
     * A null-safe equals: two nulls are equal, and null never equals a non-null value.
     */
    static boolean eq(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags)
    {
        p.writeString(uri);
        p.writeString(title);
        p.writeString(artist);
        // The source type travels by its enum name and is restored with SourceType.valueOf.
        p.writeString(sourceType.name());
        p.writeString(album);
        p.writeString(albumArt);
        p.writeString(genre);
        p.writeInt(duration);
        p.writeString(description);
        p.writeString(date);
    }
}
