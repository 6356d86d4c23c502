package com.mivorio.dev31753.app106535;

/**
 * Posted job that asks the service to load the stream title for the captured URL.
 */
final class PrepareRunnable implements Runnable
{
    final AudioService service;
    final String mediaUrl;
    PrepareRunnable(AudioService service, String mediaUrl)
    {
        this.service = service;
        this.mediaUrl = mediaUrl;
    }

    @Override
    public final void run()
    {
        service.loadStreamTitle(mediaUrl);
    }
}
