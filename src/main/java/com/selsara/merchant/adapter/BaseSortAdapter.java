package com.selsara.merchant.adapter;

import android.widget.BaseAdapter;

public abstract class BaseSortAdapter extends BaseAdapter {

    protected boolean sort = false;

    /**
     * Each call flips the sort flag, so two calls restore the previous state.
     */
    public void setAlternate() {
        sort = !sort;
    }

    public boolean isInSort() {
        return sort;
    }
}
