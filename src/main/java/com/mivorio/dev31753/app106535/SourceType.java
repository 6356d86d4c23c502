package com.mivorio.dev31753.app106535;

/**
 * The kind of a track, one word per entry of R.array.PodcastNNNN_track_types: "asset" (a file in
 * the playlist's asset folder), "file" (a file on the device), "uri" (a remote episode file),
 * "stream" (a live stream) or "feed" (a podcast feed, expanded into its episodes).
 */
enum SourceType
{
    ASSET,
    FILE,
    URI,
    STREAM,
    FEED;

    /** Unknown words count as URI, the builder's default. */
    static SourceType fromString(String word)
    {
        for (SourceType type : values())
        {
            if (type.name().equalsIgnoreCase(word == null ? "" : word.trim()))
                return type;
        }
        return URI;
    }

    boolean isLiveStream()
    {
        return this == STREAM;
    }
}
