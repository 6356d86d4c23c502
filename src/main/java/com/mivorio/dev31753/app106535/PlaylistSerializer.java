/*
 * Turns one Playlist into a JSON file in app-private storage and back, and tracks progress in
 * flags that another thread can poll. The top level holds the header fields id and timestamp plus
 * a nested playlist object. readHeader parses the whole file and keeps the JSON, so readPlaylist
 * must follow a successful readHeader on the same instance. writePlaylist needs the constructor
 * that takes a playlist. JSON errors set failed and surface as IOException; file errors pass
 * through without setting failed.
 */
package com.mivorio.dev31753.app106535;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a playlist as JSON in the app's private file (PodcastNNNN_playlist.json) and reads it
 * back. Reading is in two steps: readHeader gives id and timestamp (the save time, epoch ms) so
 * the PlaylistManager can judge the age, then readPlaylist gives the playlist. A missing file
 * throws FileNotFoundException, an unreadable or malformed one IOException. cancelState is set
 * from another thread; a read that finds it set is abandoned.
 */
final class PlaylistSerializer
{
    /**
     * On the write side this is copied from the playlist; after readHeader it holds the file's
     * header value.
     */
    String id;
    /**
     * Epoch milliseconds: writePlaylist sets it to the save time and readHeader to the stored
     * value.
     */
    long timestamp;
    volatile CancelState cancelState;

    private final Playlist playlist;
    /**
     * The parsed file, kept between readHeader and readPlaylist.
     */
    private JSONObject json;
    /**
     * pending stays true until the first read or write starts; running is true only while
     * readHeader or writePlaylist is inside its try block.
     */
    private volatile boolean pending = true;
    private volatile boolean running;
    private volatile boolean failed;

    PlaylistSerializer()
    {
        this(null);
    }

    PlaylistSerializer(Playlist playlist)
    {
        this.playlist = playlist;
        if (playlist != null)
            id = playlist.getId();
    }

    boolean isCancelled() { return cancelState == CancelState.CANCELLED; }

    boolean isFailed() { return failed; }

    boolean isPending() { return pending; }

    boolean isRunning() { return running; }

    void readHeader(Context context, String filename) throws IOException
    {
        pending = false;
        running = true;
        try
        {
            FileInputStream in = context.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try
            {
                byte[] buffer = new byte[8192];
                // The loop stops at end of stream or as soon as cancellation is seen, leaving
                // bytes partial.
                for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); )
                    bytes.write(buffer, 0, n);
            }
            finally
            {
                in.close();
            }
            // A cancelled read returns normally with json, id and timestamp unchanged, so callers
            // must check isCancelled rather than rely on an exception.
            if (isCancelled())
                return;
            // Decoded as UTF-8, matching the bytes writePlaylist writes.
            json = new JSONObject(bytes.toString("UTF-8"));
            id = json.getString("id");
            timestamp = json.getLong("timestamp");
        }
        catch (JSONException e)
        {
            failed = true;
            throw new IOException("Malformed playlist file: " + filename, e);
        }
        finally
        {
            running = false;
        }
    }

    Playlist readPlaylist(Context context) throws IOException
    {
        try
        {
            // The playlist fields live under the nested key; the outer id is only the header copy.
            JSONObject o = json.getJSONObject("playlist");
            Playlist p = new Playlist();
            p.id = o.getString("id");
            p.activityClassName = o.getString("activityClassName");
            p.currentIndex = o.getInt("currentIndex");
            p.repeatMode = RepeatMode.valueOf(o.getString("repeatMode"));
            p.shuffleMode = ShuffleMode.valueOf(o.getString("shuffleMode"));
            p.trigger = PlaylistTrigger.valueOf(o.getString("trigger"));
            p.playbackState = PlaybackState.valueOf(o.getString("playbackState"));
            // Text fields may be absent and go through string(). Numeric and enum fields are
            // required, and getInt, getLong or getString throw JSONException when they are
            // missing.
            p.title = string(o, "title");
            p.description = string(o, "description");
            p.subtitle = string(o, "subtitle");
            p.imageUrl = string(o, "imageUrl");
            p.link = string(o, "link");
            p.category = string(o, "category");
            p.key = string(o, "key");
            p.playbackMode = o.getInt("playbackMode");
            p.sortOrder = o.getInt("sortOrder");
            p.flags = o.getInt("flags");
            p.seed = o.getLong("seed");
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; i < items.length(); i++)
            {
                JSONObject t = items.getJSONObject(i);
                AudioItem item = new AudioItem(string(t, "uri"), string(t, "title"), string(t, "description"),
                        string(t, "date"), SourceType.valueOf(t.getString("type")));
                item.artist = string(t, "artist");
                item.album = string(t, "album");
                item.albumArt = string(t, "albumArt");
                item.genre = string(t, "genre");
                item.duration = t.getInt("duration");
                // Items are appended in file order, so currentIndex still points at the same
                // entry.
                p.items.add(item);
            }
            return p;
        }
        catch (JSONException e)
        {
            failed = true;
            throw new IOException("Malformed playlist", e);
        }
    }

    void writePlaylist(Context context, String filename) throws IOException
    {
        pending = false;
        running = true;
        try
        {
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items)
            {
                items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                        .put("description", item.description).put("date", item.date)
                        .put("type", item.sourceType.name()).put("artist", item.artist).put("album", item.album)
                        .put("albumArt", item.albumArt).put("genre", item.genre).put("duration", item.duration));
            }
            JSONObject o = new JSONObject().put("id", playlist.id).put("activityClassName", playlist.activityClassName)
                    .put("currentIndex", playlist.currentIndex).put("repeatMode", playlist.repeatMode.name())
                    .put("shuffleMode", playlist.shuffleMode.name()).put("trigger", playlist.trigger.name())
                    .put("playbackState", playlist.playbackState.name()).put("title", playlist.title)
                    .put("description", playlist.description).put("subtitle", playlist.subtitle)
                    .put("imageUrl", playlist.imageUrl).put("link", playlist.link).put("category", playlist.category)
                    .put("key", playlist.key).put("playbackMode", playlist.playbackMode)
                    .put("sortOrder", playlist.sortOrder).put("flags", playlist.flags).put("seed", playlist.seed)
                    .put("items", items);
            // Taken before the file is opened, so the header records when the save began.
            timestamp = System.currentTimeMillis();
            // The outer id is this serializer's id, while the nested one is playlist.id.
            String text = new JSONObject().put("id", id).put("timestamp", timestamp).put("playlist", o).toString();
            // MODE_PRIVATE replaces any earlier file of the same name.
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try
            {
                out.write(text.getBytes("UTF-8"));
            }
            finally
            {
                out.close();
            }
        }
        catch (JSONException e)
        {
            failed = true;
            throw new IOException("Playlist not written: " + filename, e);
        }
        finally
        {
            running = false;
        }
    }

    /** JSONObject.put drops null values, so an absent key reads back as null. */
    private static String string(JSONObject o, String name) throws JSONException
    {
        // isNull is true both for a missing key and for JSON null, so either one reads back as
        // null.
        return o.isNull(name) ? null : o.getString(name);
    }
}
