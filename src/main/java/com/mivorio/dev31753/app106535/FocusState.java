package com.mivorio.dev31753.app106535;

/**
 * Focus levels named NoFocusNoDuck, NoFocusCanDuck and Focused, with no logic.
 */
enum FocusState
{
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
