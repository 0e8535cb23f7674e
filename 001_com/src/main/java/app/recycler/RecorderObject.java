/*
 * Wraps a MediaRecorder that records microphone audio as MPEG-4/AAC to a file derived from the
 * FileObject given at construction, with results sent to optional onSuccess and onFailure script
 * callbacks. startRecording checks permission, requests audio focus, renames the source file to an
 * .m4a name on first use, then configures and starts the recorder. stopRecording stops it and
 * posts a new file object for the output path to onSuccess. Failures go through notifyCallback,
 * which first resets the recorder and abandons focus; release stops an active recording before
 * freeing the recorder.
 */
package app.recycler;

import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RecorderObject extends KonyJSObject implements MediaRecorder.OnErrorListener {
	private MediaRecorder recorder =null;
	private AudioFocusManager focusHelper=null;
	
	/**
	 * True from a successful start until stop, a stop failure or a reported error.
	 */
	private boolean recording=false;
	
	/**
	 * Makes resetRecorder run once per recording; startRecording clears it after reset.
	 */
	private boolean cleanedUp=false;
	
	/**
	 * Computed on the first start and reused afterwards; null if the rename failed.
	 */
	private String outputPath=null;
	private File sourceFile=null;
	
	private Object onSuccessCallback=null;
	private Object onFailureCallback=null;
	
	
	boolean hasAudioFocus=false;
	private AudioManager.OnAudioFocusChangeListener focusListener=null;
	
	
	
	/**
	 * params[0] must be a FileObject; params[1] may be a LuaTable whose onSuccess and onFailure
	 * entries become the callbacks.
	 */
	public RecorderObject(Object[] params,long instanceId) {
		super();
		this.setJSObject(instanceId);
		recorder= new MediaRecorder();
		recorder.setOnErrorListener(this);
		
		if(params.length>1 && params[1] !=null){
			if(params[1] instanceof LuaTable){
				LuaTable table=(LuaTable) params[1] ;
				onSuccessCallback=table.getTable("onSuccess");			
				onFailureCallback=table.getTable("onFailure");
			}
		}
		FileObject fileObject=	(FileObject) params[0];
		sourceFile=fileObject.getFile();
	   focusHelper= new AudioFocusManager(KonyMain.getAppContext());	
	}

	@Override
	public final void onError(MediaRecorder arg0, int errorType, int code) {
		
		KonyApplication.getLogger().log(0,"MediaRecorder","MediaRecorder-Error Media Error Listener called");
		
		String errorMsg=null;
		// Only these two error types clear recording and notify; any other type is ignored.
		if(errorType==MediaRecorder.MEDIA_ERROR_SERVER_DIED) errorMsg="MEDIA_ERROR_SERVER_DIED";
		if(errorType==MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) errorMsg="MEDIA_RECORDER_ERROR_UNKNOWN";
		if(errorMsg!=null){
			this.recording=false;
			notifyCallback(onFailureCallback, errorMsg);	
		}
		
	}
	public final void startRecording(){
		try{
			// The permission check reports denial by throwing, which sends "PermissionDenied" to
			// onFailure.
			PermissionManager.requirePermission(256, "denied");
			
		}catch(Exception ex){
			KonyApplication.getLogger().log(0,"MediaRecorder","Permission Denied");
			notifyCallback(onFailureCallback, "PermissionDenied");
			return;
		}
		if(this.recorder!=null && !this.recording){
			boolean hasFocus=false;
			if(this.focusListener ==null){
				this.focusListener= new RecorderFocusListener(this);
			}
			hasFocus = AudioFocusManager.requestFocus(focusListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
			this.hasAudioFocus=hasFocus;
			this.hasAudioFocus=hasFocus;
			if(hasFocus){
				try {
					if(outputPath==null){
						outputPath=generateName(sourceFile);
					}
				    // Reset returns the recorder to its initial state; the audio source must then
				    // be set before the output format, and the encoder after it, before prepare.
				    recorder.reset();
				    cleanedUp=false;
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					recorder.setOutputFile(this.outputPath);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					recorder.prepare();
					recorder.start();
					recording=true;
				}catch (FileNotFoundException fe) {
					notifyCallback(onFailureCallback, fe.getMessage());
				}catch (IOException ioe) {
					notifyCallback(onFailureCallback, ioe.getMessage());
				}catch(IllegalStateException ise){
					notifyCallback(onFailureCallback, "Recorder started in Illegal State");
				}
				
			}else{
				notifyCallback(onFailureCallback, "Record Focus not Granted");
			}
		}
	}
	
	/**
	 * Derives the .m4a name and renames the file on disk: "/a/clip.wav" becomes "/a/clip.m4a",
	 * "/a/clip" becomes "/a/clip.m4a", and "/a/clip." counts as having no extension, giving
	 * "/a/clip..m4a". Returns null if the rename fails.
	 */
	private String generateName(File file) {
		String name=null;
		String origPath=null;
		String extension;
		String codec ="m4a";
		if(file!=null){
			origPath=file.toString();
			int index = origPath.lastIndexOf('.');
			if (index > 0 && index < origPath.length()-1) {
				extension = origPath.substring(index+1);
			}else{
				extension="";
			}
			if(extension.equals("")){
				name=file+"."+codec;
				
			}else{
			    String orig = "."+extension;
			    // Quoting the extension and anchoring it at the end means only the final
			    // occurrence is replaced.
			    Pattern pattern=Pattern.compile(java.util.regex.Pattern.quote(orig)+"$");
			    Matcher matcher=pattern.matcher(origPath);
			    String replacementString=java.util.regex.Matcher.quoteReplacement("."+codec);
			    name=matcher.replaceFirst(replacementString);
			}
			File newFile=new File(name);
			boolean success=file.renameTo(newFile);
			if(!success){
				name=null;
			}
		}
		return 	name;
	}

	/**
	 * Abandons focus and resets the recorder once; cleanedUp blocks repeats until the next start.
	 */
	private void resetRecorder(){
		
		if(this.recorder !=null && !this.cleanedUp){
			if(this.focusListener!=null){
				AudioFocusManager.abandonFocus(focusListener);
				this.hasAudioFocus=false;
			}
			recorder.reset();
			cleanedUp=true;
		}
	}
	public final void stopRecording(){
		if(this.recorder !=null&&this.recording){
			try{
				recorder.stop(); 
			}catch(RuntimeException re){
				this.recording=false;
				resetRecorder();
				notifyCallback(onFailureCallback, "Recorder stopped before capturing data");
				return;
			}
			Object[] params = new Object[1];
			params[0] = new File(outputPath);
			// Wraps the output path in a new script-side file object that is sent to onSuccess
			// under "key0".
			FileObject recordedFile=(FileObject)KonyJSVM.createJSObject("kony.io.File", params);
			if (onSuccessCallback != LuaNil.nil) {
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = onSuccessCallback;
				Bundle data= new Bundle(0);
				data.putSerializable("key0",recordedFile);
				msg.setData(data);
				
				KonyMain.getActivityContext();
				Handler handler = KonyMain.getHandler();
				handler.sendMessage(msg);
			}
			this.recording=false;
			resetRecorder();
		}
	}
	public final void release() {
		if(this.recorder !=null){
			// Stops an active recording first, so onSuccess can still fire during release.
			if(this.recording){
				this.stopRecording();
			}
			resetRecorder();
			recorder.release();
			focusListener=null;
			recorder=null;
			this.sourceFile=null;
		}
		
	}
	
	
	private void notifyCallback(Object callback,String errorMsg){
		// Resets before posting, so the recorder is idle when the failure callback runs.
		resetRecorder();
		
		if (callback != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle data= new Bundle(0);
			data.putSerializable("key0",errorMsg);
			msg.setData(data);
			
			KonyMain.getActivityContext();
			Handler handler = KonyMain.getHandler();
			handler.sendMessage(msg);
		}
	}
	

}
