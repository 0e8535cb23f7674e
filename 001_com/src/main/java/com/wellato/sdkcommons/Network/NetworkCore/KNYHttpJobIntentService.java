package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * The JobIntentService form of KNYHttpService, for Android O and later. Its requests run on their handlers'
 * threads like the service's; KNYHttpServiceHandler stops it once a request has been processed.
 */
public class KNYHttpJobIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
    }

    public void stopService(int startId, String key) {
        stopSelf(startId);
    }
}
