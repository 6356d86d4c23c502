package com.mivorio.dev31753.app106535;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links an AudioService to its AudioCacheService. On connect it unwraps the binder through
 * ServiceBinder.getService() and marks the cache service as bound; on disconnect it clears both
 * the flag and the reference.
 */
final class AudioServiceConnection implements ServiceConnection
{
    final AudioService service;

    AudioServiceConnection(AudioService service)
    {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service1)
    {
        // The cast throws ClassCastException if the binder is not a ServiceBinder.
        service.cacheService = (AudioCacheService)((ServiceBinder)service1).getService();
        service.cacheServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        service.cacheServiceBound = false;
        service.cacheService = null;
    }


}
