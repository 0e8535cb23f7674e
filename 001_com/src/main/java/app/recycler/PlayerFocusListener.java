/*
 * Reacts to audio focus changes by updating flags on the owning PlayerObject and by pausing,
 * silencing or restarting its player. A transient loss records whether playback was running and
 * sets resumeOnFocusGain, so a later gain restarts the player only if it is prepared and had been
 * playing. Ducking sets the volume to zero, and a gain restores owner.volume. A permanent loss
 * pauses without setting the resume flag.
 */
package app.recycler;

import android.media.AudioManager;

final class PlayerFocusListener implements AudioManager.OnAudioFocusChangeListener{
	
	private PlayerObject owner;
	
	PlayerFocusListener(PlayerObject playerObject) {
		this.owner=playerObject;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		
		switch (focusChange) {
		
           case AudioManager.AUDIOFOCUS_GAIN:
        	   this.owner.hasAudioFocus=true;
        	   // Nothing is restored until the player is prepared, so resumeOnFocusGain and
        	   // volumeDucked stay set until a gain arrives after preparation.
        	   if(this.owner.prepared){
        		   if(this.owner.resumeOnFocusGain){	 
        			   if(this.owner.wasPlayingBeforeLoss ){
        				   this.owner.startPlayer();
        			   }
        			   
        		   // The flag is cleared whether or not playback restarted, so one transient loss
        		   // leads to at most one resume.
        		   this.owner.resumeOnFocusGain=false;
        		   }
        		   
        		   if(this.owner.volumeDucked){
        			   this.owner.player.setVolume(this.owner.volume, this.owner.volume);
        			   this.owner.volumeDucked=false;
        		   }
        	   }
               break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        	this.owner.hasAudioFocus=false;	   
        	this.owner.volumeDucked=true;
        	this.owner.player.setVolume(0.0f,0.0f);
               break;

           case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        	   this.owner.hasAudioFocus=false;
        	   // This is read before pause() runs, so the next gain knows whether to restart.
        	   this.owner.wasPlayingBeforeLoss=this.owner.player.isPlaying();
        	   this.owner.resumeOnFocusGain=true;
        	   this.owner.pause();
               break;

           case AudioManager.AUDIOFOCUS_LOSS:
        	   this.owner.hasAudioFocus=false;
        	   this.owner.pause();
        	   break;

           default:
               break;
		}

	}

}
