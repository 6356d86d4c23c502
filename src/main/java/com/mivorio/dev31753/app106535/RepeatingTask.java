package com.mivorio.dev31753.app106535;

import android.os.Handler;

/**
 * Runs a task every delayMillis (500 ms) on the Handler of the thread that built it, through
 * RepeatingTaskRunnable, which reposts itself while scheduled is true.
 */
public final class RepeatingTask
{
    Runnable task;
    Handler handler;
    Runnable repeater;
    int delayMillis = 500;
    boolean scheduled;

    public RepeatingTask(Runnable taskRunnable)
    {
        if(taskRunnable!=null)
        {
            task = taskRunnable;
            repeater = new RepeatingTaskRunnable(this);
        }
        handler = new Handler();
    }

    public final void start()
    {
        // The guard stops a second start() from posting a parallel chain.
        if(!scheduled)
        {
            handler.postDelayed(repeater, delayMillis);
            scheduled = true;
        }
    }

    public final void stop()
    {
        handler.removeCallbacks(repeater);
        scheduled = false;
    }
}
