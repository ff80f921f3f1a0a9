/*
 * Lets a merchant add or edit a room type or a product, using the suffix of the type extra to
 * choose which fields to show, check and send. onInit reads the intent extras and sets the title,
 * onFindViews and onInitViewData bind and fill the views, and onBindListener wires the buttons.
 * Pictures live in a list whose trailing entry is the PictureAdapter.ADD_ITEM placeholder: uploads
 * are inserted before it, and PictureHandler removes entries by URL. On commit the check methods
 * run in order, then requestAddProduct posts the form through NetRequest. The delete button posts
 * requestDeleteProduct after a confirm dialog.
 */
package com.selsara.merchant.ui.manage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsara.merchant.R;
import com.selsara.merchant.adapter.PictureAdapter;
import com.selsara.merchant.bean.Image;
import com.selsara.merchant.bean.Product;
import com.selsara.merchant.bean.ProductType;
import com.selsara.merchant.bean.RoomType;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.net.image.UploadTask;
import com.selsara.merchant.net.image.UploadTask.UploadCallback;
import com.selsara.merchant.ui.base.BaseActivity;
import com.selsara.merchant.ui.base.WriteDescActivity;
import com.selsara.merchant.util.UiHelper;
import com.selsara.merchant.util.Utils;
import com.selsara.merchant.widget.ConfirmDialog;
import com.selsara.merchant.widget.HorizontalListView;
import com.selsara.merchant.widget.SelectPicDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddProductActivity extends BaseActivity implements
		OnClickListener {
	protected static final String TAG = AddProductActivity.class.getSimpleName();

	/**
	 * Request code for WriteDescActivity; onActivityResult copies the returned "desc" extra into
	 * tvDesc.
	 */
	protected static final int REQUEST_ROOM_DESC = 10001;

	/**
	 * When true, a successful save opens a management screen for the type instead of returning
	 * RESULT_OK to the caller.
	 */
	protected boolean isFirstAdd;
	protected String type;
	/**
	 * Read from the "parent" extra; the product branch of requestAddProduct casts it to
	 * ProductType to get productTypeId.
	 */
	protected Object parent;
	/**
	 * Item being edited, or null in add mode. Its runtime class (RoomType or Product) decides
	 * whether fields are prefilled, whether delete is offered, and whether the update or the add
	 * method is sent.
	 */
	protected Object obj;
	/**
	 * Defaults to true when the extra is absent; false makes the name field read-only.
	 */
	protected boolean enableChangeName;

	protected Button btnDelete;
	protected TextView tvName;
	protected EditText etName;
	protected View linePrice;
	protected LinearLayout llPrice;
	protected TextView tvPriceTitle;
	protected EditText etPrice;
	protected View lineSalePrice;
	protected LinearLayout llSalePrice;
	protected TextView tvSalePriceTitle;
	protected EditText etSalePrice;
	protected HorizontalListView hlvImages;
	protected View lineStartPrice;
	protected LinearLayout llStartPrice;
	protected EditText etStartPrice;
	protected LinearLayout llDesc;
	protected TextView tvDescTitle;
	protected TextView tvDesc;
	protected Button btnCommit;

	/**
	 * Picture URLs followed by the ADD_ITEM placeholder, which is kept last. Existing images are
	 * inserted at index 0 and uploads at size - 1, so real pictures always come before it.
	 */
	protected ArrayList<String> mPictureList = new ArrayList<String>();
	protected PictureAdapter mPictureAdapter;
	protected SelectPicDialog mSelectPicDialog;
	/**
	 * Set when the camera option is chosen, and read back in onActivityResult for
	 * REQUEST_TAKE_IMAGE, since the camera result carries no URI here.
	 */
	protected Uri takeImageUri;

	protected String topParent;
	protected String typeStr;
	/**
	 * Passed to PictureAdapter so picture-related messages are handled by PictureHandler on this
	 * activity.
	 */
	protected PictureHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		// Builds the picture-source dialog once; showDialog reuses it.
		initDialog();

		// Relies on etName having been assigned before this line runs.
		etName.requestFocus();
	}

	protected int getLayoutId() {
		return R.layout.activity_add_product;
	}

	private void initDialog() {
		mSelectPicDialog = new SelectPicDialog(this, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_select_pic) {
					UiHelper.pickImage(getActivity());
				} else if (v.getId() == R.id.btn_camera_pic) {
					// The output file URI is kept in takeImageUri because the camera result is
					// matched to it later, not read from the returned intent.
					takeImageUri = Uri
							.fromFile(Utils.getOutputFile(getActivity()));

					UiHelper.takeImage(getActivity(), takeImageUri);
				}
				// Dismissed for either button, including any other view id.
				mSelectPicDialog.dismiss();
			}
		});
	}

	private void showDialog() {
		if (mSelectPicDialog != null) {
			mSelectPicDialog.show();
		}
	}

	@Override
	public void onInit() {
		Intent intent = getIntent();
		if (intent != null) {
			// isFirstAdd defaults to false, so a caller that omits it gets RESULT_OK back instead
			// of a new screen.
			isFirstAdd = intent.getBooleanExtra("isFirstAdd", false);
			type = intent.getStringExtra("type");
			topParent = intent.getStringExtra("topParent");
			parent = intent.getSerializableExtra("parent");
			obj = intent.getSerializableExtra("obj");
			enableChangeName = intent.getBooleanExtra("enableChangeName", true);
		}

		// typeStr must be set before setUp, because onInitViewData and the hints built from
		// getNameInputHint use it.
		typeStr = getTypeStr();
		// A null obj means add mode, so the title prefix is chosen by whether an item was passed
		// in.
		String title = (obj == null ? "添加" : "编辑") + typeStr;
		setTitle(title);

		setUp();

		mHandler = new PictureHandler();
	}

	/**
	 * type must be non-null, since endsWith on null throws. Returns null when no suffix matches.
	 * "40100" is tested before "0100" because a value such as "40100" also ends in "0100"; in the
	 * other order it would get the "0100" label.
	 */
	protected String getTypeStr() {
		String typeStr = null;
		if (type.endsWith("0000")) {
			typeStr = "房间类型";
		} else if (type.endsWith("40100")) {
			typeStr = "项目";
		} else if (type.endsWith("0100")) {
			typeStr = "酒水";
		} else if (type.endsWith("0200")) {
			typeStr = "食品";
		} else if (type.endsWith("0300")) {
			typeStr = "烟茶";
		} else if (type.endsWith("0400")) {
			typeStr = "推荐";
		} else if (type.endsWith("0600")) {
			typeStr = "套餐";
		}
		return typeStr;
	}

	@Override
	public void onFindViews() {
		btnDelete = (Button) findViewById(R.id.btn_action);
		tvName = (TextView) findViewById(R.id.tv_name);
		etName = (EditText) findViewById(R.id.et_name);
		linePrice = findViewById(R.id.line_price);
		llPrice = (LinearLayout) findViewById(R.id.ll_price);
		tvPriceTitle = (TextView) findViewById(R.id.tv_price_title);
		etPrice = (EditText) findViewById(R.id.et_price);
		lineSalePrice = findViewById(R.id.line_sale_price);
		llSalePrice = (LinearLayout) findViewById(R.id.ll_sale_price);
		tvSalePriceTitle = (TextView) findViewById(R.id.tv_sale_price_title);
		etSalePrice = (EditText) findViewById(R.id.et_sale_price);
		hlvImages = (HorizontalListView) findViewById(R.id.hlv_images);
		lineStartPrice = findViewById(R.id.divider_start_price);
		llStartPrice = (LinearLayout) findViewById(R.id.ll_start_price);
		etStartPrice = (EditText) findViewById(R.id.et_start_price);
		llDesc = (LinearLayout) findViewById(R.id.ll_desc);
		tvDescTitle = (TextView) findViewById(R.id.tv_desc_title);
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		btnCommit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	public void onInitViewData() {
		// The price row starts hidden; only the hotel room-type branch and setProductContent make
		// it visible again.
		linePrice.setVisibility(View.GONE);
		llPrice.setVisibility(View.GONE);
		tvName.setText(typeStr + "名称");
		etName.setHint(getNameInputHint());
		etName.setEnabled(enableChangeName);
		// trailing placeholder entry that shows the add-picture button
		mPictureList.add(PictureAdapter.ADD_ITEM);
		mPictureAdapter = new PictureAdapter(this, mPictureList, mHandler);
		mPictureAdapter.setMode(PictureAdapter.MODE_EDIT);
		hlvImages.setAdapter(mPictureAdapter);

		// Room-type branch. Each industry shows a different set of price rows, and the matching
		// check methods skip the rows that are hidden here.
		if (type.endsWith("0000")) {
			llDesc.setVisibility(View.VISIBLE);

			if (mSpUtil.isKTVIndustry()) {
				linePrice.setVisibility(View.GONE);
				llPrice.setVisibility(View.GONE);
				lineSalePrice.setVisibility(View.GONE);
				llSalePrice.setVisibility(View.GONE);
				tvDescTitle.setText("房间类型描述");
				lineStartPrice.setVisibility(View.GONE);
				llStartPrice.setVisibility(View.GONE);
			} else if (mSpUtil.isClubIndustry() || mSpUtil.isBarIndustry()) {
				linePrice.setVisibility(View.GONE);
				llPrice.setVisibility(View.GONE);
				tvSalePriceTitle.setText("最低消费");
				etSalePrice.setHint("请输入最低消费");
				tvDescTitle.setText("开台描述");
				lineStartPrice.setVisibility(View.VISIBLE);
				llStartPrice.setVisibility(View.VISIBLE);
			} else if (mSpUtil.isHotelIndustry()) {
				linePrice.setVisibility(View.VISIBLE);
				llPrice.setVisibility(View.VISIBLE);
				tvPriceTitle.setText("原价");
				tvSalePriceTitle.setText("天天价");
				etPrice.setHint("请输入原价");
				etSalePrice.setHint("请输入天天价");
				tvDescTitle.setText("房间类型描述");
				lineStartPrice.setVisibility(View.GONE);
				llStartPrice.setVisibility(View.GONE);

				// In the room-type branch, the delete button is made visible only for the hotel
				// industry.
				if (obj != null && (obj instanceof RoomType)) {
					btnDelete.setText("删除");
					btnDelete.setVisibility(View.VISIBLE);
				}
			} else {
				lineStartPrice.setVisibility(View.VISIBLE);
				llStartPrice.setVisibility(View.VISIBLE);
			}

			if (obj != null && (obj instanceof RoomType)) {
				RoomType room = (RoomType) obj;
				etName.setText(room.name);
				etPrice.setText(Utils.getPriceText(room.amt));
				etSalePrice.setText(Utils.getPriceText(room.ttAmt));

				if (room.imgs != null && room.imgs.size() > 0) {
					List<String> imgUrls = new ArrayList<>();
					for (Image img : room.imgs) {
						imgUrls.add(img.url);
					}
					// Inserting at index 0 keeps ADD_ITEM last. For example, two stored images
					// give [url1, url2, ADD_ITEM].
					mPictureList.addAll(0, imgUrls);
					mPictureAdapter.notifyDataSetChanged();
				}

				etStartPrice.setText(Utils.getPriceText(room.startAmt));
				tvDesc.setText(room.useDesc);
			}
		} else if (type.endsWith("40100")) {
			llDesc.setVisibility(View.VISIBLE);
			tvDescTitle.setText("服务项目描述");
			setProductContent();
		} else if (type.endsWith("0100")
				|| type.endsWith("0200")
				|| type.endsWith("0300")
				|| type.endsWith("0400")) {
			llDesc.setVisibility(View.GONE);
			setProductContent();
		} else if (type.endsWith("0600")) {

		}
	}

	/**
	 * Shared by the product branches. It shows both price rows, hides the start price row, and for
	 * an existing Product shows delete and prefills name, prices, images and description.
	 */
	private void setProductContent() {
		linePrice.setVisibility(View.VISIBLE);
		llPrice.setVisibility(View.VISIBLE);
		tvPriceTitle.setText("原价");
		tvSalePriceTitle.setText("天天价");
		etPrice.setHint("请输入原价");
		etSalePrice.setHint("请输入天天价");

		if (obj != null && (obj instanceof Product)) {
			btnDelete.setText("删除");
			btnDelete.setVisibility(View.VISIBLE);
			Product pro = (Product) obj;
			etName.setText(pro.name);
			etPrice.setText(Utils.getPriceText(pro.price));
			etSalePrice.setText(Utils.getPriceText(pro.ttPrice));
			if (pro.imgs != null && pro.imgs.size() > 0) {
				List<String> imgUrls = new ArrayList<>();
				for (Image img : pro.imgs) {
					imgUrls.add(img.url);
				}
				mPictureList.addAll(0, imgUrls);
				mPictureAdapter.notifyDataSetChanged();
			}
			tvDesc.setText(pro.proDesc);
		}

		lineStartPrice.setVisibility(View.GONE);
		llStartPrice.setVisibility(View.GONE);
	}

	/**
	 * Also used as the toast text when checkName fails.
	 */
	protected String getNameInputHint() {
		return "请输入" + typeStr + "名称";
	}

	@Override
	public void onBindListener() {
		btnDelete.setOnClickListener(this);
		llDesc.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			if (check()) {
				requestAddProduct();
			}
			break;
		case R.id.ll_desc:
			toWriteDesc();
			break;
		case R.id.btn_action:
			showDeleteDialog();
			break;
		}
	}

	/**
	 * The && short-circuits, so only the first failing check runs and shows its toast. Reordering
	 * the calls changes which message the user sees first.
	 */
	protected boolean check() {
		return checkName() && checkPrice() && checkSalePrice()
				&& checkUploadPics() && checkStartPrice() && checkDesc();
	}

	private void showDeleteDialog() {
		// The confirm text embeds the current name field text, not the stored item's name.
		ConfirmDialog dialog = new ConfirmDialog(getActivity(), "确定将" + typeStr
				+ "“" + etName.getText().toString() + "”删除？", "取消", "确定",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						requestDeleteProduct();
					}
				});

		dialog.show();
	}

	/**
	 * Posts a delete for the edited item. The request method key differs by branch ("method" for
	 * room types, "mtd" for products), while merchantId and token are added for every branch. The
	 * tag is passed along with the callback to NetRequest.post.
	 */
	protected void requestDeleteProduct() {
		String tag = null;
		if (type.endsWith("0000")) {
			tag = "tag_request_delete_room_type_@newapi";
		} else if (type.endsWith("0100")
				|| type.endsWith("0200")
				|| type.endsWith("0300")
				|| type.endsWith("0400")) {
			tag = "tag_request_delete_product";
		} else if (type.endsWith("40100")) {

		} else if (type.endsWith("0600")) {

		}

		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				showToast("删除" + typeStr + "“" + etName.getText().toString() + "”成功");
				// RESULT_OK lets the caller know the item is gone before this screen closes.
				setResult(RESULT_OK);
				finish();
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

				if (type.endsWith("0000")) {
					params.put("method", "tty.roomtype.batch.del");

					if (obj != null && obj instanceof RoomType) {
						RoomType room = (RoomType) obj;
						// The single room type id is sent as the rList value.
						params.put("rList", Long.toString(room.roomTypeId));
					}
				} else if (type.endsWith("0100")
						|| type.endsWith("0200")
						|| type.endsWith("0300")
						|| type.endsWith("0400")) {
					params.put("mtd", "com.guocui.tty.api.web.ProductController.deleteProduct");

					// If obj is not a Product, no productId is added and the request is posted
					// without it.
					if (obj != null && obj instanceof Product) {
						Product product = (Product) obj;
						params.put("productId", Long.toString(product.productId));
					}
				} else if (type.endsWith("40100")) {

				} else if (type.endsWith("0600")) {

				}

				params.put("merchantId", mSpUtil.getBelongObjIdStr());
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}

	/**
	 * Passes the current title and text so WriteDescActivity opens prefilled. The result comes
	 * back under REQUEST_ROOM_DESC.
	 */
	private void toWriteDesc() {
		Intent intent = new Intent(this, WriteDescActivity.class);
		intent.putExtra("title", getDescTitle());
		intent.putExtra("desc", getDesc());
		startActivityForResult(intent, REQUEST_ROOM_DESC);
	}

	protected boolean checkUploadPics() {
		boolean valid = false;
		// Size must exceed 1 because the ADD_ITEM placeholder is always counted. One uploaded
		// picture gives [url, ADD_ITEM], size 2, which passes.
		if (mPictureList != null && mPictureList.size() > 1) {
			valid = true;
		}

		if (!valid) {
			showToast("最少要上传一张图片");
		}
		return valid;
	}

	protected boolean checkName() {
		boolean valid = false;
		if (TextUtils.isEmpty(getName())) {
			showToast(getNameInputHint());
		} else {
			valid = true;
		}
		return valid;
	}

	public String getName() {
		return etName.getText().toString();
	}

	/**
	 * Room types and the "40100" type require a non-empty description. The product suffixes pass
	 * without one.
	 */
	protected boolean checkDesc() {
		boolean valid = false;
		String desc = getDesc();

		if (type.endsWith("0000")) {
			if (TextUtils.isEmpty(desc)) {
				// The prompt reuses the on-screen description title, which onInitViewData set per
				// industry.
				showToast("请输入" + getDescTitle());
			} else {
				valid = true;
			}
		} else if (type.endsWith("40100")) {
			if (TextUtils.isEmpty(desc)) {
				showToast("请输入" + getDescTitle());
			} else {
				valid = true;
			}
		} else if (type.endsWith("0100")
				|| type.endsWith("0200")
				|| type.endsWith("0300")
				|| type.endsWith("0400")) {
			valid = true;
		} else if (type.endsWith("0600")) {

		}
		return valid;
	}

	protected String getDescTitle() {
		return tvDescTitle.getText().toString();
	}

	public String getDesc() {
		return tvDesc.getText().toString();
	}

	protected boolean checkPrice() {
		boolean valid = false;

		// The price is skipped for a room type outside the hotel industry, where its row is hidden.
		if (type.endsWith("0000")
				&& !mSpUtil.isHotelIndustry()) {
			valid = true;
		} else {
			String price = getPrice();

			// The price check runs: empty text, any space, a regex mismatch or a value not above
			// zero each fail with their own toast.
			if (TextUtils.isEmpty(price)) {
				showToast("请输入原最低消费价");
			} else {
				if (price.contains(" ")) {
					showToast("原最低消费价不能包含空格");
				} else {
					// Accepts digits with an optional one- or two-digit fraction. For example,
					// "12.5" matches and parses to 12.5, which passes. "12.345" fails the regex.
					// "0" matches but is rejected by the <= 0 test.
					Pattern pattern = Pattern.compile("^([0-9][0-9]*)+(.[0-9]{1,2})?$");
					Matcher matcher = pattern.matcher(price);

					if (matcher.matches()) {
						try {
							// The catch guards against a string the regex accepted but
							// Float.parseFloat cannot parse.
							float fPrice = Float.parseFloat(price);
							if (fPrice <= 0) {
								showToast("原最低消费价必须大于0");
							} else {
								valid = true;
							}
						} catch (NumberFormatException e) {
							showToast("原最低消费价格式不正确");
						}
					} else {
						showToast("最多允许两位小数的数字");
					}
				}
			}
		}

		return valid;
	}

	public String getPrice() {
		return etPrice.getText().toString();
	}

	protected boolean checkSalePrice() {
		boolean valid = false;

		// Same room type test as checkPrice. Here the sale price is skipped only for the KTV
		// industry.
		if (type.endsWith("0000")
				&& mSpUtil.isKTVIndustry()) {
			valid = true;
		} else {
			String price = getSalePrice();

			if (TextUtils.isEmpty(price)) {
				showToast("请输入天天最低消费价");
			} else {
				if (price.contains(" ")) {
					showToast("天天最低消费价不能包含空格");
				} else {
					// Same pattern and steps as checkPrice, applied to the sale price field.
					Pattern pattern = Pattern.compile("^([0-9][0-9]*)+(.[0-9]{1,2})?$");
					Matcher matcher = pattern.matcher(price);

					if (matcher.matches()) {
						try {
							float fPrice = Float.parseFloat(price);
							if (fPrice <= 0) {
								showToast("天天最低消费价必须大于0");
							} else {
								valid = true;
							}
						} catch (NumberFormatException e) {
							showToast("天天最低消费价格式不正确");
						}
					} else {
						showToast("最多允许两位小数的数字");
					}
				}
			}
		}

		return valid;
	}

	public String getSalePrice() {
		return etSalePrice.getText().toString();
	}

	protected boolean checkStartPrice() {
		boolean valid = false;

		// The start price is required only for a room type outside the hotel and KTV
		// industries. In every other case the check passes.
		if (type.endsWith("0000") && !mSpUtil.isHotelIndustry()
				&& !mSpUtil.isKTVIndustry()) {
			String price = getStartPrice();

			if (TextUtils.isEmpty(price)) {
				showToast("请输入开台一套价");
			} else {
				if (price.contains(" ")) {
					showToast("开台一套价不能包含空格");
				} else {
					// Same pattern and steps as checkPrice, applied to the start price field.
					Pattern pattern = Pattern.compile("^([0-9][0-9]*)+(.[0-9]{1,2})?$");
					Matcher matcher = pattern.matcher(price);

					if (matcher.matches()) {
						try {
							float fPrice = Float.parseFloat(price);
							if (fPrice <= 0) {
								showToast("开台一套价必须大于0");
							} else {
								valid = true;
							}
						} catch (NumberFormatException e) {
							showToast("开台一套价格式不正确");
						}
					} else {
						showToast("最多允许两位小数的数字");
					}
				}
			}
		} else {
			valid = true;
		}

		return valid;
	}

	public String getStartPrice() {
		return etStartPrice.getText().toString();
	}

	protected void requestAddProduct() {
		// All fields are read into finals at submit time, so getParams uses the values as they
		// were when commit was tapped, whenever it runs.
		final String name = getName();
		final String price = getPrice();
		final String salePrice = getSalePrice();
		final String startPrice = getStartPrice();
		final String desc = getDesc();
		final String uploadPics = getUploadPics();

		String tag = null;
		if (type.endsWith("0000")) {
			tag = "tag_request_add_product";
		} else if (type.endsWith("0100")
				|| type.endsWith("0200")
				|| type.endsWith("0300")
				|| type.endsWith("0400")) {
			tag = "tag_request_add_product_@newapi";
		} else if (type.endsWith("40100")) {

		} else if (type.endsWith("0600")) {

		}

		NetRequest.getInstance(this).post(new Callback() {

			@Override
			public void onSuccess(BaseResponse response) {
				// The toast prefix follows the same rule as the title: a null obj means an add,
				// otherwise an update.
				showToast((obj == null ? "添加" : "更新") + typeStr + "成功");

				if (isFirstAdd) {
					Intent intent = new Intent();
					if (type.endsWith("0000")) {
						// Room types open the bar management screen only in the bar industry, and
						// the general room screen otherwise.
						if (!mSpUtil.isBarIndustry()) {
							intent.setClass(getActivity(), RoomManageActivity.class);
						} else {
							intent.setClass(getActivity(), BarRoomManageActivity.class);
						}
					} else if (type.endsWith("0100")
							|| type.endsWith("0200")
							|| type.endsWith("0300")
							|| type.endsWith("0400")) {
						intent.setClass(getActivity(), ProductManageActivity.class);
					} else if (type.endsWith("40100")) {

					} else if (type.endsWith("0600")) {

					}

					// The new screen gets the same type value, so it opens on the category just
					// saved.
					intent.putExtra("type", type);
					startActivity(intent);
				} else {
					setResult(RESULT_OK);
				}
				// finish runs in both branches, so this screen never stays open after a successful
				// save.
				finish();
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

				if (type.endsWith("0000")) {
					// An existing RoomType is sent with its id to the update method. Otherwise the
					// add method is used with status "INIT".
					if (obj != null && obj instanceof RoomType) {
						RoomType room = (RoomType) obj;
						params.put("mtd", "com.guocui.tty.api.web.RoomController.updateRoomType");
						params.put("roomTypeId", Integer.toString(room.roomTypeId));
					} else {
						params.put("mtd", "com.guocui.tty.api.web.RoomController.addRoomType");
						params.put("status", "INIT");
					}

					// All price fields are sent for room types, including rows hidden for the
					// industry, with whatever text they hold (possibly empty).
					params.put("startAmt", startPrice);
					params.put("useDesc", desc);
					params.put("amt", price);
					params.put("ttAmt", salePrice);
					params.put("merchantId", mSpUtil.getBelongObjIdStr());
					params.put("imgs", uploadPics);
				} else if (type.endsWith("0100")
						|| type.endsWith("0200")
						|| type.endsWith("0300")
						|| type.endsWith("0400")
						|| type.endsWith("40100")) {
					if (obj != null && obj instanceof Product) {
						Product product = (Product) obj;
						params.put("method", "tty.product.update");
						params.put("productId", Long.toString(product.productId));
					} else {
						params.put("method", "tty.product.add");
					}

					// Description and images are sent only when non-empty, unlike the room-type
					// branch, which always sends them.
					if (!TextUtils.isEmpty(desc)) {
						params.put("useDesc", desc);
					}
					if (!TextUtils.isEmpty(uploadPics)) {
						params.put("imgs", uploadPics);
					}

					params.put("price", price);
					params.put("ttPrice", salePrice);

					// parent must be a ProductType or null, because any other class makes this
					// cast throw. A null parent sends productTypeId "0".
					ProductType productType = (ProductType) parent;
					params.put("productTypeId", productType != null ? Long.toString(productType.productTypeId) : "0");
				}

				// Name and token are added for every branch.
				params.put("name", name);
				params.put("token", mSpUtil.getToken());
				return params;
			}
		}, tag);
	}

	/**
	 * Joins picture URLs with getImageSeparatorChar and skips the placeholder. For example, [a, b,
	 * ADD_ITEM] gives "a,b", and [ADD_ITEM] alone gives "".
	 */
	protected String getUploadPics() {
		char separatorChar = getImageSeparatorChar();
		StringBuffer pics = new StringBuffer();
		for (String e : mPictureList) {
			if (!PictureAdapter.ADD_ITEM.equals(e)) {
				pics.append(e).append(separatorChar);
			}
		}
		if (pics.length() > 0) {
			// Drops the separator appended after the last URL. The length check keeps an empty
			// buffer from throwing.
			pics.deleteCharAt(pics.length() - 1);
		}
		return pics.toString();
	}

	/**
	 * Overridable separator used by getUploadPics.
	 */
	protected char getImageSeparatorChar() {
		return ',';
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == UiHelper.REQUEST_PICK_IMAGE
				&& resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				// If the picked URI resolves to a file path, a file URI is uploaded instead.
				// Otherwise the original URI from the picker is uploaded.
				String path = Utils.getImagePath(this, uri);

				if (!TextUtils.isEmpty(path)) {
					uri = Uri.fromFile(new File(path));
				}

				uploadImage(uri);
			}
		} else if (requestCode == UiHelper.REQUEST_TAKE_IMAGE
				&& resultCode == RESULT_OK) {
			// Uses the URI stored when the camera option was chosen in the dialog.
			uploadImage(takeImageUri);
		} else if (requestCode == REQUEST_ROOM_DESC && resultCode == RESULT_OK) {
			if (data != null) {
				String desc = data.getStringExtra("desc");
				tvDesc.setText(desc);
			}
		}
	}

	private void uploadImage(Uri imageUri) {
		// Each upload gets a fresh random request id.
		String requestId = UUID.randomUUID().toString();
		UploadTask.getInstance(this).upload(imageUri, UploadTask.BUCKET_GOOD,
				requestId, new UploadCallback() {
					@Override
					public void onSuccess(String imageUrl) {
						Log.d(TAG, "image url : " + imageUrl);
						showToast("上传成功");
						// Inserting at size - 1 places the new URL just before ADD_ITEM. For
						// example, [u1, ADD_ITEM] becomes [u1, new, ADD_ITEM].
						mPictureList.add(mPictureList.size() - 1, imageUrl);
						mPictureAdapter.notifyDataSetChanged();
						// Passes the last index, which is the placeholder, so the strip scrolls to
						// its end.
						hlvImages.setSelection(mPictureList.size() - 1);
					}

					@Override
					public void onProgressUpdate(String msg) {
						// A non-empty message updates the progress display and an empty one closes
						// it.
						if (!TextUtils.isEmpty(msg)) {
							toShowProgressMsg(msg);
						} else {
							toCloseProgressMsg();
						}
					}

					@Override
					public void onFinish() {
						toCloseProgressMsg();
					}

					@Override
					public void onFailed(String msg) {
						showToast("上传失败");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles picture messages from the adapter it was given: what 10001 opens the picture-source
	 * dialog, and 10002 removes the URL carried in msg.obj. The no-argument Handler constructor
	 * binds it to the Looper of the thread that creates it.
	 */
	private class PictureHandler extends Handler {

		public PictureHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 10001:
				showDialog();
				break;

			case 10002:
				if (msg.obj != null) {
					String url = msg.obj.toString();
					// List.remove(Object) removes only the first entry equal to the URL, so if the
					// same URL was added twice, one copy stays.
					mPictureList.remove(url);
					mPictureAdapter.notifyDataSetChanged();
				}
				break;
			}
		}

	}
}
