package com.mivorio.dev31753.app106535;

/**
 * Posted job that calls the service's retryPlayback when it runs.
 */
final class RetryRunnable implements Runnable
{
    final AudioService service;

    RetryRunnable(AudioService audioService)
    {
        service = audioService;
    }

    @Override
    public final void run()
    {
        service.retryPlayback();
    }
}
