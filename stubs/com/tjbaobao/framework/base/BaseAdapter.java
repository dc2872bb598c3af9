// Replacement for the tjbaobao framework (not served), written from the project's calls: a list
// adapter over an ArrayList whose rows are inflated from one layout (resId). A subclass fills the
// row in getView and returns super.getView, which inflates the row if it was not yet.
package com.tjbaobao.framework.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BaseAdapter extends android.widget.BaseAdapter {
    protected Context context;
    protected ArrayList<?> arrayList;
    protected int resId;

    public BaseAdapter(Context context, ArrayList<?> arrayList, int resId) {
        this.context = context;
        this.arrayList = arrayList;
        this.resId = resId;
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resId, parent, false);
        }
        return convertView;
    }
}
