/*
 * Base for a popup list. An ArrayAdapter over the given items sends every row to the subclass's
 * getView, the list fills the popup, and touches outside dismiss it. A dismissal timestamp lets
 * callers tell whether the popup closed within the last 200 ms. The views array maps a row view
 * back to its index.
 */
package com.belsabex.component;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public abstract class DropdownMenu<T> extends PopupWindow implements View.OnClickListener {
    private long lastDismiss = 0L;
    private final int internalLayout;
    private final LayoutInflater inflater;
    private final Context context;
    private final ListView list;
    private final ArrayAdapter<T> adapter;
    /**
     * Sized to the item count and left empty here; getPosition searches it.
     */
    private final View[] views;

    public DropdownMenu(Context context, T[] items, int inner, int width, int height) {
        super(context);
        this.context = context;
        inflater = ((Activity) context).getLayoutInflater();
        // The items are copied into an ArrayList, and that list backs the adapter.
        List<T> itemList = new ArrayList<>(items.length);
        for (T item : items) {
            itemList.add(item);
        }

        views = new View[items.length];
        internalLayout = inner;
        list = new ListView(context);
        adapter = new ArrayAdapter<T>(context, internalLayout, itemList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return DropdownMenu.this.getView(position, convertView, parent);
            }
        };
        list.setAdapter(adapter);
        setContentView(list);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
    }

    public void dismissed() {
        // lastDismiss starts at 0, so recentlyDismissed stays false until this is called.
        lastDismiss = System.currentTimeMillis();
    }

    public boolean recentlyDismissed() {
        // Example: dismissed at t=1000 ms, a check at 1150 gives 150 < 200 and returns true, while
        // a check at 1250 returns false.
        return System.currentTimeMillis() - lastDismiss < 200L;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Compares by identity, not equals; returns -1 when the view is not stored.
     */
    public int getPosition(View v) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] == v) {
                return i;
            }
        }
        return -1;
    }

    public abstract View getView(int position, View view, ViewGroup viewGroup);

    public T getItem(int i) {
        return getAdapter().getItem(i);
    }

    public ListView getList() {
        return list;
    }

    public View[] getViews() {
        return views;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public Context getContext() {
        return context;
    }

    public ArrayAdapter<T> getAdapter() {
        return adapter;
    }
}
