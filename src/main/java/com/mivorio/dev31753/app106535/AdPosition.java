package com.mivorio.dev31753.app106535;

/** Where a banner shows: nowhere, at the top or at the bottom of the content. */
public enum AdPosition
{
    NONE, UP, DOWN
}
