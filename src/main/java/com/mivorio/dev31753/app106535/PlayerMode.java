package com.mivorio.dev31753.app106535;

/** How an episode screen plays a remote track: STREAM it, or DOWNLOAD it first. */
enum PlayerMode
{
    STREAM,
    DOWNLOAD;
}
