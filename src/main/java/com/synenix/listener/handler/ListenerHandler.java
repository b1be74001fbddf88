/*
 * Delivers listener callbacks either directly on the calling thread or by posting them to an
 * Android Handler, chosen by the listener's isRunInUI flag. Subclasses build a Message and pass it
 * to AddMessage, which either sends it to WeakHandler or calls workMessage at once. WeakHandler
 * later calls the same workMessage, so both paths end in one place. The handler field is created
 * only when the listener asks for UI delivery.
 */
package com.synenix.listener.handler;

import android.os.Handler;
import android.os.Message;

import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.CommonListener;

import java.lang.ref.WeakReference;

public abstract class ListenerHandler {
    private static LeleLog log = LeleLog.getLogger(ListenerHandler.class.getSimpleName());
    private Handler handler = null;
    public CommonListener mListener;
    protected abstract void workMessage(Message msg);

    /**
     * Holds its owner only weakly, so a queued message does not keep a ListenerHandler alive; once
     * the owner is collected, pending messages are dropped.
     */
    static class WeakHandler extends Handler {
        WeakReference<ListenerHandler> ref;

        public WeakHandler(ListenerHandler handler) {
            ref = new WeakReference<>(handler);
        }

        public void handleMessage(Message msg) {
            ListenerHandler handler = ref.get();
            if (handler == null)
                return;
            try {
                handler.workMessage(msg);
            } catch (NullPointerException e) {
                log.printException(e);
            }
        }
    }


    public ListenerHandler(CommonListener listener) {
        // A null listener leaves both mListener and handler null, and AddMessage then drops every
        // message.
        if (null == listener)
            return;

        mListener = listener;

        //deliver messages on the UI thread when the listener asks for it
        if (mListener.isRunInUI()){
            handler = new WeakHandler(this);
        }
    }

    public void AddMessage(Message msg) {
        //if listener is useful
        if (null == mListener)
            return;

        // Under JUnit, even listeners that ask for UI delivery are called directly instead of
        // being posted.
        if (mListener.isRunInUI()&&!Utils.IsRunWithJunit()){
            handler.sendMessage(msg);
        }else {
            workMessage(msg);
        }
    }

    /**
     * Cancels pending messages with the given what code; the handler exists only when isRunInUI
     * was true at construction.
     */
    protected void removeMessage(int what) {
        handler.removeMessages(what);
    }
}
