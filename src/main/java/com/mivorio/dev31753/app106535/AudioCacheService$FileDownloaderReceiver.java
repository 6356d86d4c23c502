/*
 * Mirrors the file-downloading service's progress onto cache entries keyed by source uri. A reply
 * is applied only when it carries a non-empty uri that the cache already knows through isCached,
 * so replies for unknown uris leave the cache untouched. DOWNLOADING and DOWNLOADED update the
 * entry state and are relayed with the target path. CANCELLED only sets the state. ERROR sets the
 * state and relays either the downloader's message or a generic error.
 */
package com.mivorio.dev31753.app106535;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
  final AudioCacheService service;
  
  public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
  {
    this.service = service;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADING".equals(action))
    {
      String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
      if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.isCached(fromUri)))
      {
        String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        this.service.cache.setState(fromUri, CacheState.DOWNLOADING);
        this.service.broadcastDownloading(fromUri, toPath);
      }
    }
    // This is a separate if, not an else-if; a DOWNLOADING intent still falls into the else branch
    // below but matches neither of its actions.
    if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.DOWNLOADED".equals(action))
    {
      String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
      if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.isCached(fromUri)))
      {
        String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        // Setting the flag marks the entry pinned, which deleteCachedFile requires and which lets
        // requestDownload skip a file that already exists.
        this.service.cache.setFlag(fromUri, true);
        this.service.cache.setState(fromUri, CacheState.DOWNLOADED);
        // Autoplay is read from the downloader's reply, defaulting to false when absent, and is
        // forwarded unchanged.
        boolean autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
        this.service.broadcastDownloaded(fromUri, toPath, autoplay);
      }
    }
    else
    {
      if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.CANCELLED".equals(action))
      {
        String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.isCached(fromUri)))
        {
          this.service.cache.setState(fromUri, CacheState.CANCELLED);
          return;
        }
      }
      if ("com.mivorio.dev31753.app106535.FileDownloader.broadcast.ERROR".equals(action))
      {
        String fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        if ((fromUri != null) && (fromUri.length() > 0) && (this.service.cache.isCached(fromUri)))
        {
          this.service.cache.setState(fromUri, CacheState.ERROR);
          String errorMessage = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
          // A non-empty message is sent with the uri; otherwise the generic error with an empty
          // file is sent.
          if ((errorMessage != null) && (errorMessage.length() > 0)) {
            this.service.broadcastErrorMessage(fromUri, errorMessage);
          } else {
            this.service.broadcastError();
          }
        }
      }
    }
  }
}
