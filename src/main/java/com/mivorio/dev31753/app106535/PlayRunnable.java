package com.mivorio.dev31753.app106535;

/**
 * Posted job that asks the service to load stream info for the URL captured at construction.
 */
final class PlayRunnable implements Runnable
{
    final AudioService service;
    final String mediaUrl;
    PlayRunnable(AudioService service, String mediaUrl)
    {
        this.service = service;
        this.mediaUrl = mediaUrl;
    }

    @Override
    public final void run()
    {
        service.loadStreamInfo(mediaUrl);
    }
}
