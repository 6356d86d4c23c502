/*
 * Receives a resolved stream title plus a fallback title, updates the current item when either one
 * is usable, and schedules the next title lookup. A title is usable when it is non-null, non-empty
 * and not "unspecified" in any letter case. A usable primary title resets titleRetryCount;
 * otherwise the count grows, and lookups stop once it reaches the connected or default maximum.
 */
package com.mivorio.dev31753.app106535;

final class ResolveListener implements MetadataListener2 {
    final AudioService service;

    ResolveListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamInfo(String songTitle, String defaultSongTitle) {
        boolean connected = ConnectivityChecker.isConnected(service);
        long delayMillis = connected ? AudioService.TITLE_DELAY_CONNECTED : AudioService.TITLE_DELAY_DEFAULT;
        // The success delay has a 10000 ms floor, so a constant of 4000 would become 10000.
        if (delayMillis < 10000L) {
            delayMillis = 10000L;
        }
        if (songTitle != null && ! "".equals(songTitle) && ! "unspecified".equalsIgnoreCase(songTitle)) {
            if (service.currentItem == null || ! songTitle.equals(service.currentItem.getTitle())) {
                AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.title = songTitle;
                service.currentItem = builder.build();
                service.updateNotification(service.getNowPlayingText());
                service.sendStateChanged();
            }
            service.titleRetryCount = 0;
        } else {
            if (defaultSongTitle != null && ! "".equals(defaultSongTitle) &&
                ! "unspecified".equalsIgnoreCase(defaultSongTitle))
            {
                if (service.currentItem == null || ! defaultSongTitle.equals(service.currentItem.getTitle())) {
                    AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.title = defaultSongTitle;
                    service.currentItem = builder.build();
                    service.updateNotification(service.getNowPlayingText());
                    service.sendStateChanged();
                }
            }
            // The count also grows when only the fallback title was applied, so repeated fallbacks
            // still use up the retries.
            service.titleRetryCount += 1;
            if (connected) {
                delayMillis = AudioService.TITLE_RETRY_DELAY_CONNECTED;
            } else {
                delayMillis = AudioService.TITLE_RETRY_DELAY_DEFAULT;
            }
            // The retry delay has a ceiling of 60000 ms instead, and no floor.
            if (delayMillis > 60000L) {
                delayMillis = 60000L;
            }
        }
        // Any pending lookup is cancelled first, and one is then scheduled only if retries remain.
        service.cancelStreamTitle();
        int maxRetries = connected ? AudioService.MAX_TITLE_RETRIES_CONNECTED : AudioService.MAX_TITLE_RETRIES_DEFAULT;
        if (service.titleRetryCount < maxRetries) {
            service.scheduleStreamTitle(service.currentItem.getUri(), delayMillis);
        }
        service.sendNowPlayingTextChanged();
    }
}
