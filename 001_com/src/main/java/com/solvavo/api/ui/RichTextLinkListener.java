/*
 * Handles link taps in a rich text view. It first runs the widget's action handler, if one is set.
 * It then posts the widget's callback with the link details, or opens the href directly when no
 * callback is registered.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;

final class RichTextLinkListener implements RichTextView.OnLinkClickListener {
    private ScreenWidget widget;

    RichTextLinkListener(ScreenWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onLinkClick(View view, String id, String href) {
        Serializable value = null;
        LuaTable params = null;
        if (this.widget.actionHandler != null) {
            // The result is kept so the callback can receive it under key3; it stays null when
            // there is no handler.
            params = this.widget.actionHandler.evaluate(this.widget.actionParams, true);
        }

        Object handler = this.widget.getTable(ScreenWidget.CALLBACK_KEY);
        if (handler != LuaNil.nil) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = handler;
            Bundle bundle = new Bundle();
            bundle.putSerializable("key0", this.widget);
            bundle.putString("key1", id);
            if (href != null) {
                // Wraps href in a table with one "href" field, so href "a.html" becomes {href =
                // "a.html"}; a null href sends LuaNil.nil under key2 instead.
                LuaTable table = new LuaTable(2, 0);
                value = table;
                table.setTable("href", href);
            }

            bundle.putSerializable("key2", href == null ? LuaNil.nil : value);
            if (params != null) {
                bundle.putSerializable("key3", params);
            }

            message.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getHandler().sendMessage(message);
        } else {
            // No callback registered: hand the link to the default handling.
            KonyMain.openUrl(href);
        }

    }
}
