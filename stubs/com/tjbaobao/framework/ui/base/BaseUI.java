// Replacement for the tjbaobao framework (not served), written from the project's calls: a View
// base for the puzzle views. Each constructor calls onInitView; the measured size is kept in
// viewWidth/viewHeight; sendMessage posts to onHandleMessage on the main thread.
package com.tjbaobao.framework.ui.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.tjbaobao.framework.utils.BaseHandler;

public class BaseUI extends View {
    protected Context context;
    protected int viewWidth;
    protected int viewHeight;
    private final BaseHandler handler = new BaseHandler(new HandlerCallback());

    public BaseUI(Context context) {
        this(context, null);
    }

    public BaseUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        onInitView(context, attrs, defStyleAttr);
    }

    protected void onInitView(Context context, AttributeSet attrs, int defStyleAttr) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    protected int getColorForRes(int id) {
        return context.getResources().getColor(id);
    }

    public void sendMessage(int what, Object obj) {
        handler.sendMessage(what, obj);
    }

    public void onHandleMessage(Message msg, int what, Object obj) {
    }

    private class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            onHandleMessage(msg, msg.what, msg.obj);
            return true;
        }
    }
}
