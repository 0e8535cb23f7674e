/*
 * Launches an external barcode scanner through an intent and hands the scanned text and its format
 * to a script callback. The listener is registered on the host activity under REQUEST_CODE first,
 * and the scan activity is started afterwards with that same code, so its result is routed back to
 * the listener.
 */
package org.wellato.barcode.mgr;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.Function;

public class BarCodeUtil implements BarCodeConstants {
    public static void scanBarcode(final Function callback) {
        Log.d("BarCodeUtil", "launching BarCodeUtil...");

        // The cast below requires the current activity to be a KonyMain, or it throws
        // ClassCastException.
        Activity activityContext = KonyMain.getActivityContext();

        ((KonyMain) activityContext).registerActivityResultListener(REQUEST_CODE, new ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                String strResultContent = "";
                String strBarCodeType = "";

                if (requestCode == REQUEST_CODE) {
                    Log.d("BarCodeUtil", "inside onActivityResult() 434534 and data is " + data);

                    // A null intent skips the callback entirely; resultCode is never checked.
                    if (data != null) {
                        // getStringExtra yields null for a missing extra, so the callback can
                        // receive nulls.
                        strResultContent = data.getStringExtra(SCAN_RESULT);
                        strBarCodeType = data.getStringExtra(SCAN_RESULT_FORMAT);

                        try {
                            // The callback receives two arguments: content first, then format.
                            callback.executeAsync(new Object[]{strResultContent, strBarCodeType});
                        }
                        catch (Exception e) {
                            // Callback failures are only logged and never reach the caller.
                            Log.d("BarCodeUtil", ">>>>>>>>>>>>>>>>>>callback invocation failed");
                        }
                    }
                }
            }

        });

        Intent intent = new Intent(BARCODE_INTENT_ID);
        activityContext.startActivityForResult(intent, REQUEST_CODE);
    }
}
