/*
 * Reports the owner's playback position as a timer task. On each run where the player is playing,
 * it reads the position and logs it. If a progress callback is set, it also posts the position to
 * the application handler as message 1. The duration is read once, in the constructor.
 */
package app.recycler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import java.util.TimerTask;

final class ProgressTask extends TimerTask {
	
	/**
	 * This holds the last reported position and starts at 0. Once it reaches duration, later runs
	 * report nothing.
	 */
	private int position=0;
	private int duration;
	
	private PlayerObject owner;

	ProgressTask(PlayerObject playerObject) {
		super();
		this.owner=playerObject;
		this.duration=this.owner.getDuration().intValue();
		
	}

	@Override
	public final void run() {
		// progress is reported only while playing and until the duration is reached
		if(this.owner.player !=null &&this.owner.player.isPlaying() && this.position<this.duration){
			position=ValueConverter.fromMillis(this.owner.player !=null && this.owner.prepared ? this.owner.player.getCurrentPosition() : 0);
			KonyApplication.getLogger().log(0,"MediaServer", String.valueOf(position));
			if(owner.progressCallback !=LuaNil.nil){
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = owner.progressCallback;
				Bundle data= new Bundle(2);
				data.putSerializable("key0",position);
				data.putSerializable("hideProgress",true);
				msg.setData(data);
				
				KonyMain.getActivityContext();
				Handler handler = KonyMain.getHandler();
				handler.sendMessage(msg);
				
			}
			
		}
		

	}

}
