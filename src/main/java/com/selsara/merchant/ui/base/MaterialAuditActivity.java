/*
 * Shows where the account's application review stands and what the user can do next. The status
 * first comes from the stored session. onLoad then fetches the member detail, stores it, updates
 * status and the reject remark, redraws the page and broadcasts a refresh. The main button follows
 * status: UNCHECK re-fetches, REJECT opens InfoCompleteActivity to resubmit, and anything else
 * forwards into the app. Logging out, and a successful resubmission, clear the session and return
 * to LoginActivity.
 */
package com.selsara.merchant.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsara.merchant.R;
import com.selsara.merchant.bean.Member;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.util.DispatcherUtils;
import com.selsara.merchant.util.SpUtil;
import com.selsara.merchant.widget.ConfirmDialog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class MaterialAuditActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MaterialAuditActivity.class.getSimpleName();
	/**
	 * Request code for InfoCompleteActivity; only a RESULT_OK under this code forces logout.
	 */
	private final int REQUEST_TO_REGISTER = 1001;
	private LinearLayout llMaterialAudit;
	private ImageView ivStatus;
	private TextView tvStatus;
	private TextView tvDesc;
	private TextView tvPhone;
	private Button btnCommit;
	private Button btnLogout;

	/**
	 * Starts empty. Until a value is stored or fetched, onRefreshViews treats it as approved.
	 */
	private String status = "";
	protected String rejectRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_audit);
		// Draws the page from the stored status before the fetch finishes, so a stale state may
		// show briefly.
		onRefreshViews();
		onLoad();
	}

	@Override
	public void onInit() {
		setTitle("资料审核");
		setUp();
	}

	@Override
	public void onFindViews() {
		llMaterialAudit = (LinearLayout) findViewById(R.id.ll_material_audit);
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		btnLogout = (Button) findViewById(R.id.btn_logout);
	}

	@Override
	public void onInitViewData() {
		// Hidden until onRefreshViews makes it visible.
		llMaterialAudit.setVisibility(View.GONE);
		tvPhone.setText("客服电话: 400-000-0000");

		status = SpUtil.getInstance(this).getStatus();
	}

	@Override
	public void onBindListener() {

		btnCommit.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			if ("UNCHECK".equals(status)) {
				onLoad();
			} else if ("REJECT".equals(status)) {
				Intent intent = new Intent();
				intent.setClass(this, InfoCompleteActivity.class);
				intent.putExtra("from", "materialAudit");
				startActivityForResult(intent, REQUEST_TO_REGISTER);
			} else {
				DispatcherUtils.forward(getActivity());
			}
			break;
		case R.id.btn_logout:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}

	private void showLogoutDialog() {
		ConfirmDialog dialog = new ConfirmDialog(getActivity(), "确定退出登录？", "取消", "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onForceLogout();
			}
		});
		dialog.show();
	}

	/**
	 * belongObjId is read when the request is built, and the token when params are assembled. A
	 * null member leaves status, the page and the stored member unchanged, and no broadcast is
	 * sent.
	 */
	private void onLoad() {
		long belongObjId = SpUtil.getInstance(this).getBelongObjId();
		String tag = "tag_request_material_audit";
		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				Member member = response.getResponse(new TypeToken<Member>() {
				});
				if (member != null) {
					SpUtil sp = SpUtil.getInstance(MaterialAuditActivity.this);
					// The member is stored before the broadcast so receivers that reread it get
					// the new data.
					sp.setMember(member);
					status = member.status;
					rejectRemark = member.adjustRemark;
					onRefreshViews();
					// 发送刷新通知
					Intent intent = new Intent("com.selsara.merchant.REFRESH_MEMBER_DETAIL");
					sendBroadcast(intent);
				}
			}

			@Override
			public void onPreExecute() {
				toShowProgressMsg("正在更新...");
			}

			@Override
			public void onFinished() {
				toCloseProgressMsg();
			}

			@Override
			public void onFailed(String msg) {

			}

			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mtd", "com.guocui.tty.api.web.MemberControllor.getMemberDetail");
				params.put("belongObjId", Long.toString(belongObjId));
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}

	/**
	 * 刷新信息
	 */
	private void onRefreshViews() {
		llMaterialAudit.setVisibility(View.VISIBLE);
		// 待审核: UNCHECK，已拒绝: REJECT，其余视为已通过
		if ("UNCHECK".equals(status)) {
			ivStatus.setImageResource(R.drawable.ic_smile);
			tvStatus.setText("申请资料正在审核中");
			tvDesc.setText("你的资料正在审核，我们将在一个工作日内完成审核。如急需帮助，请联系客服");
			btnCommit.setText("刷新");
		} else if ("REJECT".equals(status)) {
			ivStatus.setImageResource(R.drawable.ic_sad);
			tvStatus.setText("申请资料审核未通过");
			// A null or empty remark is shown as "未知" rather than leaving a gap in the sentence.
			String desc = rejectRemark;
			if (TextUtils.isEmpty(desc)) {
				desc = "未知";
			}
			tvDesc.setText("你的资料审核未通过，原因是:" + desc + "。如急需帮助，请联系客服");
			btnCommit.setText("重新提交申请资料");
		} else {
			ivStatus.setImageResource(R.drawable.ic_smile);
			tvStatus.setText("申请资料已审核通过");
			tvDesc.setText("");
			btnCommit.setText("开始使用");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		onLoad();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()... ");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TO_REGISTER && resultCode == RESULT_OK) {
			onForceLogout();
		}
	}

	/**
	 * Clears the session before starting LoginActivity, then finishes this screen so Back cannot
	 * return to it.
	 */
	private void onForceLogout() {
		mSpUtil.logout();

		// 返回登录页
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		getActivity().finish();
	}

}
