// Replacement for the tjbaobao framework (not served), written from the project's calls: what a
// class that owns a BaseHandler offers for posting messages to itself and handling them.
package com.tjbaobao.framework.imp;

import android.os.Message;

public interface HandlerToolsImp {
    void sendMessage(int what);

    void sendMessage(int what, Object obj);

    void sendMessage(int what, Object obj, int time);

    void onHandleMessage(Message msg, int what, Object obj);
}
