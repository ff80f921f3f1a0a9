/*
 * The caller passes "title" and "desc" extras. The title becomes both the screen title and the
 * field's hint, and the description fills the field in advance. Commit returns whatever the field
 * holds.
 */
package com.selsara.merchant.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selsara.merchant.R;

/**
 * Edits a description; returns it as "desc" with RESULT_OK.
 */
public class WriteDescActivity extends BaseActivity implements View.OnClickListener {

	private EditText etDesc;
	private Button btnCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
	}

	@Override
	public void onInit() {
		setTitle(getIntent().getStringExtra("title"));
		setUp();
	}

	@Override
	public void onFindViews() {
		etDesc = (EditText) findViewById(R.id.et_desc);
		btnCommit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	public void onInitViewData() {
		etDesc.setText(getIntent().getStringExtra("desc"));
		// The hint reuses the activity title, so it depends on onInit having already set the title
		// from the extra.
		etDesc.setHint("请输入" + getTitle());
	}

	@Override
	public void onBindListener() {
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The text is returned unchecked, even when it is empty or unchanged.
		Intent data = new Intent();
		data.putExtra("desc", etDesc.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
