/*
 * Handles taps on a FlexContainer2's view by reporting the touch and, when an onClick callback is
 * registered, giving optional haptic feedback and posting a message with the callback, the
 * container and an optional event table to KonyMain's handler.
 */
package app.recycler;

import android.os.Bundle;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class FlexContainerClickListener implements View.OnClickListener {

	FlexContainerClickListener(final FlexContainer2 owner) {
		container = owner;
	}

	@Override
	public final void onClick(final View src) {
		container.reportUIEvent("Touch", "FlexContainer_onClick");
		LuaTable tbl = null;
		if (container.eventContextProvider != null) {
			tbl = (LuaTable) container.eventContextProvider.toEventTable(container.eventContext, true);
		}

		final Object cbFunc = container.getCbFunc(FlexContainer2.ONCLICK);

		// LuaNil.nil means no callback is registered, so nothing is posted.
		if (cbFunc != LuaNil.nil) {

			if (container.enableHapticFeedback && container.widgetView != null) {
				container.widgetView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			}

			final Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = (Function) cbFunc;
			final Bundle bundle = new Bundle(2);

			bundle.putSerializable("key0", container);
			// Without a context provider, the bundle carries only the container.
			if (tbl != null) {
				bundle.putSerializable("key1", tbl);
			}

			msg.setData(bundle);
			KonyMain.getHandler().sendMessage(msg);
		}
	}

	private FlexContainer2 container;
}
