/*
 * Script-facing methods for a media player instance. createInstance builds the PlayerObject, and
 * execute later receives it as args[0]. execute then dispatches by index to play, pause, stop,
 * seek, release or setCallbacks. Numeric arguments pass through ValueConverter.convert and are
 * truncated to int, and callbacks are checked to be a Function or nil before any are handed over.
 * execute returns null on every path and does nothing when the first argument is missing or null.
 */
package app.recycler;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class MediaPlayerLib extends JSLibrary {


    // Methods exposed
    private static final int METHOD_PLAY              = 0;
    private static final int METHOD_PAUSE              = 1;
    private static final int METHOD_STOP             = 2;
    private static final int METHOD_SEEK             = 3;
    private static final int METHOD_RELEASE             = 4;
    private static final int SETCALLBACKS             = 5;
    /**
     * Order must match the METHOD_ constants, because the index chooses both the switch case and
     * the logged name.
     */
    private static String[] methodNames        =   new String[] {
        "play",
        "pause",
        "stop",
        "seek",
        "releaseMedia",
        "setCallbacks"
    };

    @Override
    public final Object[] execute(final int midx, Object[] args) {
    	// An index outside 0..5 throws ArrayIndexOutOfBoundsException here, before the player is
    	// examined.
    	KonyApplication.getLogger().log(1, "JSMediaLib", " ENTER kony.media." + getMethods()[midx]);
    	Object ma=null;
        PlayerObject mediaServer = null;
        if(args !=null && args.length !=0) {
        	 // The cast means a first argument that is not a PlayerObject throws
        	 // ClassCastException rather than a LuaError.
        	 mediaServer = (PlayerObject) args[0];

        }
        // A missing player is not an error; the call is logged and returns null.
        if(mediaServer == null) {
        	KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + getMethods()[midx] + "via null mediaserver");
        	return null;
        }

        switch(midx) {
        case METHOD_PLAY: {
            // The repeat count is optional: when it is absent, null or LuaNil.nil, the else branch
            // calls play(1).
            if(args.length>1 && args[1] != null && args[1]!= LuaNil.nil) {
            	// A null conversion result counts as an invalid number; a non-null result is cast
            	// to Double below.
            	ma = ValueConverter.convert(args[1], 1);
            	if (ma == null){
                	KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + getMethods()[midx] + "via exception expected double");
            		throw new LuaError(100, 
                            "Error", "Invalid repeat count Object passed to Play,Expected:Type-Double");
            }else {
            	// intValue truncates toward zero: 2.7 gives 2, -0.5 gives 0 and passes unchanged,
            	// and -3 gives -3, which the next check turns into -1.
            	int tempval = ((Double)ma).intValue();
            	// Every negative count reaches the player as exactly -1.
            	if(tempval < 0){
            		 tempval = -1;
            	 }
            	mediaServer.play(tempval);
            	KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + getMethods()[midx]);
                
            }
            }else 
                   mediaServer.play(1);
            break;
        }
        case METHOD_PAUSE: {
            mediaServer.pause();
            KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + getMethods()[midx]);
            break;
        }
        case METHOD_STOP: {
            mediaServer.stop();
            KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + getMethods()[midx]);
            break;
        }
        case METHOD_SEEK: {
        	// Unlike play, seek needs its second argument; a missing, null or nil position raises
        	// LuaError.
        	if(args.length>1 && args[1] != null && args[1]!= LuaNil.nil) {
            	Object position = ValueConverter.convert(args[1], 1);
            	if (position == null){
            		KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + getMethods()[midx] + "via exception expected double");
            		throw new LuaError(100, 
                            "Error", "Invalid position Object  passed to seek,Expected:Type-Double");
            	}		
					// The position is truncated to int before seeking, so 12.9 becomes 12.
					mediaServer.seekTo(((Double) position).intValue());
            	KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + getMethods()[midx]);
        	} else{
        		KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + getMethods()[midx] + "via exception seek position not passed");
        		throw new LuaError(100, 
                        "Error", "Seek Seconds not  passed to seek API");
        	}
            break;
        }

        case METHOD_RELEASE: {
            // There is no guard after release, so later calls on the same object still reach the
            // player.
            mediaServer.release();
            KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + getMethods()[midx]);
        }
        break;

        case SETCALLBACKS: {
            // A missing or non-table second argument changes nothing and raises no error.
            if(args.length>1 && args[1] != null && args[1] instanceof LuaTable) {
                LuaTable callbacks = (LuaTable) args[1];
                Object onProgressCallBack = callbacks.getTable("onProgressCallBack");
                Object onMediaCompleted = callbacks.getTable("onMediaCompleted");
                Object onMediaFailed = callbacks.getTable("onMediaFailed");
                // All three entries are checked before setCallbacks runs, so one bad entry leaves
                // the player's callbacks untouched.
                if ((onProgressCallBack != LuaNil.nil)  && (!(onProgressCallBack instanceof Function))){
                	throw new LuaError(100, 
                            "Error", "   Invalid onProgressCallBack  passed to setCallbacks,Expected:Type- Function");
                }
                if ((onMediaCompleted != LuaNil.nil)  && (!(onMediaCompleted instanceof Function))){
                    throw new LuaError(100, 
                            "Error", "  Invalid onMediaCompleted callback  passed to setCallbacks,Expected:Type-Function");
                }
                if ((onMediaFailed != LuaNil.nil)  && (!(onMediaFailed instanceof Function))){
                	throw new LuaError(100, 
                            "Error", "Invalid onMediaFailed callback  passed to setCallbacks,Expected:Type-Function");
                }
                // LuaNil.nil entries are passed through as they are, alongside the Functions.
                mediaServer.setCallbacks(onProgressCallBack, onMediaCompleted, onMediaFailed); 
                KonyApplication.getLogger().log(1, "JSMediaLib", " EXIT kony.media." + getMethods()[midx]);
            }
        }
        break;
            
        }

        // Results reach the script only through player callbacks; execute itself returns nothing.
        return null;
    }



    @Override
    public final String[] getMethods() {
        return  methodNames;
    }

    @Override
    public final Object createInstance(Object[] args, long nativeObjectReference){

    	// The native reference is forwarded as given, tying the new PlayerObject to its
    	// script-side object.
    	return new PlayerObject(args,nativeObjectReference);
    }
   // Defined to specify library's name space.
    @Override
    public final String getNameSpace() {
        return "kony.media";
    }


}
