// Replacement for the tjbaobao framework (not served), written from the project's calls: the
// AppCompatActivity base of the screens. It gives them context, activity and a main-thread
// handler whose messages reach onHandleMessage, takes their views' clicks in onClick, and has
// helpers for resources and for starting activities with extras.
package com.tjbaobao.framework.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tjbaobao.framework.imp.HandlerToolsImp;
import com.tjbaobao.framework.utils.BaseHandler;

import java.io.Serializable;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, HandlerToolsImp {
    protected Context context;
    protected Activity activity;
    protected BaseHandler handler = new BaseHandler(new HandlerCallback());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        activity = this;
        super.onCreate(savedInstanceState);
    }

    /** Views whose click listener is the activity arrive here; subclasses route them by id. */
    @Override
    public void onClick(View view) {
    }

    public String getStringById(int id) {
        return getString(id);
    }

    public int getColorById(int id) {
        return ContextCompat.getColor(this, id);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** Starts cls with each keys[i] set to values[i] as an extra. */
    public void startActivity(Class<?> cls, String[] keys, Object... values) {
        startActivity(putExtras(new Intent(this, cls), keys, values));
    }

    static Intent putExtras(Intent intent, String[] keys, Object[] values) {
        for (int i = 0; i < keys.length && i < values.length; i++) {
            Object value = values[i];
            if (value instanceof String) {
                intent.putExtra(keys[i], (String) value);
            } else if (value instanceof Integer) {
                intent.putExtra(keys[i], (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(keys[i], (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(keys[i], (Boolean) value);
            } else if (value instanceof Float) {
                intent.putExtra(keys[i], (Float) value);
            } else if (value instanceof Double) {
                intent.putExtra(keys[i], (Double) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(keys[i], (Parcelable) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(keys[i], (Serializable) value);
            } else if (value != null) {
                intent.putExtra(keys[i], value.toString());
            }
        }
        return intent;
    }

    @Override
    public void sendMessage(int what) {
        handler.sendMessage(what);
    }

    @Override
    public void sendMessage(int what, Object obj) {
        handler.sendMessage(what, obj);
    }

    @Override
    public void sendMessage(int what, Object obj, int time) {
        handler.sendMessage(what, obj, time);
    }

    @Override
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
