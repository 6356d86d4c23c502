/*
 * Reads the cache file that AudioCacheSaver writes and reports the result by broadcast. The
 * service receives the map and its filename in the same intent.
 */
package com.mivorio.dev31753.app106535;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's private file named by FILENAME (written by AudioCacheSaver) and broadcasts
 * LOADED with the map as AUDIO_CACHE, or ERROR. A file that does not exist yet loads as an empty
 * map.
 */
public class AudioCacheLoader extends IntentService
{
    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = new AudioCacheMap();
        String result = "ERROR";
        try
        {
            // File layout: an int entry count, then per entry the UTF key, UTF state name, boolean
            // pinned flag, int count and UTF title. This is the order AudioCacheSaver writes.
            DataInputStream in = new DataInputStream(openFileInput(filename));
            try
            {
                // A count of 0 or less reads no entries and yields an empty map.
                for (int i = in.readInt(); i > 0; i--)
                {
                    CacheItem item = cache.entry(in.readUTF());
                    // An unknown state name throws IllegalArgumentException, which the catch below
                    // turns into ERROR.
                    item.state = CacheState.valueOf(in.readUTF());
                    item.pinned = in.readBoolean();
                    item.count = in.readInt();
                    item.title = in.readUTF();
                }
            }
            finally
            {
                // Closes the stream even when a read fails partway; the partial map is then
                // dropped because the result stays ERROR.
                in.close();
            }
            result = "LOADED";
        }
        catch (FileNotFoundException e)
        {
            // A missing file counts as an empty cache rather than an error.
            result = "LOADED";
        }
        catch (IOException | IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        // The action ends in ".LOADED" or ".ERROR", so receivers can tell success from failure by
        // action alone.
        Intent broadcast = new Intent("com.mivorio.dev31753.app106535.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        if (result.equals("LOADED"))
        {
            // The map is attached only on success. An ERROR broadcast carries just the filename.
            broadcast.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
        }
        sendBroadcast(broadcast);
    }
}
