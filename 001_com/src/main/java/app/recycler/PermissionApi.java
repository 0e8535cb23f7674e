/*
 * Bridges script-side permission calls to PermissionManager: requestPermission and
 * requestPermissionSet validate arguments, build a PermissionRequest and hand it to the manager,
 * while checkPermission returns a status table directly. Wrong argument counts or types throw
 * LuaError with code 100 or 101. An unusable permission value instead yields status 50000,
 * delivered through the callback for requests and in the returned table for checks. Callback
 * results are never invoked inline: sendStatus and PermissionRequest.onResult post a message with
 * what = 1, the Function as obj and a LuaTable under "key0" to KonyMain's handler.
 */
package app.recycler;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public final class PermissionApi {
    /**
     * Parameter 0 is a numeric code or a permission name, parameter 1 the callback Function, and
     * the optional parameter 2 an options LuaTable. Numbers pass a support check and
     * adjustRequestCode before PermissionManager.requestPermission. Strings go straight to
     * requestNamedPermission with no support check. Nothing is returned; every outcome reaches the
     * callback.
     */
    public static void requestPermission(Object[] inputparams) {
        PermissionRequest req = null;
        boolean neverAskAgain = false;
        if ((inputparams == null) || (inputparams.length < 2)) {
            throw new LuaError(100, "Error",
                    "Insufficient number of parameters passed to kony.application.requestPermission()");
        }

        // Type checks run before the permission value is examined, so a missing or non-Function
        // callback throws. From here on the callback is known, and bad permission values become
        // status 50000 callbacks instead of exceptions.
        if (!(inputparams[1] instanceof Function) || ((inputparams.length > 2) && !(inputparams[2] instanceof LuaTable))) {

            throw new LuaError(101, "Error",
                    "Invalid types of parameters passed to kony.application.requestPermission()");
        }

        Function callback = (Function) inputparams[1];

        if (inputparams[0] == null || inputparams[0] == LuaNil.nil || (!(inputparams[0] instanceof Number) && !(inputparams[0] instanceof String))) {
            sendStatus(callback, 50000);
            KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
            return;
        }

        Hashtable optionsTable = null;
        if (inputparams.length > 2) {
            optionsTable = ((LuaTable) inputparams[2]).map;
        }

        if (optionsTable != null && optionsTable.containsKey("getNeverAskAgainStatus")) {
            // The flag defaults to false when the value cannot be coerced; the cast requires
            // coerce to return a Boolean here.
            neverAskAgain = ((Boolean) ValueConverter.coerce(optionsTable.get("getNeverAskAgainStatus"), 0,
                    Boolean.valueOf(false))).booleanValue();
        }

        req = new PermissionRequest();
        req.callback = callback;
        req.neverAskAgain = neverAskAgain;

        if (inputparams[0] instanceof Number) {
            // intValue truncates script numbers, so 1003.7 is treated as 1003.
            int permission = ((Number) inputparams[0]).intValue();
            if (!PermissionManager.isSupportedPermission(permission)) {
                sendStatus(callback, 50000);
                KonyApplication.getLogger().log(1, "RuntimePermissionsLib",
                        "EXIT requestpermission with status exception ::5000  return:2");
                return;
            }
            permission = adjustRequestCode(permission, optionsTable);
            PermissionManager.requestPermission(permission, req);
        } else if (inputparams[0] instanceof String) {
            PermissionManager.requestNamedPermission((String) inputparams[0], req);
        }
        KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission");
    }

    /**
     * Returns a one-element array holding a LuaTable. On success it carries status as a Double and
     * canRequestPermission, which is always true. The options argument is type-checked only after
     * the permission value, so an invalid permission with a non-table second argument returns
     * status 50000 instead of throwing.
     */
    public static Object[] checkPermission(Object[] inputparams) {
        if ((inputparams == null) || (inputparams.length <= 0)) {
            throw new LuaError(100, "Error",
                    "Insufficient number of parameters passed to kony.application.checkPermission()");
        }

        if (inputparams[0] == null || inputparams[0] == LuaNil.nil || (!(inputparams[0] instanceof Number) && !(inputparams[0] instanceof String))) {
            LuaTable resultTable = new LuaTable();
            // This error path stores status as an Integer, while the success path below stores a
            // Double.
            resultTable.map.put("status", 50000);
            KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT checkPermission with status exception ::5000");
            return new Object[]{resultTable};
        }

        if ((inputparams.length > 1) && !(inputparams[1] instanceof LuaTable)) {

            throw new LuaError(101, "Error",
                    "Invalid types of parameters passed to kony.application.checkPermission()");
        }

        int status = 0;
        if (inputparams[0] instanceof Number) {
            int permission = ((Number) inputparams[0]).intValue();
            if (!PermissionManager.isSupportedPermission(permission)) {
                LuaTable resultTable = new LuaTable();
                resultTable.map.put("status", 50000);
                KonyApplication.getLogger().log(1, "RuntimePermissionsLib",
                        "EXIT checkPermission with status exception ::5000  return:2");
                return new Object[]{resultTable};
            }

            Hashtable optionsTable = null;
            if (inputparams.length > 1) {
                optionsTable = ((LuaTable) inputparams[1]).map;
            }
            permission = adjustRequestCode(permission, optionsTable);
            status = PermissionManager.getPermissionStatus(permission);
        } else if (inputparams[0] instanceof String) {
            status = PermissionManager.getNamedPermissionStatus((String) inputparams[0]);
        }
        LuaTable pTable = new LuaTable();
        pTable.map.put("status", new Double(status));
        pTable.map.put("canRequestPermission", true);
        KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT checkPermission ");
        return new Object[]{pTable};
    }

    /**
     * A null callback makes this a no-op. Otherwise the status is wrapped in a one-entry table and
     * posted as the same message shape that onResult uses.
     */
    private static void sendStatus(Function callback, int status) {
        if (callback == null) {
            return;
        }
        LuaTable resultTable = new LuaTable(0, 1);
        resultTable.map.put("status", new Double(status));
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = callback;
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("key0", resultTable);
        msg.setData(bundle);
        KonyMain.getActivityContext();
        KonyMain.getHandler().sendMessage(msg);
    }

    // For permission 1003 with options: 260 for video capture, 4 otherwise; 0x400 is added for public access mode
    private static int adjustRequestCode(int permission, Hashtable optionsTable) {
        // An empty or missing options table leaves 1003 unchanged. When the table is non-empty the
        // code is rebuilt from 0. For example, {isVideoCapture=true, isAccessModePublic=true}
        // gives 260 | 0x400 = 1284, and neither flag gives 4.
        if (permission != 1003 || optionsTable == null || optionsTable.isEmpty())
            return permission;
        permission = 0;
        Object valueObj = ValueConverter.convert(optionsTable.get("isVideoCapture"), 0);
        // A null conversion, as for a missing key, counts as false; any non-null result must be a
        // Boolean or the cast fails.
        boolean isVideoCapture = valueObj != null ? (Boolean) valueObj : false;
        Object accessModeObj = ValueConverter.convert(optionsTable.get("isAccessModePublic"), 0);
        boolean isAccessModePublic = accessModeObj != null ? (Boolean) accessModeObj : false;
        if (isVideoCapture) {
            permission |= 260;
        } else {
            permission |= 4;
        }
        if (isAccessModePublic) {
            permission |= 0x400;
        }
        return permission;
    }

    /**
     * params[0] must be a LuaTable whose array part lists permission names. Every entry is
     * validated before anything is requested, so a single non-string or empty name aborts the
     * whole set with status 50000. An empty table passes validation, and a zero-length array is
     * sent to the manager.
     */
    public static void requestPermissionSet(Object[] params) {
        PermissionRequest req = null;
        if ((params == null) || (params.length < 2)) {
            throw new LuaError(100, "Error",
                    "Insufficient number of parameters passed to kony.application.requestPermission()");
        }

        if (!(params[1] instanceof Function)) {

            throw new LuaError(101, "Error",
                    "Invalid types of parameters passed to kony.application.requestPermission()");
        }

        Function callback = (Function) params[1];
        if (!(params[0] instanceof LuaTable)) {
            sendStatus(callback, 50000);
            KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
            return;
        }
        LuaTable table = (LuaTable) params[0];
        Object[] objarr = table.getArrayValues();
        ArrayList<String> permissionList = new ArrayList<String>();
        for (Object value : objarr) {
            if (!(value instanceof String) || TextUtils.isEmpty((String) value)) {
                sendStatus(callback, 50000);
                KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestpermission with status exception ::5000 ");
                return;
            }
            permissionList.add((String) value);
        }
        req = new PermissionRequest();
        req.callback = callback;
        // Set requests always ask for the never-ask-again status and automatic retry, unlike
        // requestPermission, where only the option controls neverAskAgain.
        req.neverAskAgain = true;
        req.autoRetry = true;
        PermissionManager.requestPermissions(permissionList.toArray(new String[0]), req);
        KonyApplication.getLogger().log(1, "RuntimePermissionsLib", "EXIT requestPermissionSet");
    }

    /**
     * Callback target handed to PermissionManager. onStatus forwards a single status code through
     * sendStatus, and onResult reports per-permission results. The fields are package-private and
     * are filled in by the API methods before the request is submitted.
     */
    public static class PermissionRequest implements PermissionManager.PermissionCallback {
        boolean neverAskAgain = false;
        Function callback = null;
        boolean autoRetry = false;

        @Override
        public final void onStatus(int status) {
            sendStatus(callback, status);
        }

        /**
         * Builds a table keyed by permission name with each result as a Double. It walks
         * result.length entries, so permission must have at least that many. With a null callback
         * nothing is built or posted.
         */
        public void onResult(String[] permission, int[] result) {
            int resultLength = 0;
            if (callback != null) {
                resultLength = result.length;
                LuaTable resultTable = new LuaTable();
                for (int index = 0; index < resultLength; ++index) {
                    resultTable.setTable(permission[index], new Double(result[index]));
                }
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = callback;
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("key0", resultTable);
                msg.setData(bundle);
                KonyMain.getActivityContext();
                KonyMain.getHandler().sendMessage(msg);
            }

        }
    }

    public PermissionApi() {
    }


    /**
     * Presets neverAskAgain and autoRetry to true, the same flags requestPermissionSet uses. The
     * callback stays null unless a subclass sets it, in which case sendStatus and onResult post
     * nothing.
     */
    public static abstract class PermissionRequestBase extends PermissionRequest {
        public PermissionRequestBase() {
            neverAskAgain = true;
            autoRetry = true;
        }
    }

}
