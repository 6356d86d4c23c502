/*
 * Sets the episode's status from the bound player first, with PLAYING or PAUSED taking priority.
 * Otherwise it uses the cache service's stored state for the current file, and the same lookup
 * applies when no player is bound. The options menu is refreshed in every case, even when neither
 * service is present.
 */
package com.mivorio.dev31753.app106535;

final class CacheStateUpdateTask implements Runnable
{
    final Podcast7212_Episode$AudioCacheServiceReceiver receiver;

    CacheStateUpdateTask(Podcast7212_Episode$AudioCacheServiceReceiver receiver)
    {
        this.receiver = receiver;
    }

    public final void run()
    {
        if(this.receiver.episode.audioService != null)
        {
            if(this.receiver.episode.audioService.isPlaying())
            {
                this.receiver.episode.setStatus(CacheState.PLAYING);
            }
            else if(this.receiver.episode.audioService.isPaused())
            {
                this.receiver.episode.setStatus(CacheState.PAUSED);
            }
            else if(this.receiver.episode.audioCache != null)
            {
                CacheState state = this.receiver.episode.audioCache.getStateOf(this.receiver.episode.getCurrentFileUri());
                this.receiver.episode.setStatus(state);
            }
        }
        else if(this.receiver.episode.audioCache != null)
        {
            CacheState state = this.receiver.episode.audioCache.getStateOf(this.receiver.episode.getCurrentFileUri());
            this.receiver.episode.setStatus(state);
        }

        this.receiver.episode.refreshOptionsMenu();

        return;
    }
}
