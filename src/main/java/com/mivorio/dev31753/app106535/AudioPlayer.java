package com.mivorio.dev31753.app106535;

import android.media.MediaPlayer;

/**
 * The service's MediaPlayer; it remembers whether it is prepared, so callers can ask which
 * commands it accepts now.
 */
final class AudioPlayer extends MediaPlayer
{
    boolean prepared;

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener)
    {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                prepared = true;
                listener.onPrepared(mp);
            }
        });
    }

    @Override
    public void reset()
    {
        prepared = false;
        super.reset();
    }

    @Override
    public void stop()
    {
        prepared = false;
        super.stop();
    }

    /** SEEK_TO needs a prepared player. */
    final boolean canPerform(PlayerCommand command)
    {
        return command != PlayerCommand.SEEK_TO || prepared;
    }
}
