/*
 * Adapts a SemanticListener to ListenerHandler. onResult and onError wrap their argument in a
 * Message tagged with a what code, and AddMessage routes it directly or through the Handler.
 * workMessage then unpacks it by that code and calls the matching listener method. The listener
 * given to the constructor must be a SemanticListener, since workMessage casts mListener to that
 * type.
 */
package com.synenix.listener.handler;

import android.os.Message;

import com.synenix.sdk.CommonListener;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.text.SemanticListener;
import com.synenix.sdk.text.SemanticResult;

public class SemanticListenerHandler extends ListenerHandler {
    /**
     * These what codes are shared by the sending methods and workMessage; msg.obj holds an
     * ErrorCode for 0 and a SemanticResult for 1.
     */
    private final static int LISTENER_MESSAGE_ON_ERROR = 0;
    private final static int LISTENER_MESSAGE_ON_RESULT = 1;

    public SemanticListenerHandler(CommonListener listener) {
        super(listener);
    }

    @Override
    public void workMessage(Message msg) {
        if (null == mListener)
            return;

        switch (msg.what) {
            // Any other what value is ignored.
            case LISTENER_MESSAGE_ON_ERROR:
                ((SemanticListener)mListener).onError((ErrorCode) msg.obj);
                break;
            case LISTENER_MESSAGE_ON_RESULT:
                ((SemanticListener)mListener).onResult((SemanticResult) msg.obj);
                break;
        }
    }

    public void onResult(SemanticResult semanticResult) {
        Message msg = new Message();
        msg.what = LISTENER_MESSAGE_ON_RESULT;
        msg.obj = semanticResult;

        AddMessage(msg);
    }

    public void onError(ErrorCode errorCode) {
        Message msg = new Message();
        msg.what = LISTENER_MESSAGE_ON_ERROR;
        msg.obj = errorCode;

        AddMessage(msg);
    }
}
