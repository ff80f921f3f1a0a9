package com.selsara.merchant.widget;

import android.content.Context;
import android.view.View;

import com.selsara.merchant.R;

/**
 * SMS code login (btn_camera_pic) or forgotten password (btn_select_pic).
 */
public class CanNotLoginDialog extends SelectPicDialog {

	public CanNotLoginDialog(Context context, View.OnClickListener listener) {
		// Uses SelectPicDialog's button ids, so the listener tells the two actions apart by view
		// id.
		super(context, R.layout.dialog_can_not_login, listener);
	}
}
