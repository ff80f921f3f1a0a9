/*
 * Both constructors end in one that inflates a layout with the BaseDialog style and wires tvMsg,
 * btnCancel and btnOK. Any layout passed in must contain those ids. One onClick serves both
 * buttons.
 */
package com.selsara.merchant.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsara.merchant.R;

/**
 * A message with a cancel and an OK button; OK closes the dialog and runs the listener.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private final View.OnClickListener mOnOk;

	public ConfirmDialog(Context context, String msg, String cancel, String ok, View.OnClickListener onOk) {
		this(context, R.layout.dialog_confirm, msg, cancel, ok, onOk);
	}

	/**
	 * Subclasses pass their own layout; each findViewById result is cast and used without a null
	 * check.
	 */
	protected ConfirmDialog(Context context, int layoutId, String msg, String cancel, String ok,
			View.OnClickListener onOk) {
		super(context, R.style.BaseDialog);
		setContentView(layoutId);
		mOnOk = onOk;
		((TextView) findViewById(R.id.tvMsg)).setText(msg);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setText(cancel);
		btnCancel.setOnClickListener(this);
		Button btnOk = (Button) findViewById(R.id.btnOK);
		btnOk.setText(ok);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means either button closes the dialog. The listener runs only for OK,
		// and it receives the clicked button, on which a subclass can set data beforehand.
		dismiss();
		if (v.getId() == R.id.btnOK && mOnOk != null) {
			mOnOk.onClick(v);
		}
	}
}
