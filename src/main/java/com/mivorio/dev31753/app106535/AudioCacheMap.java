/*
 * Holds the audio cache as a map from remote URI to CacheItem, kept in insertion order. It also
 * derives each URI's local download path. The class implements the CacheStore calls used by the
 * services and screens. Only setState and setEntry notify the single listener. It moves between
 * processes as a Parcelable, with writeToParcel and the Parcel constructor using the same field
 * order.
 */
package com.mivorio.dev31753.app106535;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: one CacheItem per remote URI. Setters create the entry when it is missing;
 * reads of a missing entry give NONE, -1, "" or false. Travels between AudioCacheService and
 * AudioCacheLoader/AudioCacheSaver as a parcelable extra; the listener does not travel.
 */
public class AudioCacheMap implements CacheStore, Parcelable
{
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();

    /**
     * A shared map with no entries.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * LinkedHashMap keeps insertion order, so parcels and files list entries in the order they
     * were first added.
     */
    final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    /**
     * Only one listener is kept; addListener replaces any earlier one.
     */
    private CacheListener listener;

    public AudioCacheMap()
    {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: key, state name, pinned as
     * 0/1, count, then title. Any change must be made on both sides.
     */
    AudioCacheMap(Parcel in, byte unused)
    {
        for (int i = in.readInt(); i > 0; i--)
        {
            CacheItem item = entry(in.readString());
            item.state = CacheState.valueOf(in.readString());
            item.pinned = in.readInt() != 0;
            item.count = in.readInt();
            item.title = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Entry count first, so the reader knows how many records follow.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet())
        {
            out.writeString(e.getKey());
            out.writeString(e.getValue().state.name());
            // Parcel has no boolean field here, so pinned is written as 1 or 0.
            out.writeInt(e.getValue().pinned ? 1 : 0);
            out.writeInt(e.getValue().count);
            out.writeString(e.getValue().title);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the existing item or inserts a new one. Every setter creates its entry this way, so
     * setting any field makes isCached true for that key.
     */
    final CacheItem entry(String key)
    {
        CacheItem item = items.get(key);
        if (item == null)
        {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    private void notifyState(String key, CacheState state)
    {
        if (listener != null)
        {
            listener.onStateChanged(key, state);
        }
    }

    /** The directory on external storage that downloads go to. */
    @Override
    public String getName()
    {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS)
                .getPath();
    }

    @Override
    public CacheItem getItem(String key)
    {
        CacheItem item = items.get(key);
        // A missing key is not inserted, so reads never create entries.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void addListener(CacheListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void putString(String key, String title)
    {
        entry(key).title = title;
    }

    @Override
    public void setFlag(String key, boolean pinned)
    {
        entry(key).pinned = pinned;
    }

    @Override
    public void setCount(String key, int count)
    {
        entry(key).count = count;
    }

    @Override
    public void setState(String key, CacheState state)
    {
        // The state changes before the listener is told, so the listener reads the new value.
        entry(key).state = state;
        notifyState(key, state);
    }

    @Override
    public void setEntry(String key, int count, CacheState state)
    {
        // Count is set quietly, then setState stores the state and notifies once.
        entry(key).count = count;
        setState(key, state);
    }

    @Override
    public boolean isCached(String key)
    {
        // True for any key with an entry, whatever its state.
        return items.containsKey(key);
    }

    @Override
    public boolean isPinned(String key)
    {
        return getItem(key).pinned;
    }

    @Override
    public int getCount(String key)
    {
        return getItem(key).count;
    }

    @Override
    public CacheState getStateOf(String key)
    {
        return getItem(key).state;
    }

    /** The download target of the URI: getUrl(key) inside getName(). */
    @Override
    public String getPath(String key)
    {
        // Example: a key whose file name resolves to "<hex>_ep1.mp3" maps to that name inside the
        // public podcasts directory.
        return new File(getName(), getUrl(key)).getPath();
    }

    /** The local file name for the URI; the hash keeps equal names from different hosts apart. */
    @Override
    public String getUrl(String key)
    {
        // Made of the hex form of the key's hashCode, an underscore, then the name URLUtil guesses
        // from the URL with no content disposition or MIME type.
        return Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
    }

    @Override
    public String getTitle(String key)
    {
        return getItem(key).title;
    }
}
