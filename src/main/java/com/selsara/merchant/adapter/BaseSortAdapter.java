/*
 * Base list adapter for product rows: subclasses fill in the name and prices, and this class sets
 * the status labels and turns each row's edit, up/down and top buttons into Handler messages that
 * carry the row's item. The sort flag, flipped by setAlternate, only decides whether the top
 * button is visible. Because getView reads it only while binding, a caller must refresh the list
 * after flipping it for rows to change.
 */
package com.selsara.merchant.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsara.merchant.R;

import java.util.List;

public abstract class BaseSortAdapter extends BaseAdapter {

    protected boolean sort = false;

    protected Context context;
    private List<?> list;
    private Handler handler;

    protected BaseSortAdapter(Context context, List<?> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    public void setAlternate() {
        sort = !sort;
    }

    public boolean isInSort() {
        return sort;
    }

    /** fills name and prices of the row; returns whether the item is up */
    protected abstract boolean setContent(ViewHolder holder, Object item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row with edit (message 10001), up/down (10002) and, in sort mode, top (10003); msg.obj is
     * the item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and the ViewHolder tags itself onto the view; recycled rows read
        // that tag back, so the cast relies on every row coming from this branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_list, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object item = getItem(position);
        // setContent's result picks both labels: an up item reads as listed and offers the
        // take-down action, a down item the reverse.
        boolean up = setContent(holder, item);
        holder.status.setText(up ? "已上架" : "已下架");
        holder.soldOut.setText(up ? "下架" : "上架");
        holder.sort.setVisibility(sort ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind, so a recycled row sends its current item and not
        // the one it showed before.
        sendOnClick(holder.edit, 10001, item);
        sendOnClick(holder.soldOut, 10002, item);
        sendOnClick(holder.sort, 10003, item);
        return convertView;
    }

    private void sendOnClick(View view, final int what, final Object item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message.obtain takes a pooled message, and sendToTarget delivers it to the
                // handler given at construction.
                Message.obtain(handler, what, item).sendToTarget();
            }
        });
    }

    /**
     * Row view lookups done once per inflated view; the constructor stores itself as the view's
     * tag for reuse.
     */
    protected static class ViewHolder {
        public TextView name;
        public TextView price;
        public TextView salePrice;
        public TextView status;
        public TextView edit;
        public TextView soldOut;
        public TextView sort;

        public ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.tv_name);
            price = (TextView) v.findViewById(R.id.tv_price);
            salePrice = (TextView) v.findViewById(R.id.tv_sale_price);
            status = (TextView) v.findViewById(R.id.tv_status);
            edit = (TextView) v.findViewById(R.id.tv_edit);
            soldOut = (TextView) v.findViewById(R.id.tv_sold_out);
            sort = (TextView) v.findViewById(R.id.tv_sort);
            v.setTag(this);
        }
    }
}
