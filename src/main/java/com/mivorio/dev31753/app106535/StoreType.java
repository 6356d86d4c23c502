/*
 * Lists the supported app stores, each with a numeric code, and picks one as the current store.
 */
package com.mivorio.dev31753.app106535;

public enum StoreType {

    GOOGLE_PLAY (0),
    AMAZON_APP_STORE (1),
    SAMSUNG_APP_STORE (2);
    
	private final int code;

	private StoreType(int code) {
		this.code = code;
	}

	/**
	 * Returns the first constant coded zero, which with these codes is GOOGLE_PLAY.
	 */
	public static StoreType detectStore() {
		if (GOOGLE_PLAY.code == 0) return GOOGLE_PLAY;
		if (AMAZON_APP_STORE.code == 0) return AMAZON_APP_STORE;
		if (SAMSUNG_APP_STORE.code == 0) return SAMSUNG_APP_STORE;
		return GOOGLE_PLAY;
	}
}
