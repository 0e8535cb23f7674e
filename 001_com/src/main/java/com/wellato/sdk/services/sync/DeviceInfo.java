/*
 * Static helpers that describe the running device with model, OS release, Android ID and a coarse
 * screen class. getDeviceId_2 and getChannel read through KonyClient.mContext, so that context
 * must be set before either is called. The OS, platform and user-agent values are fixed strings.
 */
package com.wellato.sdk.services.sync;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.wellato.sdk.client.KonyClient;

class DeviceInfo extends Application {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceId_2() {
        String android_id = Settings.Secure.getString(KonyClient.mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }

    public static String getChannel() {
        Resources resources = KonyClient.mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int wpx = metrics.widthPixels;
        int hpx = metrics.heightPixels;
        // Either dimension alone is enough to count as a tablet: 720x1184 gives mobile, but
        // 800x1280 gives tablet because the height is above 1184.
        if (wpx > 1023 || hpx > 1184) {
            return "tablet";
        } else {
            return "mobile";
        }
    }

    public static String getOS() {
        return "android";
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getUserAgent() {
        return "android";
    }
}
