/*
 * Applies the results of the cache-saving service to the owning AudioCacheService and drives the
 * second half of a cache-file switch. A SAVED, CANCELLED or ERROR reply counts only when its
 * filename equals pendingSaveFile. A matching reply is relayed as the service's own broadcast,
 * saving is cleared, pendingSaveFile is reset to empty, and any load waiting in queuedLoad is then
 * started and the queue emptied.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
  {
    this.service = service;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev31753.app106535.AudioCacheSaver.broadcast.SAVED".equals(action))
    {
      String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      if ((filename != null) && (filename.equals(this.service.pendingSaveFile)))
      {
        this.service.broadcastSaved(filename);
        this.service.saving = false;
        this.service.pendingSaveFile = "";
        // Example: with a.dat loaded, requestCacheFile("b.dat") queues b.dat and saves a.dat; the
        // SAVED reply for a.dat lands here and starts loading b.dat.
        if ((this.service.queuedLoad != null) && (this.service.queuedLoad.length() > 0))
        {
          this.service.startLoading(this.service.queuedLoad);
          this.service.queuedLoad = "";
        }
      }
    }
    else if ("com.mivorio.dev31753.app106535.AudioCacheSaver.broadcast.CANCELLED".equals(action))
    {
      String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      if ((filename != null) && (filename.equals(this.service.pendingSaveFile)))
      {
        this.service.broadcastCancelled(filename);
        this.service.saving = false;
        this.service.pendingSaveFile = "";
        if ((this.service.queuedLoad != null) && (this.service.queuedLoad.length() > 0))
        {
          // The queued load still runs after a cancelled or failed save, so the switch goes ahead
          // even though the save did not report success.
          this.service.startLoading(this.service.queuedLoad);
          this.service.queuedLoad = "";
        }
      }
    }
    else if ("com.mivorio.dev31753.app106535.AudioCacheSaver.broadcast.ERROR".equals(action))
    {
      String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      if ((filename != null) && (filename.equals(this.service.pendingSaveFile)))
      {
        this.service.broadcastError();
        this.service.saving = false;
        this.service.pendingSaveFile = "";
        if ((this.service.queuedLoad != null) && (this.service.queuedLoad.length() > 0))
        {
          this.service.startLoading(this.service.queuedLoad);
          this.service.queuedLoad = "";
        }
      }
    }
  }
}
