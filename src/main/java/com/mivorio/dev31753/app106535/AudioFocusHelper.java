/*
 * Wraps AudioManager audio focus for one FocusListener. requestFocus and abandonFocus report
 * whether the system granted the request, and focus changes are translated into FocusListener
 * calls.
 */
package com.mivorio.dev31753.app106535;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
    AudioManager audioManager;
    FocusListener listener;

    public AudioFocusHelper(Context context, FocusListener listener)
    {
        audioManager = (AudioManager)context.getSystemService("audio");
        this.listener = listener;
    }

    public final boolean abandonFocus()
    {
        // Compares the AudioManager result code with AUDIOFOCUS_REQUEST_GRANTED, so any other code
        // returns false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int audioStream)
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
            AudioManager.STREAM_MUSIC, audioStream);
    }

    @Override
    public final void onAudioFocusChange(int focusChange)
    {
        if (listener != null)
        {
            // -3 becomes onFocusLost(true), while -2 and -1 become onFocusLost(false), and 1
            // becomes onFocusGained. Any other value, and every value while listener is null, is
            // ignored.
            switch (focusChange)
            {
                case -3:
                    listener.onFocusLost(true);
                    break;
                case -2:
                case -1:
                    listener.onFocusLost(false);
                    break;
                case 1:
                    listener.onFocusGained();
                    break;
            }
        }
    }
}
