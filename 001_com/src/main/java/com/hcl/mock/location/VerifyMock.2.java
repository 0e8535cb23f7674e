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
        if (assistant == null) {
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
        if (location == null) {
            return;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("longitude", location.getLongitude());
            response.put("latitude", location.getLatitude());
            response.put("altitude", location.getAltitude());
            response.put("accuracy", location.getAccuracy());
            response.put("speeding", location.getSpeed());
            response.put("timestamp", location.getTime());
            callback.executeAsync(new Object[]{Boolean.FALSE, response.toString()});
        } catch (Exception e) {
        }
        assistant.stop();
    }

    @Override
    public void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog) {
        try {
            JSONObject response = new JSONObject();
            callback.executeAsync(new Object[]{Boolean.TRUE, response.toString()});
        } catch (Exception e) {
        }
        assistant.stop();
    }

    @Override
    public void onError(LocationAssistant.ErrorType errorType, String errorMessage) {
        try {
            JSONObject response = new JSONObject();
            callback.executeAsync(new Object[]{Boolean.TRUE, response.toString()});
        } catch (Exception e) {
        }
        assistant.stop();
    }


    public static boolean vpnActive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        boolean vpn = false;
        ConnectivityManager cm = (ConnectivityManager) KonyMain.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network present = cm.getActiveNetwork();
            NetworkCapabilities caps = cm.getNetworkCapabilities(present);
            vpn = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } else {
            for (Network network : cm.getAllNetworks()) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    vpn = true;
                    break;
                }
            }
        }
        return vpn;
    }

}
