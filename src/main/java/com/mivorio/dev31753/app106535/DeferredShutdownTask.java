/*
 * When run, stops the host service's player and then releases it, in that order.
 */
package com.mivorio.dev31753.app106535;

final class DeferredShutdownTask implements Runnable
{
    final AudioService host;

    DeferredShutdownTask(AudioService host)
    {
        this.host = host;
    }

    public final void run()
    {
        this.host.player.stop();
        this.host.player.release();

        return;
    }
}
