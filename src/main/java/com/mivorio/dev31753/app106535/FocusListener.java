package com.mivorio.dev31753.app106535;

/**
 * Callback for gains and losses of audio focus, driven by AudioFocusHelper.
 */
public interface FocusListener
{
    void onFocusGained();
    void onFocusLost(boolean lost);
}
