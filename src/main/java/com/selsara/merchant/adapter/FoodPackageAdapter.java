/*
 * Package row adapter that replaces the shared price display with a single package-price line. The
 * original price view is hidden, and the discounted total is shown with its currency sign and
 * amount in orange.
 */
package com.selsara.merchant.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.selsara.merchant.R;
import com.selsara.merchant.bean.Package;
import com.selsara.merchant.util.Utils;

import java.util.ArrayList;

/**
 * Package item
 */
public class FoodPackageAdapter extends PackageAdapter {

    public FoodPackageAdapter(Context context, ArrayList<Package> items, Handler handler) {
        super(context, items, handler);
    }

    @Override
    protected void setPriceContent(ViewHolder holder, Package item) {
        holder.price.setVisibility(View.GONE);
        holder.salePrice.setVisibility(View.VISIBLE);
        String amount = "套餐价:¥" + Utils.formatTwoFractionDigits(item.totalTtAmt);
        SpannableStringBuilder span = new SpannableStringBuilder(amount);
        // The span starts at index 4, just past the four-character label, so for an amount of
        // 12.50 it colors "¥12.50"; EXCLUSIVE_INCLUSIVE lets text appended at the end take the
        // color too.
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 4, amount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.salePrice.setText(span);
    }
}
