/*
 * Fills one Playlist: the setters write straight into it, addTracks queues rows, and build() turns
 * each queued row into AudioItems in queue order. The builder owns a single Playlist instance, so
 * build() returns that same object, and a second build() appends the rows to the same item list
 * again. The three volatile flags let another thread watch or stop a build: pending drops at the
 * start, running holds only while build() runs, and cancelled is checked before each row.
 */
package com.mivorio.dev31753.app106535;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from the four parallel track arrays. A "feed" entry is expanded in build()
 * into its episodes: the feed is fetched over HTTP and each RSS item (title, description,
 * pubDate, enclosure url, itunes:duration) becomes a remote AudioItem. build() therefore runs on
 * the PlaylistManager's worker thread whenever the arrays hold a feed (Playlist.isExpandable);
 * cancel() may be called from the main thread meanwhile. A feed that cannot be fetched or parsed
 * makes build() return null.
 */
final class PlaylistBuilder
{
    /**
     * The one Playlist that every setter writes into and build() returns.
     */
    private final Playlist playlist = new Playlist();
    /**
     * Each queued row holds four strings: file or feed URL, title, description, type name.
     */
    private final List<String[]> tracks = new ArrayList<String[]>();
    /**
     * Stays true until build() starts, so a watcher can tell a build that has not begun.
     */
    private volatile boolean pending = true;
    private volatile boolean running;
    /**
     * Set by cancel() from any thread. build() reads it only between rows, so a feed fetch already
     * underway runs to its end first.
     */
    private volatile boolean cancelled;

    /**
     * The context is not kept; id and class name stay "" until setId and setDetailActivity are
     * called.
     */
    PlaylistBuilder(Context context)
    {
    }

    PlaylistBuilder(String id, String activityClassName)
    {
        playlist.id = id;
        playlist.activityClassName = activityClassName;
    }

    PlaylistBuilder setId(String id) { playlist.id = id; return this; }

    PlaylistBuilder setDetailActivity(String className) { playlist.activityClassName = className; return this; }

    PlaylistBuilder setTrigger(PlaylistTrigger trigger) { playlist.trigger = trigger; return this; }

    PlaylistBuilder setShuffleMode(ShuffleMode mode) { playlist.shuffleMode = mode; return this; }

    PlaylistBuilder setRepeatMode(RepeatMode mode) { playlist.repeatMode = mode; return this; }

    PlaylistBuilder setCurrentIndex(int index) { playlist.currentIndex = index; return this; }

    PlaylistBuilder setTitle(String title) { playlist.title = title; return this; }

    PlaylistBuilder setDescription(String description) { playlist.description = description; return this; }

    PlaylistBuilder setSubtitle(String subtitle) { playlist.subtitle = subtitle; return this; }

    PlaylistBuilder setImageUrl(String imageUrl) { playlist.imageUrl = imageUrl; return this; }

    PlaylistBuilder setLink(String link) { playlist.link = link; return this; }

    PlaylistBuilder setCategory(String category) { playlist.category = category; return this; }

    PlaylistBuilder setKey(String key) { playlist.key = key; return this; }

    PlaylistBuilder setPlaybackMode(int mode) { playlist.playbackMode = mode; return this; }

    PlaylistBuilder setSortOrder(int sortOrder) { playlist.sortOrder = sortOrder; return this; }

    PlaylistBuilder setFlags(int flags) { playlist.flags = flags; return this; }

    PlaylistBuilder setSeed(long seed) { playlist.seed = seed; return this; }

    PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId)
    {
        // The files array decides how many rows are added.
        return addTracks(context.getResources().getStringArray(filesResId),
                context.getResources().getStringArray(titlesResId),
                context.getResources().getStringArray(descriptionsResId),
                context.getResources().getStringArray(trackTypesResId));
    }

    /** The arrays are parallel; an entry missing from a shorter array counts as "". */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
    {
        // Rows follow files, so extra entries in the other arrays are ignored; with 3 files and 2
        // titles the third row gets title "".
        for (int i = 0; i < files.length; i++)
        {
            tracks.add(new String[] { files[i], at(titles, i), at(descriptions, i), at(trackTypes, i) });
        }
        return this;
    }

    private static String at(String[] values, int i)
    {
        return i < values.length ? values[i] : "";
    }

    String getId() { return playlist.id; }

    void cancel() { cancelled = true; }

    boolean isCancelled() { return cancelled; }

    boolean isPending() { return pending; }

    boolean isRunning() { return running; }

    /**
     * Runs on the caller's thread and blocks on each feed fetch.
     */
    Playlist build()
    {
        // The flags change before any work, so a concurrent isPending() sees false and isRunning()
        // sees true.
        pending = false;
        running = true;
        try
        {
            for (String[] track : tracks)
            {
                // A cancel returns null, but the rows added so far stay in the shared playlist.
                if (cancelled)
                    return null;
                SourceType type = SourceType.fromString(track[3]);
                // A feed row adds all its episodes in feed order; any other row becomes one
                // AudioItem with null as the fourth constructor argument.
                if (type == SourceType.FEED)
                    playlist.items.addAll(expandFeed(track[0]));
                else
                    playlist.items.add(new AudioItem(track[0], track[1], track[2], null, type));
            }
            return playlist;
        }
        catch (IOException e)
        {
            // A fetch or parse failure in any feed makes the whole build return null, whatever
            // rows came before it.
            e.printStackTrace();
            return null;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            // Cleared on every exit, including cancel and failure.
            running = false;
        }
    }

    private static List<AudioItem> expandFeed(String feedUrl) throws IOException, XmlPullParserException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        // 30 s to connect and 60 s between reads; a timeout is an IOException, so build() returns
        // null.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        try
        {
            // Any status other than 200 throws.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("Feed not available: " + connection.getResponseCode() + " " + feedUrl);
            InputStream in = connection.getInputStream();
            try
            {
                XmlPullParser parser = Xml.newPullParser();
                // With namespaces off, getName() keeps the prefix, so "itunes:duration" matches as
                // written.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding leaves the parser to detect it from the document.
                parser.setInput(in, null);
                return parseFeed(parser);
            }
            finally
            {
                // The stream is closed before the connection is disconnected.
                in.close();
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    /** RSS 2.0: each item with an enclosure becomes an episode; items without one are skipped. */
    private static List<AudioItem> parseFeed(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        List<AudioItem> episodes = new ArrayList<AudioItem>();
        // Non-null only between an item's start and end tags, so channel-level title and
        // description end tags are ignored.
        AudioItem episode = null;
        String text = "";
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            String name = parser.getName();
            if (event == XmlPullParser.START_TAG)
            {
                // Text resets at each start tag and collects every TEXT event after it, so a title
                // split across several events is joined.
                text = "";
                if ("item".equals(name))
                    episode = new AudioItem(null, "", "", null, SourceType.URI);
                else if (episode != null && "enclosure".equals(name))
                    episode.uri = parser.getAttributeValue(null, "url");
            }
            else if (event == XmlPullParser.TEXT)
            {
                text += parser.getText();
            }
            else if (event == XmlPullParser.END_TAG && episode != null)
            {
                text = text.trim();
                if ("item".equals(name))
                {
                    // Items with no enclosure url, or an empty one, are dropped.
                    if (episode.uri != null && episode.uri.length() > 0)
                        episodes.add(episode);
                    episode = null;
                }
                else if ("title".equals(name))
                    episode.title = text;
                else if ("description".equals(name))
                    episode.description = text;
                else if ("pubDate".equals(name))
                    episode.date = text;
                else if ("itunes:duration".equals(name))
                    episode.duration = parseDuration(text);
            }
        }
        return episodes;
    }

    /** "1:02:03", "02:03" or "123" to seconds; anything else is 0. */
    static int parseDuration(String text)
    {
        int seconds = 0;
        for (String part : text.split(":"))
        {
            try
            {
                // Each part multiplies the total so far by 60 and adds itself: "1:02:03" gives 1,
                // then 62, then 3723 seconds; "02:03" gives 123.
                seconds = seconds * 60 + Integer.parseInt(part.trim());
            }
            catch (NumberFormatException e)
            {
                // One non-numeric part, or empty text (split gives one empty part), yields 0
                // rather than a partial total.
                return 0;
            }
        }
        return seconds;
    }
}
