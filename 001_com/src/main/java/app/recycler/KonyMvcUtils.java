/*
 * Connects native code to named script functions in the JavaScript VM. On first use, each public
 * method looks up its function by name and caches it in a static field, then calls it with an
 * Object array. If the lookup returns null, the method throws a RuntimeException. reset clears
 * every cached function, so the next call of each method looks it up again.
 */
package app.recycler;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public final class KonyMvcUtils {

    /**
     * Each of these holds a cached function, filled in lazily by the one method that uses it and
     * cleared by reset.
     */
    private static Function executeInJsContextFunction;
    private static Function initSubViewFunction;
    private static Function initFormFunction;
    private static Function callOnClonedFunction;
    private static Function navigateFunction;
    private static Function masterControllerFunction;
    private static Function setMasterContractFunction;
    private static Function destroyFunction;


    /**
     * Copies the array in order into a Vector of the same capacity; a null array gives null, not
     * an empty Vector.
     */
    private static Vector<Object> toVector(final Object[] argArray) {
        Vector<Object> argVec = null;
        if (argArray != null) {
            argVec = new Vector<>(argArray.length);
            for (Object o : argArray) {
                argVec.add(o);
            }
        }
        return argVec;
    }

    /**
     * Delegates the MVC calls to Kony specific functions inside the JavaScript context
     */
    public static Object[] executeMvcCall(final Object functionName, final Object[] argArray) throws Exception {
        try {
            // Fetch the controller. It is either passed in or whatever is passed in is a child of the controller
            LuaWidget controller = null;

            // Walks up from the first argument through getParent until it finds a widget whose
            // controller-name entry is not nil. A null parent ends the walk with no match.
            if (argArray[0] != null) {
                LuaWidget search = (LuaWidget) argArray[0];
                while (true) {
                    if (search.getTable("_konyControllerName") != LuaNil.nil) {
                        controller = search;
                    }

                    if (controller != null) {
                        break;
                    }

                    search = search.getParent();
                    if (search == null) {
                        break;
                    }
                }
            }

            // A null first argument leaves controller null here, so getCloneId throws
            // NullPointerException, which is logged and rethrown below.
            if (controller == null) controller = (LuaWidget) argArray[0];
            // Check for Cloned widget
            if (controller.getCloneId() != null) {
                if (callOnClonedFunction == null)
                    KonyMvcUtils.callOnClonedFunction = KonyJSVM.getFunction("_kony.mvc.callFunctionOnClonedController");

                if (callOnClonedFunction == null) {
                    throw new RuntimeException("callFunctionOnClonedController Function not found");
                }
                // Returns the whole result array, unlike the methods below, which return only its
                // first element.
                return KonyMvcUtils.callOnClonedFunction.execute(new Object[]{controller, functionName, KonyMvcUtils.toVector(argArray)});
            }

            if (executeInJsContextFunction == null)
                executeInJsContextFunction = KonyJSVM.getFunction("_kony.mvc.executeInJsContext");
            if (executeInJsContextFunction == null) {
                throw new RuntimeException("executeInJsContext Function not found");
            }
            return executeInJsContextFunction.execute(new Object[]{controller, functionName, KonyMvcUtils.toVector(argArray)});
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
            throw e;
        }
    }

    /**
     * Initialize the SubView controller
     */
    public static Object initSubViewController(final Object subView) {
        Object[] returnValue;
        if (KonyMvcUtils.initSubViewFunction == null)
            KonyMvcUtils.initSubViewFunction = KonyJSVM.getFunction("_kony.mvc.initializeSubViewController");

        // This not-found exception is thrown before the try, so it reaches the caller without
        // being logged; the same holds in the methods below.
        if (KonyMvcUtils.initSubViewFunction == null) {
            throw new RuntimeException("initializeSubViewController Function not found");
        }
        try {
            returnValue = KonyMvcUtils.initSubViewFunction.execute(new Object[]{subView});
            // A null result, an empty result and a null first element all end in a null return, so
            // the caller cannot tell them apart from a failure.
            if (returnValue != null && returnValue.length > 0) return returnValue[0];
        } catch (Exception e) {
            // Execution errors are logged at level 2 with their stack trace and then swallowed, so
            // the method returns null.
            KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Initialize the Form controller
     */
    public static Object initFormController(final Object form) {
        Object[] returnValue;
        if (KonyMvcUtils.initFormFunction == null)
            KonyMvcUtils.initFormFunction = KonyJSVM.getFunction("_kony.mvc.initializeFormViewController");

        if (KonyMvcUtils.initFormFunction == null) {
            throw new RuntimeException("initializeFormViewController Function not found");
        }
        try {
            returnValue = KonyMvcUtils.initFormFunction.execute(new Object[]{form});
            if (returnValue != null && returnValue.length > 0) return returnValue[0];
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Set the master contract
     */
    public static Object setMasterContract(final Object masterContract) {
        Object[] returnValue;
        if (KonyMvcUtils.setMasterContractFunction == null)
            KonyMvcUtils.setMasterContractFunction = KonyJSVM.getFunction("_kony.mvc.setMasterContract");

        if (KonyMvcUtils.setMasterContractFunction == null) {
            throw new RuntimeException("_kony.mvc.setMasterContract Function not found");
        }

        try {
            returnValue = KonyMvcUtils.setMasterContractFunction.execute(new Object[]{masterContract});
            if (returnValue != null && returnValue.length > 0) return returnValue[0];
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Initialize Master controller
     */
    public static Object initMasterController(final Object form, final Object masterContract, final Object[] modifiedControllerObj) {
        Object[] returnValue;
        if (KonyMvcUtils.masterControllerFunction == null)
            KonyMvcUtils.masterControllerFunction = KonyJSVM.getFunction("_kony.mvc.initializeMasterController");

        if (KonyMvcUtils.masterControllerFunction == null) {
            throw new RuntimeException("_kony.mvc.initializeMasterController Function not found");
        }

        try {
            // The modified controller array goes in as a Vector, or as null when the array is
            // null.
            returnValue = KonyMvcUtils.masterControllerFunction.execute(new Object[]{form, masterContract, KonyMvcUtils.toVector(modifiedControllerObj)});
            if (returnValue != null && returnValue.length > 0) return returnValue[0];
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Navigate to the selected Form
     */
    public static Object navigateToForm(final Object form) {
        Object[] returnValue;
        if (KonyMvcUtils.navigateFunction == null)
            KonyMvcUtils.navigateFunction = KonyJSVM.getFunction("konyNavigate2Form");
        if (KonyMvcUtils.navigateFunction == null) {
            throw new RuntimeException("konyNavigate2Form Function not found");
        }
        try {
            returnValue = KonyMvcUtils.navigateFunction.execute(new Object[]{form});
            if (returnValue != null && returnValue.length > 0) return returnValue[0];
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Destroy the passed controller
     */
    public static Object destroyController(final Object controller) {
        Object[] returnValue;

        if (KonyMvcUtils.destroyFunction == null) {
            KonyMvcUtils.destroyFunction = KonyJSVM.getFunction("_kony.mvc.destroyController");
        }

        if (KonyMvcUtils.destroyFunction == null) {
            throw new RuntimeException("destroyController Function not found");
        }

        try {
            returnValue = KonyMvcUtils.destroyFunction.execute(new Object[]{controller});
            if (returnValue != null && returnValue.length > 0) return returnValue[0];
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Only clears the cached functions and makes no call into the VM; each one is looked up again
     * the next time it is used.
     */
    public static void reset() {
        executeInJsContextFunction = null;
        initSubViewFunction = null;
        initFormFunction = null;
        callOnClonedFunction = null;
        navigateFunction = null;
        masterControllerFunction = null;
        setMasterContractFunction = null;
        destroyFunction = null;
    }

}
