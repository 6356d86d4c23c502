/*
 * The tables are filled once when the class loads. Each slot holds 1, 2 or 3 for a named constant
 * and stays 0 for any other ordinal.
 */
package com.mivorio.dev31753.app106535;

// Ordinal lookup tables for switch statements over PlaylistError and RepeatMode.
final class EnumSwitchMaps {
    /**
     * The array is sized from PlaylistStatus.values(), so every status constant has a slot, and
     * any constant not named below keeps 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev31753$app106535$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev31753$app106535$RepeatMode;

    static {
        try {
            // Catching NoSuchFieldError keeps the table usable if a named constant is absent at
            // run time; that slot is simply left unset.
            $SwitchMap$com$mivorio$dev31753$app106535$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev31753$app106535$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev31753$app106535$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }

        // The field is assigned here because it is final and has no initializer.
        $SwitchMap$com$mivorio$dev31753$app106535$RepeatMode = new int[RepeatMode.values().length];
        try {
            // For example, the slot at RepeatMode.ONE_TRACK's ordinal holds 2 and ALL_TRACKS holds
            // 3.
            $SwitchMap$com$mivorio$dev31753$app106535$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev31753$app106535$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$mivorio$dev31753$app106535$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) {
        }
    }
}
