/*
 * Forwards player events to a PlayerProcess listener through ListenerHandler messages. sendStart,
 * sendEnd and sendError queue a Message with code 1, 2 or 0 via AddMessage, and workMessage maps
 * the code back to onStart, onEnd or onError.
 */
package com.synenix.sdk.proguard;

import android.os.Message;

import com.synenix.listener.handler.ListenerHandler;
import com.synenix.sdk.CommonListener;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.player.PlayerProcess;

public class PlayerHandler extends ListenerHandler {
    public PlayerHandler(CommonListener listener) {
        super(listener);
    }

    @Override
    protected void workMessage(Message msg) {
        // Messages are dropped when there is no listener, and unknown codes are ignored; the
        // listener must be a PlayerProcess or the cast fails.
        if (mListener == null){
            return;
        }

        switch (msg.what) {
            case 0:
                ((PlayerProcess) mListener).onError((ErrorCode) msg.obj);
                break;
            case 1:
                ((PlayerProcess) mListener).onStart();
                break;
            case 2:
                ((PlayerProcess) mListener).onEnd();
                break;
        }
    }

    public void sendStart(){
        Message msg = new Message();
        msg.what = 1;
        AddMessage(msg);
    }
    public void sendEnd(){
        Message msg = new Message();
        msg.what = 2;
        AddMessage(msg);
    }
    public void sendError(ErrorCode error){
        Message msg = new Message();
        msg.what = 0;
        msg.obj = error;
        AddMessage(msg);
    }
}
