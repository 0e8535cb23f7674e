/*
 * Wraps the system AudioManager so static methods can request and abandon audio focus. The
 * constructor must run first, because it fills the one static manager that both static methods
 * read; requestFocus uses it without a null check, while abandonFocus does nothing when it is
 * unset.
 */
package app.recycler;

import android.content.Context;
import android.media.AudioManager;

import com.solvavo.android.KonyApplication;

public final class AudioFocusManager {

    /**
     * Static, so it is shared by all instances, and each new instance replaces the manager the
     * static methods use.
     */
    private static AudioManager audioMgr;

    public AudioFocusManager(Context context) {
        audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /* Requests permanent audio focus on the music stream; streamType and durationHint are not used. */
    public static boolean  requestFocus(AudioManager.OnAudioFocusChangeListener listener,  int streamType, int durationHint) {

        int audioFocusState = audioMgr.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Any result other than GRANTED, such as a failed request, is logged and reported as
        // false.
        if (audioFocusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            KonyApplication.getLogger().log(0, "AudioFocus", "AudioFocus Audio focus received");
        	return true;
        } else {
            KonyApplication.getLogger().log(0, "AudioFocus", "AudioFocus Audio focus not received");
        	return false;
        }
    }


    public static void abandonFocus(AudioManager.OnAudioFocusChangeListener listener) {
        if (audioMgr != null) {
            audioMgr.abandonAudioFocus(listener);
        }
    }

	
}
