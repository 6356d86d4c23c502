package com.mivorio.dev31753.app106535;

/**
 * Chooses between reposting service.startRunnable and sending an error, based on the stream
 * metadata received. With real metadata and a non-zero online status, it posts startRunnable after
 * 100 ms, abandons focus and reports Stopped; if stopRequested is set, it sends the audio-file
 * error instead. Status 0 sends the stream-offline string, and null or the empty() object sends
 * the audio-file error.
 */
final class StreamErrorListener implements ExtendedMetadataCallback
{
    final AudioService service;

    StreamErrorListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata streamMetadata)
    {
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty())
        {
            if (streamMetadata.getOnlineStatus() != 0)
            {
                if (!service.stopRequested)
                {
                    service.handler.postDelayed(service.startRunnable, 100L);
                    service.focusHelper.abandonFocus();
                    service.playbackState = PlaybackState.Stopped;
                    service.sendStateChanged();
                }
                else
                {
                    service.sendError(service.getString(R.string.error_accessing_audio_file));
                }
            }
            else
            {
                service.sendError(service.getString(R.string.shoutcast_stream_offline));
            }
        }
        else
        {
            service.sendError(service.getString(R.string.error_accessing_audio_file));
        }
    }
}
