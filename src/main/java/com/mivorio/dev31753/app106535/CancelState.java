package com.mivorio.dev31753.app106535;

/** PlaylistSerializer.cancelState: null while running, CANCELLED once cancelled from another thread. */
enum CancelState
{
    CANCELLED;
}
