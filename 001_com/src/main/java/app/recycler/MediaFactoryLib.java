/*
 * Exposes three factory calls to the script VM: createFromFile, createFromUri and record. execute
 * picks a case by method index and checks the first argument; for record it also checks an
 * optional callback table. It then asks KonyJSVM to build a script-side "kony.media.Media" or
 * "kony.media.Record" object from the same parameter array. The result is always a one-element
 * array, whose element stays null when params is null or empty or when no case matches.
 */
package app.recycler;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

public final class MediaFactoryLib implements Library {

    // Methods exposed
    private static final int METHOD_CREATEFROMFILE  = 0;
    /**
     * These indices are positions in methodNames, so the two must stay in the same order.
     */
    private static final int METHOD_CREATEFROMURI  = 1;
    private static final int RECORD=2;
    private String[] methodNames        =   new String[] {
            "createFromFile",
            "createFromUri",
            "record"
    };

    @Override
    public final Object[] execute(final int methodIdx, Object[] params) {
    	// getMethods()[methodIdx] is read before the switch, so an index outside 0..2 throws
    	// ArrayIndexOutOfBoundsException here.
    	KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " ENTER kony.media." + getMethods()[methodIdx]);
        KonyJSObject cls=null;
        switch (methodIdx) {
            case METHOD_CREATEFROMFILE:
                // A null or empty params array skips creation, and the caller receives {null} with
                // no error.
                if(params != null && params.length !=0) {
                	// The file must be a FileObject; otherwise LuaError code 100 is raised before
                	// any object is built.
                	if (params[0] == null  || !(params[0] instanceof FileObject) ){
                        throw new LuaError(100,  "Error", "Input is null or Invalid input type passed to createFromFile,Expected :Object of type KonyFile");
                    }
                    // The whole params array is forwarded, so the script type's constructor sees
                    // the caller's original arguments; the cast means the VM must return a
                    // PlayerObject for this name or a ClassCastException follows.
                    cls = (PlayerObject) KonyJSVM.createJSObject("kony.media.Media", params);
                }
                KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " EXIT kony.media." + getMethods()[methodIdx]);
                
                break;

            case METHOD_CREATEFROMURI:
                if(params != null && params.length !=0) {
                	// Only the Java type is checked here, so any String, even an empty one,
                	// passes.
                	if (params[0] == null  || !(params[0] instanceof String) ){
                        throw new LuaError(100,  "Error", "Input is null or Invalid input passed to createFromUri,Expected :Object of type String");
                    }
                    cls = (PlayerObject) KonyJSVM.createJSObject("kony.media.Media", params);
                }
                KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " EXIT kony.media." + getMethods()[methodIdx]);
               break;

            case RECORD:
                if(params != null && params.length != 0) {

                	if (params[0] == null  || !(params[0] instanceof FileObject) ){
                        throw new LuaError(100, 
                                "Error", "Input is null or Invalid input type passed to record,Expected:Type KonyFile");
                    }
                	// The callback table is optional: a missing, null or non-table second argument
                	// is ignored and the recorder is still created.
                	if((params.length>1) && (params[1]!=null)&& (params[1] instanceof LuaTable)){
                        LuaTable callbacks = (LuaTable) params[1];
                        Object onSuccess = callbacks.getTable("onSuccess");
                        Object onFailure = callbacks.getTable("onFailure");
                		// A value equal to LuaNil.nil passes, so a callback may be left out, but
                		// any other non-Function value raises LuaError.
                		if ((onSuccess != LuaNil.nil)  && (!(onSuccess instanceof Function))){
                            throw new LuaError(100, 
                                    "Error", "onSuccesscallback is null or invalid callback object  passed to record,Expected:Type Function ");
                        }
                		if ((onFailure != LuaNil.nil)  && (!(onFailure instanceof Function))){
                            throw new LuaError(100, 
                                    "Error", "OnFailureCallback is null or invalid callback object  passed to record,Expected:Type Function");
                        } 
                	}
        	                 // The cast requires the VM to return a RecorderObject for
        	                 // "kony.media.Record".
        	                 cls = (RecorderObject) KonyJSVM.createJSObject("kony.media.Record", params);
        
                    
        			}
                KonyApplication.getLogger().log(1, "JSMediaFactoryLib", " EXIT kony.media." + getMethods()[methodIdx]);
                break;

			
        }

        // The array is built on every path, including the null-cls cases, so callers always get
        // one slot.
        return new Object[] {
        		cls
        };
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    

    
    @Override
    public final String getNameSpace() {
        // Returns null, unlike the instance libraries, which return "kony.media".
        return null;
    }
}
