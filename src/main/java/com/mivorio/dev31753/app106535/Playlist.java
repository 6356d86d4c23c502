package com.mivorio.dev31753.app106535;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of one podcast section plus its current index, modes and the episode screen that
 * shows it. Passed between screens in the PLAYLIST extra. The id looks like
 * "Podcast7207/podcast_playlist_106535_31753_7207"; the part before the slash is the asset folder.
 *
 * The playlist is either built directly from resource arrays or loaded and expanded by
 * PodcastNNNN_PlaylistManager, depending on isExpandable.
 */
public final class Playlist implements Parcelable
{
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>()
    {
        @Override
        public Playlist createFromParcel(Parcel p)
        {
            return new Playlist(p);
        }

        @Override
        public Playlist[] newArray(int size)
        {
            return new Playlist[size];
        }
    };

    String id = "";
    String activityClassName = "";
    final List<AudioItem> items = new ArrayList<AudioItem>();
    int currentIndex = -1;
    RepeatMode repeatMode = RepeatMode.OFF;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    PlaylistTrigger trigger = PlaylistTrigger.MANUAL;
    PlaybackState playbackState = PlaybackState.Stopped;
    // Properties the PlaylistManagers copy from the unexpanded to the expanded playlist.
    String title;
    String description;
    String subtitle;
    String imageUrl;
    String link;
    String category;
    String key;
    int playbackMode;
    int sortOrder;
    int flags;
    long seed;

    Playlist()
    {
    }

    private Playlist(Parcel p)
    {
        id = p.readString();
        activityClassName = p.readString();
        p.readTypedList(items, AudioItem.CREATOR);
        currentIndex = p.readInt();
        repeatMode = RepeatMode.valueOf(p.readString());
        shuffleMode = ShuffleMode.valueOf(p.readString());
        trigger = PlaylistTrigger.valueOf(p.readString());
        playbackState = PlaybackState.valueOf(p.readString());
        title = p.readString();
        description = p.readString();
        subtitle = p.readString();
        imageUrl = p.readString();
        link = p.readString();
        category = p.readString();
        key = p.readString();
        playbackMode = p.readInt();
        sortOrder = p.readInt();
        flags = p.readInt();
        seed = p.readLong();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int parcelFlags)
    {
        p.writeString(id);
        p.writeString(activityClassName);
        p.writeTypedList(items);
        p.writeInt(currentIndex);
        p.writeString(repeatMode.name());
        p.writeString(shuffleMode.name());
        p.writeString(trigger.name());
        p.writeString(playbackState.name());
        p.writeString(title);
        p.writeString(description);
        p.writeString(subtitle);
        p.writeString(imageUrl);
        p.writeString(link);
        p.writeString(category);
        p.writeString(key);
        p.writeInt(playbackMode);
        p.writeInt(sortOrder);
        p.writeInt(flags);
        p.writeLong(seed);
    }

    /** True when one of the track types is a feed, which only a PlaylistManager expands. */
    static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId)
    {
        String[] types = context.getResources().getStringArray(trackTypesResId);
        String[] files = context.getResources().getStringArray(trackFilesResId);
        for (int i = 0; i < types.length && i < files.length; i++)
        {
            if (SourceType.fromString(types[i]) == SourceType.FEED)
                return true;
        }
        return false;
    }

    /** Called before the sync comparisons; the comparisons need no preparation. */
    static void prepareComparison()
    {
    }

    public String getId() { return id; }
    public String getActivityClassName() { return activityClassName; }

    /** What a class name of this playlist's episode screens contains: the name up to its last '_'. */
    public String getActivityPrefix()
    {
        int end = activityClassName.lastIndexOf('_');
        return end < 0 ? activityClassName : activityClassName.substring(0, end);
    }

    /** The asset folder: the id up to its last '/', or "" for none. */
    public String getFolder()
    {
        int end = id.lastIndexOf('/');
        return end < 0 ? "" : id.substring(0, end);
    }

    public int size() { return items.size(); }

    public AudioItem getItem(int index)
    {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index)
    {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    /** -1 when absent. */
    public int indexOf(AudioItem item)
    {
        return items.indexOf(item);
    }

    /** -1 when absent. */
    public int indexOfUri(String uri)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (AudioItem.eq(uri, items.get(i).getUri()))
                return i;
        }
        return -1;
    }

    /** False for -1 and any index out of range. */
    public boolean isValidIndex(int index)
    {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index)
    {
        return index != -1 && index == currentIndex;
    }

    /** -1 for none. */
    public int getCurrentIndex() { return currentIndex; }

    public void setCurrentIndex(int index) { currentIndex = index; }

    public AudioItem getCurrentItem() { return getItem(currentIndex); }

    /** Built from the same track list: the same id. */
    public boolean isSamePlaylist(Playlist other)
    {
        return other != null && AudioItem.eq(id, other.id);
    }

    /** The same playlist in every saved detail. */
    public boolean isIdenticalTo(Playlist other)
    {
        return equals(other);
    }

    /** Moves to the next track. Past the end it wraps with ALL_TRACKS and otherwise ends at -1. */
    public void moveToNext(TrackAdvance reason)
    {
        int next = currentIndex + 1;
        if (next >= items.size())
            next = (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) ? 0 : -1;
        currentIndex = next;
    }

    /** Moves to the previous track; before the first it wraps with ALL_TRACKS, else stays at 0. */
    public void moveToPrevious()
    {
        if (items.isEmpty())
            return;
        int previous = currentIndex - 1;
        if (previous < 0)
            previous = repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0;
        currentIndex = previous;
    }

    public void setRepeatMode(RepeatMode mode) { repeatMode = mode; }
    public ShuffleMode getShuffleMode() { return shuffleMode; }
    public void setShuffleMode(ShuffleMode mode) { shuffleMode = mode; }
    public PlaybackState getPlaybackState() { return playbackState; }
    public void setPlaybackState(PlaybackState state) { playbackState = state; }

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getSubtitle() { return subtitle; }
    public String getImageUrl() { return imageUrl; }
    public String getLink() { return link; }
    public String getCategory() { return category; }
    public String getKey() { return key; }
    public int getPlaybackMode() { return playbackMode; }
    public int getSortOrder() { return sortOrder; }
    public int getFlags() { return flags; }
    public long getSeed() { return seed; }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Playlist))
            return false;
        Playlist p = (Playlist) o;
        return AudioItem.eq(id, p.id) && AudioItem.eq(activityClassName, p.activityClassName)
                && items.equals(p.items) && currentIndex == p.currentIndex && repeatMode == p.repeatMode
                && shuffleMode == p.shuffleMode && trigger == p.trigger && playbackState == p.playbackState
                && AudioItem.eq(title, p.title) && AudioItem.eq(description, p.description)
                && AudioItem.eq(subtitle, p.subtitle) && AudioItem.eq(imageUrl, p.imageUrl)
                && AudioItem.eq(link, p.link) && AudioItem.eq(category, p.category) && AudioItem.eq(key, p.key)
                && playbackMode == p.playbackMode && sortOrder == p.sortOrder && flags == p.flags && seed == p.seed;
    }

    @Override
    public int hashCode()
    {
        return id == null ? 0 : id.hashCode();
    }
}
