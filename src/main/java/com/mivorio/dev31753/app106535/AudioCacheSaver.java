/*
 * Writes a cache map to the app's private file in the layout that AudioCacheLoader reads, then
 * broadcasts the outcome with the filename.
 */
package com.mivorio.dev31753.app106535;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the AUDIO_CACHE extra to the app's private file named by FILENAME and broadcasts SAVED or
 * ERROR with that name.
 */
public class AudioCacheSaver extends IntentService
{
    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        // The map arrives as a Parcelable extra, rebuilt through AudioCacheMap.CREATOR without its
        // listener.
        AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        String result = "ERROR";
        try
        {
            // MODE_PRIVATE replaces any earlier file of that name and keeps it readable only by
            // this app.
            DataOutputStream out = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE));
            try
            {
                // The count comes first, so the loader knows how many records to read.
                out.writeInt(cache.items.size());
                for (Map.Entry<String, CacheItem> e : cache.items.entrySet())
                {
                    // Same field order as AudioCacheLoader reads: key, state name, pinned, count,
                    // title. Change both together.
                    out.writeUTF(e.getKey());
                    out.writeUTF(e.getValue().state.name());
                    out.writeBoolean(e.getValue().pinned);
                    out.writeInt(e.getValue().count);
                    out.writeUTF(e.getValue().title);
                }
            }
            finally
            {
                // Closed in finally so the file handle is released even when a write fails.
                out.close();
            }
            // Reached only when every write and the close succeed. An IOException leaves the
            // result at ERROR.
            result = "SAVED";
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // The action ends in ".SAVED" or ".ERROR". Both carry the filename so the receiver can
        // match the request.
        Intent broadcast = new Intent("com.mivorio.dev31753.app106535.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
        sendBroadcast(broadcast);
    }
}
