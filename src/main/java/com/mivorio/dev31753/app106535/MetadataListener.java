package com.mivorio.dev31753.app106535;

/**
 * Applies metadata loaded for the current item. A result that is non-null and is not the object
 * returned by TrackMetadata.empty() (compared by reference) replaces the item's title, refreshes
 * the notification and sends a state change. The now-playing-text event is sent in every case.
 */
final class MetadataListener implements MetadataCallback
{
    final AudioService service;

    MetadataListener(AudioService service)
    {
        this.service = service;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackMetadata)
    {
        if (trackMetadata != null && trackMetadata!=TrackMetadata.empty())
        {
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.title = trackMetadata.getTitle();
            service.currentItem = builder.build();
            service.updateNotification(service.getNowPlayingText());
            service.sendStateChanged();
        }
        service.sendNowPlayingTextChanged();
    }
}
