package com.mivorio.dev31753.app106535;

/**
 * Handles the result of deleting a cached file for one key. On success it clears the key's flag,
 * resets its state to READY and broadcasts the deletion. On failure it broadcasts an error built
 * from the unable_to_delete_file string and the file name.
 */
final class FileDeleteListener implements BooleanCallback
{
    final AudioCacheService service;
    final String cacheKey;
    final String fileName;

    FileDeleteListener(AudioCacheService service, String cacheKey, String fileName)
    {
        this.service = service;
        this.cacheKey = cacheKey;
        this.fileName = fileName;
    }

    @Override
    public final void onResult(boolean result)
    {
        if (result)
        {
            service.cache.setFlag(cacheKey, false);
            service.cache.setState(cacheKey, CacheState.READY);
            service.broadcastDeleted(cacheKey, fileName);
        }
        else
        {
            service.broadcastErrorMessage(cacheKey,service.getString(R.string.unable_to_delete_file, fileName));
        }
    }
}
