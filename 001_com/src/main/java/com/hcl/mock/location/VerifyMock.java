/*
 * Reports to a script-side callback whether the device's location looks mocked, and separately
 * checks for an active VPN. isMockEnabled creates a LocationAssistant with this object as its
 * listener and starts it. A new location, a mock detection or an error each send a two-element
 * array (flag, JSON string) through callback.executeAsync and then stop the assistant. vpnActive
 * is static and works apart from that listener flow, reading connectivity state from the app
 * context.
 */
package com.hcl.mock.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import org.json.JSONObject;

public class VerifyMock extends Activity implements LocationAssistant.Listener {
    Function callback;
    private LocationAssistant assistant;

    public VerifyMock(Function callback) {
        this.callback = callback;
    }

    public void isMockEnabled() {
        // The assistant is built only once; later calls reuse the same instance and call start
        // again.
        if (assistant == null){
            assistant = new LocationAssistant(KonyMain.getActivityContext(), this, LocationAssistant.Accuracy.HIGH, 5000L, false);
            assistant.setVerbose(true);
        }
        assistant.start();
    }

    @Override
    public void onNeedLocationPermission() {

    }

    @Override
    public void onExplainLocationPermission() {

    }

    @Override
    public void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {

    }

    @Override
    public void onNeedLocationSettingsChange() {

    }

    @Override
    public void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {

    }

    @Override
    public void onNewLocationAvailable(Location location) {
        // A null fix is ignored without stopping the assistant, so it keeps waiting for a usable
        // location.
        if(location == null){
            return;
        }

        try {
            JSONObject errorObject = new JSONObject();
            errorObject.put("longitude", location.getLongitude());
            errorObject.put("latitude", location.getLatitude());
            errorObject.put("altitude", location.getAltitude());
            errorObject.put("accuracy", location.getAccuracy());
            errorObject.put("speeding", location.getSpeed());
            errorObject.put("timestamp", location.getTime());

            // Slot 0 false means no mock was seen; slot 1 carries the fix as JSON, with speed
            // stored under the key "speeding".
            Object[] messageArt = new Object[2];
            messageArt[0] = false;
            messageArt[1] = errorObject.toString();
            callback.executeAsync(messageArt);
        } catch (Exception exception) {
        }
        // Exceptions above are swallowed, so the assistant is stopped even when building or
        // sending the message fails.
        assistant.stop();
    }

    @Override
    public void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        try {
            JSONObject errorObject = new JSONObject();

            Object[] messageArt = new Object[2];
            // A detected mock sends true with an empty JSON object, "{}".
            messageArt[0] = true;
            messageArt[1] = errorObject.toString();
            callback.executeAsync(messageArt);
        } catch (Exception exception) {
        }

        assistant.stop();
    }

    @Override
    public void onError(LocationAssistant.ErrorType type, String message) {
        try {
            JSONObject errorObject = new JSONObject();

            Object[] messageArt = new Object[2];
            // Errors are reported exactly like a mock detection (true plus "{}"); the error type
            // and message are dropped.
            messageArt[0] = true;
            messageArt[1] = errorObject.toString();
            callback.executeAsync(messageArt);
        } catch (Exception exception) {
        }
        assistant.stop();
    }

    public static boolean vpnActive() {
        // Below API 21 this reports false without checking any network.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        ConnectivityManager cm = (ConnectivityManager) KonyMain.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 only the active network is checked; with no active network, caps is null and
        // the result is false.
        if (Build.VERSION.SDK_INT >= 23) {
            Network activeNetwork = cm.getActiveNetwork();
            NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
            boolean isVpn = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            return isVpn;
        }
        // On API 21 and 22, every network is scanned and the first one with VPN transport returns
        // true.
        Network[] networks = cm.getAllNetworks();
        for (int i = 0; i < networks.length; i++) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(networks[i]);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

}
