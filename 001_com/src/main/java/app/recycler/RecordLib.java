/*
 * Script-facing methods for a recorder instance. createInstance builds the RecorderObject, and
 * execute later takes it as args[0]. execute then calls startRecording, stopRecording or release
 * by index. A missing or null recorder returns null without error, and every path returns null.
 */
package app.recycler;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;

public final class RecordLib extends JSLibrary {
	 private static final int METHOD_STARTRECORD  = 0;
     private static final int METHOD_STOPRECORD  = 1;
     private static final int METHOD_RELEASE             = 2;
     
     /**
      * Order must match the METHOD_ constants above, since the index selects both the case and the
      * logged name.
      */
     private static String[] methodNames        =   new String[] {
         "startRecording",
         "stopRecording",
         "releaseMedia"
     };

     @Override
     public final Object[] execute(final int methodNumber, Object[] args) {
    	 // An index outside 0..2 throws ArrayIndexOutOfBoundsException here; the log joins
    	 // "record" and the method name with no separator.
    	 KonyApplication.getLogger().log(1, "jSRecordLIb", " ENTER kony.media.record" + getMethods()[methodNumber]);
         RecorderObject recObj=null;
         if (args != null && args.length != 0){
        	 // The cast means a first argument that is not a RecorderObject throws
        	 // ClassCastException.
        	 recObj=(RecorderObject)args[0];
         }
         
      	if (recObj == null){
  		KonyApplication.getLogger().log(1, "jSRecordLIb", " EXIT kony.media.record" +getMethods()[methodNumber] + " via recorder object is null");
       		return null; 
      }
         switch(methodNumber) {
         case METHOD_STARTRECORD: {
        		 recObj.startRecording();
        		KonyApplication.getLogger().log(1, "jSRecordLIb", " EXIT kony.media.record" +getMethods()[methodNumber]);
        	 break;
         }
         case METHOD_STOPRECORD: {
        	
        		 recObj.stopRecording();
        		 
        		 KonyApplication.getLogger().log(1, "jSRecordLIb", " EXIT kony.media.record" +getMethods()[methodNumber]);
           break;
         }
           
         case METHOD_RELEASE: {  
               recObj.release();
        		 KonyApplication.getLogger().log(1, "jSRecordLIb", " EXIT kony.media.record" +getMethods()[methodNumber]);
             break;
         }
         
         }
         return null;
     }

     
    @Override
    public final String[] getMethods() {
         return  methodNames;
     }

     @Override
     public final Object createInstance (Object[] args, long nativeObjectReference){
    	// Arguments and native reference are forwarded unchanged to the recorder's constructor.
    	return  new RecorderObject(args,nativeObjectReference);
    
     }
     
    // Defined to specify library's name space.
     @Override
     public final String getNameSpace() {
         // Same namespace as MediaPlayerLib, so the recorder and player methods appear together
         // under kony.media.
         return "kony.media";
     }

}
