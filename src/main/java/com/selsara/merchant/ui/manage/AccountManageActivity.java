/*
 * Lets a merchant view, first bind, or change the bank account that receives payments. On creation
 * it loads the current account and fills the text fields from its first row, and only then loads
 * bank types into the spinner, so the stored bank can be preselected. isFirstSetAccount and the
 * commit button's label together act as the mode. First setup posts an add right away; an existing
 * account must be unlocked by one tap, validated, and confirmed by a server-checked management
 * password before the update is posted. The getters read the bank name from the spinner when items
 * holds a list, and from the typed field otherwise.
 */
package com.selsara.merchant.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.selsara.merchant.MainActivity;
import com.selsara.merchant.R;
import com.selsara.merchant.bean.Account;
import com.selsara.merchant.bean.BankType;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.net.response.AccountResponse;
import com.selsara.merchant.ui.base.BaseActivity;
import com.selsara.merchant.util.Md5Utils;
import com.selsara.merchant.util.SpUtil;
import com.selsara.merchant.widget.InputTextDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 账户管理
 */
public class AccountManageActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = AccountManageActivity.class.getSimpleName();
	/**
	 * Placeholder stored at index 0 of items once bank types load; a selection equal to it counts
	 * as no bank chosen in both checkBankName and getBankName.
	 */
	public static final String BANK_NAME_DEFAULT = "请选择开户银行";
	
	private Spinner spBankName;
	private EditText etBankName;
	private EditText etBankHolder;
	private EditText etBankCardNumber;
	private Button btnCommit;
	
	/**
	 * True means no account is bound yet, so commit posts an add; false means commit edits
	 * mAccount after a password check. The intent extra replaces it, and that extra also defaults
	 * to true.
	 */
	private  boolean isFirstSetAccount = true;
	/**
	 * Spinner entries; empty until bank types load, and while empty the typed bank name is used
	 * instead of the spinner.
	 */
	protected ArrayList<String> items = new ArrayList<String>();
	
	/**
	 * 当前账户
	 */
	protected Account mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manage);
		
		// Starts the load chain: accounts first, then bank types, which are requested from that
		// request's callback on both success and failure.
		requestGetAccounts();
	}
	@Override
	public void onInit() {
		setTitle("收款账户管理");
		setUp();
	}

	@Override
	public void onFindViews() {
		spBankName = (Spinner) findViewById(R.id.sp_bank_name);
		etBankName = (EditText) findViewById(R.id.et_bank_name);
		etBankHolder = (EditText) findViewById(R.id.et_bank_holder);
		etBankCardNumber = (EditText) findViewById(R.id.et_bank_card_number);
		btnCommit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	public void onInitViewData() {
		Intent intent = getIntent();
		if (intent!=null) {
			isFirstSetAccount = intent.getBooleanExtra("isFirstSetAccount", true);
		}
		
		// The typed bank name shows until a bank list is loaded for the spinner.
		spBankName.setVisibility(View.GONE);
		etBankName.setVisibility(View.VISIBLE);
		
		// Fields are editable only for first setup; for an existing account they stay locked until
		// the commit button is tapped in its change mode.
		etBankName.setEnabled(isFirstSetAccount);
		spBankName.setEnabled(isFirstSetAccount);
		etBankHolder.setEnabled(isFirstSetAccount);
		etBankCardNumber.setEnabled(isFirstSetAccount);
		btnCommit.setText(isFirstSetAccount?"提交":"更改绑定账户");
		
	}

	/**
	 * Posts the account to the server, as an add on first setup or otherwise as an update of
	 * mAccount's bankId. The four field values are read here, before posting, so getParams sends
	 * what was entered at the moment of commit.
	 */
	private void requestSetAccount() {
		final long belongObjId = mSpUtil.getBelongObjId();
		final String bankName = getBankName();
		final String bankHolder = getBankHolder();
		final String bankCardNumber = getBankCardNumber();
		String tag = "tag_request_set_account";
		NetRequest.getInstance(this).post(new Callback() {
			
			@Override
			public void onSuccess(BaseResponse response) {
				showToast(isFirstSetAccount ? "提交成功":"修改成功");
				// Records locally that an account is now bound.
				SpUtil.getInstance(getActivity()).setAccount(true);
				
				// After a first bind the merchant moves on to the main screen and this screen
				// closes. After an update the fields lock again and the label returns to change
				// mode, so the next tap unlocks them.
				if (isFirstSetAccount) {
					isFirstSetAccount = false;
					spBankName.setEnabled(true);
					etBankHolder.setEnabled(true);
					etBankCardNumber.setEnabled(true);
					btnCommit.setText("提交");
					
					Intent intent = new Intent();
					intent.setClass(getActivity(), MainActivity.class);
					startActivity(intent);
					finish();
				}else{
					spBankName.setEnabled(false);
					etBankHolder.setEnabled(false);
					etBankCardNumber.setEnabled(false);
					btnCommit.setText("更改绑定账户");
				}
			}
			
			@Override
			public void onPreExecute() {
				toShowProgressMsg("正在提交...");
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
				if (isFirstSetAccount) {
					params.put("mtd", "com.guocui.tty.api.web.BankCardController.addBankCard");
				}else{
					params.put("mtd", "com.guocui.tty.api.web.BankCardController.updateBankCard");
					// onClick returns early when mAccount is null before opening the password
					// dialog, so this line is only reached with a loaded account.
					params.put("bankId", Integer.toString(mAccount.bankId));
				}
				params.put("belongObjId", Long.toString(belongObjId));
				params.put("bankName", bankName);
				params.put("accName", bankHolder);
				params.put("bankCardsNo", bankCardNumber);
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}
	
	@Override
	public void onBindListener() {
		spBankName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:{
			// The label doubles as state. When this is not first setup, "提交" means an earlier tap
			// already unlocked the fields and they should now be submitted; any other label means
			// this tap only unlocks them.
			if (isFirstSetAccount 
					|| btnCommit.getText().toString().equals("提交")) {
				// Checks run left to right and stop at the first failure, so at most one
				// validation toast appears per tap.
				if (checkBankName() && checkBankHolder() && checkBankCardNumber()) {
					if (!isFirstSetAccount) {
						if (mAccount==null) {
							showToast("账户信息获取失败，请重新进入收款账户管理");
							return;
						}
						// 输入管理密码界面
						showInputPaypassDialog();
					}else{
						requestSetAccount();
					}
				}
			}else{
				// The spinner is shown only if a bank list loaded. Otherwise the bank name stays
				// in the typed field, which is not re-enabled here.
				if (items.size() > 0) {
					spBankName.setVisibility(View.VISIBLE);
					spBankName.setEnabled(true);
				}
				etBankHolder.setEnabled(true);
				etBankCardNumber.setEnabled(true);
				btnCommit.setText("提交");
			}
			
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示请输入管理密码界面
	 */
	private void showInputPaypassDialog() {
		// Asks for the management password in a masked text field. The confirm handler reads the
		// typed text from the clicked view's tag and sends it for server checking only if it is
		// non-empty and has no spaces.
		InputTextDialog dialog = new InputTextDialog(this, 
				"请输入管理密码完成提交", "取消", "确定", "请输入管理密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String paypass = v.getTag().toString();
						if (checkPaypass(paypass)) {
							requestCheckPaypass(paypass);
						}
					}
					
					/**
					 * 校验管理密码
					 */
					private boolean checkPaypass(String paypass) {
						boolean check = false;
						if (TextUtils.isEmpty(paypass)) {
							showToast("请输入管理密码");
						} else if(paypass.contains(" ")){
							showToast("管理密码不能包含空格");
						}else{
							check = true;
						}
						return check;
					}
				});
		dialog.show();
	}
	
	/**
	 * 向服务器校验管理密码是否正确
	 */
	private void requestCheckPaypass(final String paypass) {
		// The password is verified against the member id, while the account itself is posted under
		// belongObjId.
		final long memberId = SpUtil.getInstance(this).getMemberId();
		String tag = "tag_request_offline";
		NetRequest.getInstance(this).post(new Callback() {
			
			@Override
			public void onSuccess(BaseResponse response) {
				// Only a successful password check leads to the account update; a failed check
				// does nothing further here.
				requestSetAccount();
			}
			
			@Override
			public void onPreExecute() {
				toShowProgressMsg("正在校验密码...");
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
				params.put("mtd", "com.guocui.tty.api.web.MemberControllor.isPassEnable");
				params.put("memberId", Long.toString(memberId));
				// The password is sent as its MD5 hash rather than as typed.
				params.put("paypass", Md5Utils.encryptMD5(paypass));
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}

	/**
	 * 验证银行名称
	 */
	private boolean checkBankName() {
		// Follows the same two paths as getBankName. With a loaded list, a real bank must be
		// selected, so neither position -1 nor the placeholder passes. Without a list, the typed
		// name must be non-empty and not made only of digits, so "12345" is rejected while a name
		// with letters passes.
		boolean check = false;
		// 先从服务器获取的银行列表
		if (items!=null && items.size() > 0) {
			int position = spBankName.getSelectedItemPosition();
			if (position != -1 && !BANK_NAME_DEFAULT.equals(items.get(position))) {
				check = true;
			}else{
				showToast("请选择开户银行");
			}
		}else{
			// 无法获取银行列表，采用预设输入框
			String bankName = getBankName();
			Pattern pattern = Pattern.compile("^[0-9]+$");
			if (TextUtils.isEmpty(bankName)) {
				showToast("请输入开户银行");
			}else if(TextUtils.isDigitsOnly(bankName) || pattern.matcher(bankName).matches()){
				showToast("您输入的开户银行格式不正确");
			}else{
				check = true;
			}
		}
		return check;
	}
	public String getBankName() {
		// Returns an empty string when the placeholder is selected, which is why commit runs
		// checkBankName before any request reads this value.
		String bankName = "";
		// 先从服务器获取的银行列表
		if (items!=null && items.size() > 0) {
			int position = spBankName.getSelectedItemPosition();
			if (position != -1 && !BANK_NAME_DEFAULT.equals(items.get(position))) {
				bankName = items.get(position);
			}
		}else{
			bankName = etBankName.getText().toString();
		}
		return bankName;
	}
	/**
	 * 验证银行户主
	 */
	private boolean checkBankHolder() {
		boolean check = false;
		String bankHolder = getBankHolder();
		// The name is refused when it is empty or made only of digits, e.g. "12345"; any other
		// text, including mixed letters and digits, passes.
		Pattern pattern = Pattern.compile("^[0-9]+$");
		if (TextUtils.isEmpty(bankHolder)) {
			showToast("请输入开户人姓名");
		} else if (TextUtils.isDigitsOnly(bankHolder) || pattern.matcher(bankHolder).matches()) {
			showToast("您输入的开户人姓名格式不正确");
		}else{
			check = true;
		}
		
		return check;
	}
	public String getBankHolder() {
		return etBankHolder.getText().toString();
	}
	/**
	 * 验证银行卡卡号
	 */
	private boolean checkBankCardNumber() {
		boolean check = false;
		String bankCardNumber = getBankCardNumber();
		
		if (TextUtils.isEmpty(bankCardNumber)) {
			showToast("请输入银行卡卡号");
		} else {
			// getBankCardNumber has already removed the spaces, for this check and for the post.
			if(!TextUtils.isDigitsOnly(bankCardNumber)){
				showToast("您输入的银行卡卡号格式不正确");
			}else if (bankCardNumber.length() < 12) {
				showToast("您输入的银行卡卡号长度不正确");
			}else{
				check = true;
			}
		}
		
		return check;
	}
	public String getBankCardNumber() {
		// Every space is stripped, so numbers typed in groups are accepted and posted without
		// spaces.
		return etBankCardNumber.getText().toString().replace(" ", "");
	}
	/**
	 * 向服务器获取银行类型列表
	 */
	private void requestGetBankTypes() {
		String tag = "tag_request_get_bank_types";
		NetRequest.getInstance(this).post(new Callback() {
			
			@Override
			public void onSuccess(BaseResponse response) {
				List<BankType> bankTypes = response.getListResponse(new TypeToken<List<BankType>>(){});
				// An empty or missing list leaves items empty, and the typed bank name field stays
				// in use.
				if (bankTypes!=null && bankTypes.size()>0) {
					// Builds items as the placeholder followed by each bank name, and preselects
					// the entry whose name equals mAccount.bankName. The index is i + 1 because
					// the placeholder takes slot 0. With banks [A, B] and stored bank B, items is
					// [placeholder, A, B] and the selection is 2; with no match the placeholder
					// stays selected.
					int selectedItem = 0;
					items.add(BANK_NAME_DEFAULT);
					for (int i = 0; i < bankTypes.size(); i++) {
						BankType bankType = bankTypes.get(i);
						items.add(bankType.name);
						if (mAccount != null && bankType.name.equals(mAccount.bankName)) {
							selectedItem = i + 1;
						}
					}
					
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spBankName.setAdapter(adapter);
					spBankName.setSelection(selectedItem);
					spBankName.setVisibility(View.VISIBLE);
					etBankName.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPreExecute() {
				toShowProgressMsg("正在加载...");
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
				params.put("mtd", "com.guocui.tty.api.web.BankCardController.getBankTypes");
				params.put("memberType", "MERCHANT");
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
		
	}

	/**
	 * 向服务器获取账户列表
	 */
	private void requestGetAccounts() {
		final long belongObjId = mSpUtil.getBelongObjId();
		String tag = "tag_request_get_accounts";
		NetRequest.getInstance(this).post(new Callback() {
			
			@Override
			public void onSuccess(BaseResponse response) {
				AccountResponse accountResponse = response.getResponse(new TypeToken<AccountResponse>(){});
				// Only the first returned row is taken as the current account, so requesting page
				// 1 is enough.
				if (accountResponse !=null && accountResponse.rows!=null && accountResponse.rows.size()>0) {
					Account account = accountResponse.rows.get(0);
					if (account != null) {
						mAccount = account;
						
						// 显示当前账户信息
						etBankName.setText(account.bankName);
						etBankHolder.setText(account.accName);
						etBankCardNumber.setText(account.bankCardsNo);
					}else{
						showToast("数据格式错误");
					}
				}else{
					showToast("数据格式错误");
				}
				// Bank types load only after the account response is handled, so the spinner can
				// preselect the stored bank when there is one.
				requestGetBankTypes();
			}
			
			@Override
			public void onPreExecute() {
				toShowProgressMsg("正在加载...");
			}
			
			@Override
			public void onFinished() {
				toCloseProgressMsg();
			}
			
			@Override
			public void onFailed(String msg) {
				// Even without an account the bank list still loads, and the placeholder stays
				// selected.
				requestGetBankTypes();
			}
			
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mtd", "com.guocui.tty.api.web.BankCardController.getBankCards");
				params.put("belongObjId", Long.toString(belongObjId));
				params.put("memberType", "MERCHANT");
				params.put("pageNo", "1");
				params.put("pageSize", NetRequest.PAGE_SIZE_S);
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}
}
