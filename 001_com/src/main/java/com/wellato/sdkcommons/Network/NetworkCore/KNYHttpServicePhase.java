package com.wellato.sdkcommons.Network.NetworkCore;

import android.os.Handler;

/**
 * The phases of the request pipeline that KNYHttpServiceHandler runs; a phase travels as the message's what.
 */
public enum KNYHttpServicePhase {
    BeginPrepare,
    EndPrepare,
    BeginRequest,
    ProcessRequest,
    EndRequest;

    void sendMessageTo(Handler handler) {
        handler.sendEmptyMessage(ordinal());
    }
}
