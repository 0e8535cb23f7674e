/*
 * Reacts to a switch toggle by storing the new selected index on the owning SwitchWidget and,
 * inside a flex parent, forwarding it to the segment data holder. If an onSlide callback is set,
 * it posts a message carrying the callback, the widget and an optional event table to the KonyMain
 * handler.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.widget.CompoundButton;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

	private SwitchWidget switchModel;

	SwitchCheckedListener(SwitchWidget widget) {
		this.switchModel = widget;
	}

	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Checked maps to index 0 and unchecked to 1, so the -1 start value is always overwritten.
		double selIndex = -1;
		if (isChecked)
			selIndex = 0.0;
		else
			selIndex = 1.0;

		switchModel.setTableWithoutUpdate(SwitchWidget.selectedIndex, Double.valueOf(selIndex));

		// notifies the segment data holder about the changed selected index
		if (switchModel.isParentTypeFlex()) {
			// A change table is dispatched only when both the dispatcher and the holder are set.
			if ((switchModel.dataChangeDispatcher != null) && (switchModel.mSegUIWidgetDataChangeHolder != null)) {
				LuaTable table = new LuaTable();
				table.setTable(SwitchWidget.selectedIndex, selIndex);
				switchModel.dataChangeDispatcher.dispatch(switchModel, switchModel.mSegUIWidgetDataChangeHolder, table);
			}
		}

		// Stays null without an event context provider, and key1 is then left out of the bundle.
		LuaTable table = null;
		if (switchModel.eventContextProvider != null) {
			table = (LuaTable) switchModel.eventContextProvider.toEventTable(
					switchModel.eventContext, true);
		}

		final Object callback = switchModel.getTable(SwitchWidget.onSlide);
		// An absent callback is the LuaNil.nil sentinel, not Java null.
		if (callback != LuaNil.nil) {
			if (switchModel.enableHapticFeedback) {
				if (switchModel.widgetView != null) {
					switchModel.widgetView
						.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				}
			}

			switchModel.reportUIEvent("Touch", "Switch_onSlide");
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle temp = new Bundle(3);
			temp.putSerializable("key0", switchModel);

			if (table != null) {
				temp.putSerializable("key1", table);
			}

			msg.setData(temp);
			KonyMain.getActivityContext();
			KonyMain.getHandler().sendMessage(msg);
		}
	}
}
