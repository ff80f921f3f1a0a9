package com.selsara.merchant.widget;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.selsara.merchant.R;

/**
 * A title, a text field, cancel and OK; on OK the entered text is set as the clicked view's tag
 * before the listener runs.
 */
public class InputTextDialog extends ConfirmDialog {

	private final EditText etInputText;

	public InputTextDialog(Context context, String title, String cancel, String ok, String hint,
			View.OnClickListener onOk) {
		this(context, title, cancel, ok, hint, InputType.TYPE_CLASS_TEXT, onOk);
	}

	public InputTextDialog(Context context, String title, String cancel, String ok, String hint, int inputType,
			View.OnClickListener onOk) {
		// This layout must also hold the ConfirmDialog ids. The title is shown in tvMsg.
		super(context, R.layout.dialog_input_text, title, cancel, ok, onOk);
		etInputText = (EditText) findViewById(R.id.et_input_text);
		etInputText.setHint(hint);
		etInputText.setInputType(inputType);
	}

	@Override
	public void onClick(View v) {
		// Set on whichever button was clicked, cancel too, before the parent dismisses. The
		// listener reads the text with v.getTag().
		v.setTag(etInputText.getText().toString());
		super.onClick(v);
	}
}
