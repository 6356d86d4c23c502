/*
 * Handles a stream-info result. A non-empty song title updates the current item if the title
 * changed and schedules the next stream-info poll; otherwise the service falls back to loading the
 * stream title from service.stream's URL.
 */
package com.mivorio.dev31753.app106535;

final class StreamInfoListener implements ExtendedMetadataCallback
{
    final AudioService service;

    StreamInfoListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata streamMetadata)
    {
        // Called on every result, before the branches; only the success path schedules another
        // poll.
        service.cancelStreamInfo();

        if (streamMetadata != null && streamMetadata != StreamMetadata.empty())
        {
            String songTitle = streamMetadata.getSongTitle();

            if (songTitle != null && ! "".equals(songTitle))
            {
                if (service.currentItem == null || ! songTitle.equals(service.currentItem.getTitle()))
                {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.title = songTitle;
                    service.currentItem = builder.build();

                    service.updateNotification(service.getNowPlayingText());
                    service.sendStateChanged();
                }

                // The poll interval depends on connectivity at the moment each result arrives.
                long delayMillis = ConnectivityChecker.isConnected(service)
                    ? AudioService.STREAM_INFO_DELAY_CONNECTED : AudioService.STREAM_INFO_DELAY_DEFAULT;

                service.scheduleStreamInfo(service.currentItem.getUri(), delayMillis);

                return;
            }
        }

        // Reached for null metadata, the empty() object or an empty title; when there is no
        // stream, nothing further is requested.
        if (service.stream != null)
        {
            service.loadStreamTitle(service.stream.getUrl());
        }
    }
}
