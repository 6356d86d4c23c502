/*
 * Applies the results of the cache-loading service to the owning AudioCacheService. Each outcome
 * is honoured only when its filename equals the service's pendingLoadFile, so replies for a
 * superseded load are dropped. A matching reply is relayed as the service's own broadcast, loading
 * is cleared, and pendingLoadFile is reset to empty so that a later startLoading of the same name
 * is accepted again.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
  {
    this.service = service;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev31753.app106535.AudioCacheLoader.broadcast.LOADED".equals(action))
    {
      String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      if ((filename != null) && (filename.equals(this.service.pendingLoadFile)))
      {
        this.service.loadedFile = filename;
        // On success, the map sent back in the intent replaces the service's whole cache, and a
        // listener is then attached to this new map object.
        this.service.cache = ((AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE));
        // Clearing a queued request for this same file stops the saver receiver from starting a
        // second load of it after the next save.
        if (filename.equals(this.service.queuedLoad)) {
          this.service.queuedLoad = "";
        }
        this.service.cache.addListener(new AudioCacheLoaderListener(this));
        this.service.broadcastLoaded(filename);
        this.service.loading = false;
        this.service.pendingLoadFile = "";
      }
    }
    else if ("com.mivorio.dev31753.app106535.AudioCacheLoader.broadcast.CANCELLED".equals(action))
    {
      String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      if ((filename != null) && (filename.equals(this.service.pendingLoadFile)))
      {
        this.service.broadcastCancelled(filename);
        this.service.loading = false;
        this.service.pendingLoadFile = "";
      }
    }
    else if ("com.mivorio.dev31753.app106535.AudioCacheLoader.broadcast.ERROR".equals(action))
    {
      String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      if ((filename != null) && (filename.equals(this.service.pendingLoadFile)))
      {
        this.service.broadcastError();
        this.service.loading = false;
        this.service.pendingLoadFile = "";
      }
    }
  }
}
