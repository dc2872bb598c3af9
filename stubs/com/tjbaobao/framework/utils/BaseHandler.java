// Replacement for the tjbaobao framework (not served), written from the project's calls: a Handler
// on the main thread that hands each message to the given callback.
package com.tjbaobao.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BaseHandler extends Handler {

    public BaseHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    public void sendMessage(int what) {
        sendMessage(what, null);
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(what, obj, 0);
    }

    /** Sends the message after time milliseconds. */
    public void sendMessage(int what, Object obj, int time) {
        Message msg = obtainMessage(what, obj);
        sendMessageDelayed(msg, time);
    }
}
