package com.mivorio.dev31753.app106535;

/**
 * Statistics of a live SHOUTcast stream, as its status page 7.html gives them; empty() is the
 * shared "no info" value, compared by reference.
 */
final class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int onlineStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int onlineStatus, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.onlineStatus = onlineStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    static StreamMetadata empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    /** 1 when the server has a source connected, else 0. */
    int getOnlineStatus() {
        return onlineStatus;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }
}
