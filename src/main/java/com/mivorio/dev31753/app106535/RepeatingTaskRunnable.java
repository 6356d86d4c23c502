package com.mivorio.dev31753.app106535;

final class RepeatingTaskRunnable implements Runnable
{
    final RepeatingTask owner;

    RepeatingTaskRunnable(RepeatingTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        if(owner.task!=null)
        {
            owner.task.run();
            // Reposts after each run, so the period counts from the end of the previous run.
            // stop() removes the pending post; during a run it keeps the next one from being made.
            if(owner.scheduled)
            {
                owner.handler.postDelayed(owner.repeater, owner.delayMillis);
            }
        }
    }
}
