/*
 * Fills one BaseSortAdapter row from a Product, with the name, price and ttPrice, and hands
 * product.isUp() back to the base class.
 */
package com.selsara.merchant.adapter;

import android.content.Context;
import android.os.Handler;

import com.selsara.merchant.bean.Product;
import com.selsara.merchant.util.Utils;

import java.util.ArrayList;

/**
 * Product item
 */
public class ProductAdapter extends BaseSortAdapter {

    public ProductAdapter(Context context, ArrayList<Product> items, Handler handler) {
        super(context, items, handler);
    }

    @Override
    protected boolean setContent(ViewHolder holder, Object item) {
        // The cast holds because the constructor accepts only an ArrayList of Product.
        Product product = (Product) item;
        holder.name.setText(product.name);
        holder.price.setText("原价:¥" + Utils.formatTwoFractionDigits(product.price));
        holder.salePrice.setText("天天价:¥" + Utils.formatTwoFractionDigits(product.ttPrice));
        return product.isUp();
    }
}
