package com.wellato.sdk.client;

/** Keeps the messaging subscription's id (KSID) that the KMS server gave this device. */
class KonyUtil {

	private static final String KEY_KSID = "konyKSID";

	static void storeKSID(String ksid) {
		if (ksid != null) {
			KonyClient.getStorageManager().storeItem(KEY_KSID, ksid);
		}
	}

	static String getKSID() {
		return (String) KonyClient.getStorageManager().getItem(KEY_KSID);
	}

	static void removeKSID() {
		KonyClient.getStorageManager().removeItem(KEY_KSID);
	}
}
