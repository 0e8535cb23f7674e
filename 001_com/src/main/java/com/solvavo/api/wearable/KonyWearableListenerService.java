package com.solvavo.api.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.solvavo.android.KonyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** The app's listener for the paired device, and the reader of the assets that its data items carry. */
public class KonyWearableListenerService extends WearableListenerService {

	/** The bytes of the asset, read through the connected client; null when it can't be read. */
	static byte[] readAsset(Asset asset, GoogleApiClient client) {
		DataApi.GetFdForAssetResult result = Wearable.DataApi.getFdForAsset(client, asset).await();
		try (InputStream in = result.getInputStream()) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyWearableListenerService", "readAsset failed: " + e);
			return null;
		} finally {
			result.release();
		}
	}
}
