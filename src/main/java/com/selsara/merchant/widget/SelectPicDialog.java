/*
 * Inflates a layout holding btn_camera_pic, btn_select_pic and btn_cancel_pic. Subclasses can
 * supply their own layout with the same ids through the protected constructor.
 */
package com.selsara.merchant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selsara.merchant.R;

/**
 * Take a picture (btn_camera_pic) or pick one (btn_select_pic); both clicks go to the listener.
 */
public class SelectPicDialog extends Dialog {

	public SelectPicDialog(Context context, View.OnClickListener listener) {
		this(context, R.layout.dialog_add_pic, listener);
	}

	protected SelectPicDialog(Context context, int layoutId, View.OnClickListener listener) {
		super(context, R.style.BaseDialog);
		setContentView(layoutId);
		// Only cancel dismisses here. The shared listener tells the two buttons apart by view id
		// and must close the dialog itself.
		findViewById(R.id.btn_camera_pic).setOnClickListener(listener);
		findViewById(R.id.btn_select_pic).setOnClickListener(listener);
		findViewById(R.id.btn_cancel_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
