/*
 * Fills one BaseSortAdapter row from a Package, with the name, the original total and the daily
 * total. It returns pkg.isUp() to the base class. Price display lives in setPriceContent so that a
 * subclass can override it.
 */
package com.selsara.merchant.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.selsara.merchant.bean.Package;
import com.selsara.merchant.util.Utils;

import java.util.ArrayList;

/**
 * Package item
 */
public class PackageAdapter extends BaseSortAdapter {

    public PackageAdapter(Context context, ArrayList<Package> items, Handler handler) {
        super(context, items, handler);
    }

    @Override
    protected boolean setContent(ViewHolder holder, Object item) {
        // The cast holds because the constructor accepts only an ArrayList of Package.
        Package pkg = (Package) item;
        holder.name.setText(pkg.name);
        setPriceContent(holder, pkg);
        return pkg.isUp();
    }

    protected void setPriceContent(ViewHolder holder, Package item) {
        // Made visible explicitly each time this runs, so the original-price view shows even if it
        // was hidden before.
        holder.price.setVisibility(View.VISIBLE);
        holder.price.setText("原价:¥" + Utils.formatTwoFractionDigits(item.totalAmt));
        holder.salePrice.setText("天天价:¥" + Utils.formatTwoFractionDigits(item.totalTtAmt));
    }
}
