/*
 * Wraps an Android MediaPlayer for a script-side object. The constructor takes a file or URL
 * source from the first parameter, sets it as the data source and starts asynchronous preparation,
 * and onPrepared then marks the player ready. play, pause, stop, seekTo and release are called
 * from scripts, while onCompletion, onError and the noisy-audio receiver react to player and
 * system events. startPlayer only acts once prepared is true; it requests audio focus, registers
 * the noisy receiver and schedules a progress timer before starting. stop and errors go through
 * resetState, which clears the flags, cancels the timer and abandons focus, so a later play has to
 * prepare again.
 */
package app.recycler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;

public final class PlayerObject extends KonyJSObject implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	
	MediaPlayer player =null;
	private AudioFocusManager focusHelper=null;
	/**
	 * Marks "no source"; the constructor sets sourceType to 1 for a FileObject and 2 for a String
	 * URL.
	 */
	private static int unsetSourceType= -1;
	
	/**
	 * Set true only in onPrepared and cleared in resetState; startPlayer, pause, stop, seekTo and
	 * getDuration do nothing while it is false.
	 */
	boolean prepared=false;
	private boolean pausedByUser=false;
	/**
	 * Set by stop so that the next play re-prepares, and onPrepared then starts playback on its
	 * own.
	 */
	private boolean mStopped=false;
	/**
	 * True from prepareAsync until onPrepared; play ignores every call while it is set.
	 */
	private boolean preparing=false;
	/**
	 * Makes resetState do its cleanup once per prepared cycle; onPrepared clears it again.
	 */
	private boolean cleanedUp=false;
	boolean volumeDucked=false;
	boolean resumeOnFocusGain=false;
	boolean wasPlayingBeforeLoss=false;
	
	private FileObject fileSource=null;
	private String urlSource=null;
	private int sourceType=unsetSourceType;

	/**
	 * Plays remaining including the current one, with -1 looping forever and 0 making startPlayer
	 * stop instead of start; play(3) rewinds after the first completion (count 2), again after the
	 * second (count 1), then stops after the third.
	 */
	private int repeatCount=1;
	float volume=1.0f;
	

	Object progressCallback=null;
	private Object completionCallback=null;
	private Object errorCallback=null;

	private Timer progressTimer=null;
	
	boolean hasAudioFocus=false;
	private AudioManager.OnAudioFocusChangeListener focusListener=null;
	
	private PlayerObject.NoisyReceiver noisyReceiver=null;
	private IntentFilter noisyFilter=null;
	
	
	/**
	 * Static context set in the constructor and used to register and unregister the noisy
	 * receiver.
	 */
	private static Context appContext;
	public PlayerObject(Object[] params,long instanceId) {
		
		player= new MediaPlayer();
		
		player.setOnPreparedListener(this);	
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		
		
		// Any other type of params[0] leaves sourceType at -1, so prepareSource returns false and
		// the setup below is skipped.
		if(params[0] instanceof FileObject){
			sourceType=1;
			fileSource=(FileObject)params[0];
		}
		if(params[0] instanceof String){
			sourceType=2;
			urlSource=(String)params[0];
		}
		
		// Binding to the script object, stream type, volume and focus helper only happen when the
		// source was accepted and prepareAsync was issued.
		if(prepareSource(sourceType)){
			
		this.setJSObject(instanceId);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		setVolume(volume);
		
		appContext = KonyMain.getAppContext();
		focusHelper = new AudioFocusManager(appContext);
		}
	}
		
	private boolean prepareSource(int sourceType) {
		
		// Returns true only after prepareAsync was issued; every caught failure is logged and
		// falls through to false.
		if (player != null && sourceType != unsetSourceType) {
			FileInputStream fis=null;
			try {
				if (sourceType == 1) {
					File file = fileSource.getFile();

					fis = new FileInputStream(file);
					player.setDataSource(fis.getFD());
					prepare();
					return true;
				} else if (sourceType == 2) {
					player.setDataSource(urlSource);
					prepare();
					return true;
				}
			} catch (FileNotFoundException fnf) {
				KonyApplication.getLogger().log(0,"MediaServer",fnf.getMessage());
			} catch (IllegalStateException ise) {
				KonyApplication.getLogger().log(0,"MediaServer","MediaPlayer-started in an Illegal State");
			} catch (IllegalArgumentException iae) {
				KonyApplication.getLogger().log(0,"MediaServer","Illegal Argument Passed to create,File/URL is not  valid");
			} catch (IOException ioe) {
				KonyApplication.getLogger().log(0,"MediaServer",ioe.getMessage());
			}finally{
				// Runs on success and failure alike, after prepareAsync has been issued on the
				// success path.
				ValueConverter.closeQuietly(fis);
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public final void onCompletion(MediaPlayer arg0) {
		KonyApplication.getLogger().log(0,"MediaServer","MediaServer-onComplete OnPlayBackCompleted");

		
		// Posts the callback as the message object with what set to 1 and no data bundle, so it
		// runs on the handler's thread.
		if (completionCallback != LuaNil.nil) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = completionCallback;

			KonyMain.getActivityContext();
			Handler handler = KonyMain.getHandler();
			handler.sendMessage(msg);
		}
		// After a completion isPlaying is false, so rewindAndPlay reaches startPlayer with the
		// decremented count.
		if(repeatCount ==-1){
			rewindAndPlay(-1);
		}else if(repeatCount>1){
			--repeatCount;
			rewindAndPlay(repeatCount);
		}
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public final void onPrepared(MediaPlayer arg0){
		
		KonyApplication.getLogger().log(0,"MediaServer","MediaServer-onPrepared Media Prepared Listener called");
		prepared=true;
		preparing=false;
		// Clearing this lets the next stop or error run the full cleanup in resetState.
		cleanedUp=false;
		try{
			
			// Reached after stop followed by play; a fresh instance has mStopped false, so it does
			// not start on its own after the first preparation.
			if(mStopped){
				mStopped=false;
				startPlayer();
			}
			
		}catch(IllegalStateException ex){
			KonyApplication.getLogger().log(0,"MediaServer","MediaPlayer-started in an Illegal State");
			throw ex;
		}
	
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
	 */
	@Override
	public final boolean onError(MediaPlayer arg0, int errorType,int code) {
		// Error types not listed here leave errorMsg null; it is still passed to the callback but
		// not logged.
		String errorMsg=null;
		if(errorType==MediaPlayer.MEDIA_ERROR_IO) errorMsg="MEDIA_ERROR_IO";
		if(errorType==MediaPlayer.MEDIA_ERROR_TIMED_OUT) errorMsg="MEDIA_ERROR_TIMED_OUT";
		if(errorType==MediaPlayer.MEDIA_ERROR_SERVER_DIED) errorMsg="MEDIA_ERROR_SERVER_DIED";
		if(errorType==MediaPlayer.MEDIA_ERROR_UNSUPPORTED ) errorMsg="MEDIA_ERROR_UNSUPPORTED" ;
		if(errorType==MediaPlayer.MEDIA_ERROR_UNKNOWN) errorMsg="MEDIA_ERROR_UNKNOWN";
		if(errorType==MediaPlayer.MEDIA_ERROR_MALFORMED) errorMsg="MEDIA_ERROR_MALFORMED";
		
		// sendErrorMessage calls resetState first, so prepared is false when the callback runs.
		sendErrorMessage(errorCallback,errorMsg);
		if(errorMsg!=null){
			KonyApplication.getLogger().log(0,"MediaServer","MediaServer-OnError "+errorMsg);
		}
		
		// Returning true tells MediaPlayer the error was handled, so onCompletion is not called
		// for it.
		return true;
	}
	@Override
	public final void setTable(Object param1, Object param2) {
		String paramsstr = (String) param1;
		// intern() lets == match the literal; only "volume" is writable, a nil value is ignored,
		// and any other value is cast to Double.
		if (paramsstr.intern() == "volume"&& param2 != LuaNil.nil) {
			Double valueDouble=(Double) param2;
			float v=valueDouble.floatValue();
			setVolume(v);
		}
	
	}
	@Override
	public final Object getTable(Object param1) {
		String paramsstr = (String) param1;
		double dv=0;
		
		 if (paramsstr.intern() == "isPlaying"){
			 return player!=null?player.isPlaying():false;
		 }else if (paramsstr.intern() == "volume"){
			 // Reports 0.0 once release has nulled the player.
			 if(player!=null)
				dv=volume; 
			 return  new Double(dv); 
		 }else if (paramsstr.intern() == "data"){
			 if(sourceType==1){
				return fileSource;
			 }
			 if(sourceType==2){
		     return urlSource;
			 }
			 return null;
		 }else if (paramsstr.intern() == "duration"){
			 return getDuration();
		 }
			return super.getTable(param1);
	}
	
	private void rewindAndPlay(int repeatCount){
		if (this.player != null&&prepared) {
			this.player.seekTo(0);
			play(repeatCount); 
		}
	}
	final Double getDuration(){
		double dv = 0;
		int duration=0;
		// Duration stays 0 until preparation finishes; the raw value then goes through
		// ValueConverter.fromMillis.
		if(player!=null && prepared) duration=player.getDuration();
		duration=ValueConverter.fromMillis(duration);
		dv= duration;
		return new Double(dv);
	}
	private void setVolume(float volume) {
		float _volume = volume;
		// Clamps the value MediaPlayer receives to 0.0–1.0, so 1.5 plays at 1.0 and -0.2 at 0.0.
		if(_volume >1.0){
			_volume = 1.0f;
		}
		if (_volume <0.0){
			_volume = 0.0f;
		}
		if (this.player != null) {
			this.volume=volume;
			this.player.setVolume(_volume, _volume);
			
		}
	}
	
	private void prepare() throws IllegalStateException{
		try{
			
			this.player.prepareAsync();
			// preparing is set only if prepareAsync did not throw; an IllegalStateException is
			// logged and rethrown to the caller.
			this.preparing=true;
			
		}catch(IllegalStateException ex)	{
				KonyApplication.getLogger().log(0,"MediaServer","MediaPlayer-Prepared in an Illegal State");
				throw ex;
			
		}
	}
	
	/**
	 * Does nothing unless prepared; if focus is denied, playback does not start and no callback is
	 * sent.
	 */
	final void startPlayer() throws IllegalStateException{
		if (this.player != null&&this.prepared){
			try{
				boolean hasFocus=false;
				if(this.focusListener==null){
					this.focusListener= new PlayerFocusListener(this);
				}
				hasFocus = AudioFocusManager.requestFocus(focusListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
				this.hasAudioFocus=hasFocus;
				this.hasAudioFocus=hasFocus;
				if(hasFocus){
					// A resume after a user pause skips this block, so the receiver and timer from
					// the earlier start are reused.
					if(!this.pausedByUser ){
					if(this.noisyReceiver==null){
					this.noisyReceiver = new PlayerObject.NoisyReceiver();
					this.noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
					}
					appContext.registerReceiver(noisyReceiver, noisyFilter);
						
					// Cancelling the previous timer keeps only one progress task running; the new
					// one fires at once and then every 1000 ms.
					if(progressTimer!=null){
						progressTimer.cancel();
					}
					progressTimer = new Timer();
					ProgressTask task=new ProgressTask(this);
					progressTimer.schedule(task, 0, 1000);
					}
					
					// A zero count stops the player instead of starting it.
					if(this.repeatCount==0){
						this.stop();
						return;
					}
					this.player.start();
					this.pausedByUser=false;
					
				}
			}catch(IllegalStateException ex){
				KonyApplication.getLogger().log(0,"MediaServer","MediaPlayer-Prepared in an Illegal State");
				 throw ex;
			} 
			
			
		}
	}
	/**
	 * After stop it stores the repeat count and prepares again; when prepared and idle it stores
	 * the count and starts; if already playing it does nothing. An IllegalStateException goes to
	 * the error callback, which also resets state.
	 */
	public final void play(int repeat) {
		if(this.player !=null  && !preparing){
			try{
				if(!prepared&&mStopped){
					repeatCount=repeat;
					 prepare();
				}else{
			if(prepared){
			if(!this.player.isPlaying()){
				repeatCount=repeat;
				startPlayer();			
			}
			}
				}
			}
			catch(IllegalStateException ex){
				KonyApplication.getLogger().log(0,"MediaServer","MediaPlayer Started in IllegalState");
				sendErrorMessage(this.errorCallback,"MediaPlayer Started in IllegalState");
			}
			
		}
		
	}
	public final void pause() {
		if(this.player !=null&&this.prepared){
			if(this.player.isPlaying()){
			this.player.pause(); 
			// Makes the next startPlayer skip the receiver and timer setup.
			this.pausedByUser=true;
		}
		}
		
	}
	/**
	 * A stopped MediaPlayer needs preparing again, so resetState clears prepared and mStopped
	 * sends the next play through prepare.
	 */
	public final void stop() {
		if(this.player !=null&&this.prepared){
			this.player.stop(); 
			mStopped=true;
			resetState();
		}
	}
	private void resetState(){
		if(this.player !=null && !this.cleanedUp){
			this.prepared=false;
			this.preparing=false;
			this.pausedByUser=false;
			this.cleanedUp=true;
			// Each stop or error restores the single-play default.
			this.repeatCount=1;
			if(this.progressTimer !=null){
				this.progressTimer.cancel();
			}
			this.progressTimer=null;
			if(this.focusListener!=null){
				AudioFocusManager.abandonFocus(focusListener);
				this.hasAudioFocus=false;
				volumeDucked=false;
			}
			// Unregistering a receiver that was never registered throws, so the exception is only
			// logged here.
			try{
				if(this.noisyReceiver!=null){
					appContext.unregisterReceiver(noisyReceiver);
				}
			}catch(Exception exception){
				KonyApplication.getLogger().log(0,"MediaServer","Noisy receiver not yet registered");
			}
			
		}
	}
	public final void release() {
		if(this.player !=null){
			// Once player is null, every public method on this object does nothing.
			resetState();
			this.player.release();
			this.sourceType=unsetSourceType;
			this.fileSource=null;
			this.urlSource=null;
			this.focusListener=null;
			this.noisyReceiver=null;
			this.noisyFilter=null;
			this.player = null;
			
		}
	}
	public final void seekTo(int position) {
		if(this.player !=null&&this.prepared){
			// The position goes through ValueConverter.toMillis before MediaPlayer receives it.
			position=ValueConverter.toMillis(position);
			this.player.seekTo(position); 
		}
	}
	public final void setCallbacks(Object progressCallback,Object completionCallback,Object errorCallBack) {
		// Ignored after release; each callback is checked against the script nil value before it
		// is posted.
		if(this.player !=null){
		this.progressCallback=progressCallback;
		this.completionCallback=completionCallback;
		this.errorCallback=errorCallBack;
		}
	}
	
	private void sendErrorMessage(Object callback,String errorMsg){
		// Resets state before posting; the message text travels in the bundle under "key0".
		resetState();
		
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
	/**
	 * Pauses the owning player when the system reports that audio output is becoming noisy.
	 */
	private final class NoisyReceiver extends BroadcastReceiver{
		private PlayerObject owner;
		
		private NoisyReceiver(){
			super();
			this.owner=PlayerObject.this;
		}
		
		@Override
		public final void onReceive(Context arg0, Intent arg1) {
			   String action = arg1.getAction();
			   if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			       this.owner.pause();
			   }
			
		}
		
	}
	
}
