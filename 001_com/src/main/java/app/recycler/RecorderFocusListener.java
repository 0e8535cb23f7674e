/*
 * Tracks audio focus for the owning RecorderObject. Every loss clears hasAudioFocus, and a
 * transient or permanent loss also stops recording. A gain only sets the flag and does not restart
 * recording.
 */
package app.recycler;

import android.media.AudioManager;

final  class RecorderFocusListener implements AudioManager.OnAudioFocusChangeListener{
	
	private RecorderObject owner;
	
	RecorderFocusListener(RecorderObject recorderObject) {
		this.owner=recorderObject;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		
		switch (focusChange) {
		
           case AudioManager.AUDIOFOCUS_GAIN:
        	   this.owner.hasAudioFocus=true;
        	   break;
            // Ducking only clears the flag, and recording continues.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        	   this.owner.hasAudioFocus=false;	   
        	   break;

           case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        	   this.owner.hasAudioFocus=false;
        	   this.owner.stopRecording();
               break;

           case AudioManager.AUDIOFOCUS_LOSS:
        	   this.owner.hasAudioFocus=false;
        	   this.owner.stopRecording();
        	   break;

           default:
               break;
		}

	}

}
