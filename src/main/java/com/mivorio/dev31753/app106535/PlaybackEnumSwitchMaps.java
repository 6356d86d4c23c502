/*
 * Holds two lookup arrays indexed by enum ordinal that map constants to the numbers 1 to 3. One
 * array is sized by PlaylistStatus and one by RepeatMode.
 */
package com.mivorio.dev31753.app106535;

final class PlaybackEnumSwitchMaps {
	static final int[] $SwitchMap$com$mivorio$dev31753$app106535$PlaylistError = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev31753$app106535$RepeatMode;
	static {
		// Each store is wrapped so that a constant missing at run time leaves its slot 0 instead
		// of failing class setup; for example RepeatMode.ONE_TRACK gives slot ONE_TRACK.ordinal()
		// the value 2.
		try {
			$SwitchMap$com$mivorio$dev31753$app106535$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev31753$app106535$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev31753$app106535$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Allocated inside the static block, after the first array is filled.
		$SwitchMap$com$mivorio$dev31753$app106535$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev31753$app106535$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev31753$app106535$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev31753$app106535$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
