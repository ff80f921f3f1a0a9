/*
 * Lets a merchant browse product types and their products, then add, edit, reorder, list or
 * delist, and pin products, with behaviour chosen by the industry code read from mSpUtil. onInit
 * reads title and type from the launching intent and derives the labels. onLoad then either
 * fetches the type tabs (industries 200000 and 300000 when type is not "0400"), builds one fixed
 * ProductType and fetches its products directly, or loads nothing (100000, 500000, 600000). The
 * selected type is kept in mProductType and the rows in mProductList. Row actions arrive as
 * Handler messages, and each successful change reloads the current type's list.
 */
package com.selsara.merchant.ui.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsara.merchant.R;
import com.selsara.merchant.adapter.BaseSortAdapter;
import com.selsara.merchant.adapter.GroupAdapter;
import com.selsara.merchant.adapter.ProductAdapter;
import com.selsara.merchant.bean.Product;
import com.selsara.merchant.bean.ProductType;
import com.selsara.merchant.net.BaseResponse;
import com.selsara.merchant.net.Callback;
import com.selsara.merchant.net.NetRequest;
import com.selsara.merchant.ui.base.BaseActivity;
import com.selsara.merchant.widget.ConfirmDialog;
import com.selsara.merchant.widget.HorizontalListView;
import com.selsara.merchant.widget.InputTextDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the sort, add-type and add-product buttons, and as the item
 * listener for the type tab strip.
 */
public class ProductManageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    protected static final String TAG = ProductManageActivity.class.getSimpleName();

    /**
     * Passed to startActivityForResult in toAddProduct and matched in onActivityResult to reload
     * the list after a save.
     */
    protected static final int REQUEST_ADD_PRODUCT = 1000;

    protected Button btnSort;
    protected LinearLayout llTab;
    protected HorizontalListView mHlvSlidingTab;
    protected Button btnAddProductType;
    protected View divider;

    protected TextView mTvFooter;
    protected ListView mListView;
    protected LinearLayout emptyView;

    protected Button btnAddProduct;

    protected LayoutInflater mInflater;

    /**
     * Title passed in the intent, used as the label when the industry has no fixed one.
     */
    protected String title;
    /**
     * Label such as "酒水" or "项目", reused in the add button text, the dialog texts and the toasts.
     */
    protected String typeStr;
    /**
     * Type code from the intent, turned into a parent id by getIndustryProductTypeId; for industry
     * 400000 it is replaced by "40100".
     */
    protected String type;
    // 用于保存类型列表
    protected ArrayList<Object> mProductTypeList = new ArrayList<Object>();
    /**
     * Draws mProductTypeList in the tab strip and tracks which index is highlighted.
     */
    protected GroupAdapter mProductTypeAdapter;
    /**
     * Currently selected type, held as Object but cast to ProductType wherever it is used; it
     * stays null until onLoad or a tab load picks one.
     */
    protected Object mProductType;
    // 用于保存数据列表
    protected ArrayList<Product> mProductList = new ArrayList<Product>();
    /**
     * Typed as BaseSortAdapter so that an override of createProductAdapter can supply a different
     * sortable adapter.
     */
    protected BaseSortAdapter mProductAdapter;

    /**
     * Sent as pageNo; when it is 0 a successful list load replaces mProductList instead of
     * appending to it.
     */
    protected int mPageIndex = 0;

    /**
     * Created in onInit and handed to ProductAdapter, which uses it to send row actions back to
     * this activity.
     */
    protected Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manage);
        // onLoad reads type, mSpUtil and the view fields, so these must already be set when it
        // runs.
        onLoad();
    }

    @Override
    public void onInit() {
        mInflater = LayoutInflater.from(this);

        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            type = intent.getStringExtra("type");
        }

        // Runs before setUp because it also fills typeStr and can rewrite type, and later labels
        // and requests read both.
        String titleStr = getTitleAndTypeStr();
        setTitle(titleStr + "管理");

        setUp();
        mHandler = new ProductHandler();
    }

    /**
     * Fills typeStr as a side effect, and the add button, dialogs and toasts read it later. For
     * industry 400000 it also overwrites the type taken from the intent with "40100", and that
     * value is what toAddProduct passes on. An industry without its own label keeps the title
     * given by the intent.
     */
    protected String getTitleAndTypeStr() {
        String titleStr = title;
        typeStr = title;
        String industrys = mSpUtil.getIndustrys();
        // For 100000 both the title and typeStr stay as given by the intent.
        if ("100000".equals(industrys)) {// 住宿不做处理
        } else if ("200000".equals(industrys)
                || "300000".equals(industrys)) {
            // For example, type "0100" gives typeStr "酒水", so the screen title becomes "酒水管理".
            typeStr = getTypeStr();
            titleStr = typeStr;
        } else if ("400000".equals(industrys)) {
            // 娱乐只有项目这一种固定的
            typeStr = "项目";
            type = "40100";
            titleStr = typeStr;
        } else if ("500000".equals(industrys)) {// 配餐
            typeStr = "配餐";
            titleStr = typeStr;
        } else if ("600000".equals(industrys)) {// 酒店
            typeStr = "客房";
            titleStr = typeStr;
        }
        return titleStr;
    }

    /**
     * Tests suffixes in order and the first match wins; "40100" also ends with "0100", so its
     * check must come before the "0100" one. type must be non-null, and the result is null when no
     * suffix matches.
     */
    private String getTypeStr() {
        String typeStr = null;
        if (type.endsWith("0000")) {// 酒店
            typeStr = "房间类型";
        } else if (type.endsWith("40100")) {
            typeStr = "项目";
        } else if (type.endsWith("0100")) {// 酒水
            typeStr = "酒水";
        } else if (type.endsWith("0200")) {// 食品
            typeStr = "食品";
        } else if (type.endsWith("0300")) {// 烟茶
            typeStr = "烟茶";
        } else if (type.endsWith("0400")) {// 推荐
            typeStr = "推荐";
        } else if (type.endsWith("0600")) {
            typeStr = "套餐";
        }
        return typeStr;
    }

    @Override
    public void onFindViews() {
        // btn_action is the title bar action button used here for sorting.
        btnSort = (Button) findViewById(R.id.btn_action);
        llTab = (LinearLayout) findViewById(R.id.ll_tab);
        mHlvSlidingTab = (HorizontalListView) findViewById(R.id.hlv_sliding_tab);
        btnAddProductType = (Button) findViewById(R.id.btn_add_product_type);
        divider = findViewById(R.id.divider);

        // The footer is inflated with no parent and added before the adapter is set, since older
        // Android versions only accept footers added before setAdapter.
        View footer = mInflater.inflate(R.layout.item_product_footer, null);
        mTvFooter = (TextView) footer.findViewById(R.id.tv_footer);

        mListView = (ListView) findViewById(R.id.list_view);
        mListView.addFooterView(footer);

        emptyView = (LinearLayout) findViewById(R.id.ll_no_data);

        btnAddProduct = (Button) findViewById(R.id.btn_add_product);
    }

    @Override
    public void onInitViewData() {
        btnSort.setVisibility(View.VISIBLE);
        btnSort.setText("排序");
        // The add-type button stays hidden in this class.
        btnAddProductType.setVisibility(View.GONE);

        createGroupAdapter();
        mHlvSlidingTab.setAdapter(mProductTypeAdapter);

        createProductAdapter();
        mListView.setAdapter(mProductAdapter);

        btnAddProduct.setText("添加" + typeStr);
        // Enabled later by onLoad for fixed-type industries, or once a non-empty type list
        // arrives.
        btnAddProduct.setEnabled(false);// 默认无类型则不能添加
    }

    /**
     * Overridable so a subclass can show a different tab adapter over the same list.
     */
    protected void createGroupAdapter() {
        mProductTypeAdapter = new GroupAdapter(this, mProductTypeList);
    }

    /**
     * Overridable factory; the adapter gets mHandler so its row buttons can post edit, status and
     * pin messages.
     */
    protected void createProductAdapter() {
        mProductAdapter = new ProductAdapter(this, mProductList, mHandler);
    }

    @Override
    public void onBindListener() {
        btnSort.setOnClickListener(this);
        mHlvSlidingTab.setOnItemClickListener(this);
        btnAddProductType.setOnClickListener(this);
        btnAddProduct.setOnClickListener(this);
    }

    protected void onLoad() {
        String industrys = mSpUtil.getIndustrys();
        if ("100000".equals(industrys)) {// 住宿
            // 没有类型
        } else if ("200000".equals(industrys)
                || "300000".equals(industrys)) {// 餐饮推荐没有三级类型
            // Exact match on "0400": for industry 200000 this resolves to parent id 20400, and its
            // products are loaded without any tabs.
            if ("0400".equals(type)) {
                btnAddProduct.setEnabled(true);// 推荐的话可以添加
                llTab.setVisibility(View.GONE);// 隐藏类型
                divider.setVisibility(View.GONE);// 隐藏分隔线
                // 推荐则用自己的父级获取数据
                ProductType productType = new ProductType();
                productType.productTypeId = getIndustryProductTypeId("0400");
                mProductType = productType;
                onLoadProductListByType(mProductType);
            } else {
                // Other types fetch the tab list first; with fromAdd false the first type is
                // selected when nothing is selected yet.
                onLoadProductType(false);
            }
        } else if ("400000".equals(industrys)) {// 娱乐
            // 娱乐只有项目，没有三级类型，同推荐
            btnAddProduct.setEnabled(true);// 项目可以添加
            llTab.setVisibility(View.GONE);// 隐藏类型
            divider.setVisibility(View.GONE);// 隐藏分隔线
            // 娱乐项目则用自己的父级获取数据
            ProductType productType = new ProductType();
            // Stays 40100, because the industry prefix is only added for 200000 and 300000.
            productType.productTypeId = getIndustryProductTypeId("40100");
            mProductType = productType;
            onLoadProductListByType(mProductType);
        } else if ("500000".equals(industrys)) {
            // 没有类型
        } else if ("600000".equals(industrys)) {
            // 没有类型
        } else {// 其他行业全部使用酒水的无父级三级类型获取二级类型
            btnAddProduct.setEnabled(true);// 默认可以添加
            llTab.setVisibility(View.GONE);// 隐藏类型
            divider.setVisibility(View.GONE);// 隐藏分隔线
            // 没有类型，数据使用酒水的0
            ProductType productType = new ProductType();
            // Every unlisted industry loads the products stored under type id 0.
            productType.productTypeId = 0;
            mProductType = productType;
            onLoadProductListByType(mProductType);
        }
    }

    /**
     * Prefixes the first digit of the industry for 200000 and 300000: industry 300000 with type
     * "0100" gives "30100", then 30100. Other industries parse type as it is, so a non-numeric
     * type throws NumberFormatException.
     */
    protected long getIndustryProductTypeId(String type) {
        String typeId = type;
        String industrys = mSpUtil.getIndustrys();
        if ("200000".equals(industrys)
                || "300000".equals(industrys)) {
            typeId = industrys.substring(0, 1) + type;
        }
        return Long.parseLong(typeId);
    }

    /**
     * fromAdd is true right after a new type was created, so the last type is selected instead of
     * keeping the current one.
     */
    protected void onLoadProductType(final boolean fromAdd) {
        String tag = "tag_request_get_product_types_@newapi";
        NetRequest.getInstance(this).post(new Callback() {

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
            public void onSuccess(BaseResponse response) {
                List<ProductType> list = response
                        .getListResponse(new TypeToken<List<ProductType>>() {
                        });
                // A null or empty result leaves the old tabs and the add button state unchanged.
                if (list != null && list.size() > 0) {
                    btnAddProduct.setEnabled(true);// 有分类才能添加

                    mProductTypeList.clear();
                    mProductTypeList.addAll(list);

                    if (fromAdd) {// 添加则选择最后一个
                        // The last index, for example 4 when five types come back.
                        int selectedItem = mProductTypeList.size() - 1;

                        mProductTypeAdapter.setSelectedItem(selectedItem);
                        mProductTypeAdapter.notifyDataSetChanged();

                        mHlvSlidingTab.setSelection(selectedItem);

                        mProductType = mProductTypeList.get(selectedItem);

                        // Reset so the new type's products replace the old rows instead of being
                        // appended to them.
                        mPageIndex = 0;
                        onLoadProductListByType(mProductType);
                    } else {// 否则加载第一个
                        // If a type is already selected, for example after a reload, only the tabs
                        // are redrawn and products are not fetched again.
                        if (mProductType == null) {
                            mProductType = list.get(0);

                            mProductTypeAdapter.setSelectedItem(0);
                            mProductTypeAdapter.notifyDataSetChanged();

                            onLoadProductListByType(mProductType);
                        } else {
                            mProductTypeAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "tty.ptype.list.get");
                // Parent id comes from the intent type, the same parent used when adding a type in
                // requestAddProductType.
                params.put("parentId", getIndustryProductTypeId(type) + "");
                params.put("industryId", mSpUtil.getIndustrys());
                params.put("token", mSpUtil.getToken());
                return params;
            }

        }, tag);
    }

    /**
     * obj must be a ProductType (or null only if never dereferenced); any other class throws
     * ClassCastException at this cast.
     */
    protected void onLoadProductListByType(Object obj) {
        final ProductType productType = (ProductType) obj;

        String tag = "tag_request_get_rooms_@newapi";
        NetRequest.getInstance(this).post(new Callback() {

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
            public void onSuccess(BaseResponse response) {
                // Cleared only when the response arrives, so the old rows stay visible while the
                // request runs and after a failure.
                if (mPageIndex == 0) {// index为0则清空数据
                    mProductList.clear();
                }

                List<Product> list = response
                        .getListResponse(new TypeToken<List<Product>>() {
                        });
                if (list == null || list.size() == 0) {
                    // With page 0 the list is already cleared, so the empty view replaces the
                    // rows.
                    mListView.setEmptyView(emptyView);
                } else {
                    mProductList.addAll(list);
                }

                mProductAdapter.notifyDataSetChanged();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("method", "tty.product.list.get");
                params.put("merchantId", mSpUtil.getBelongObjIdStr());
                params.put("productTypeId",
                        Long.toString(productType.productTypeId));
                params.put("pageNo", Integer.toString(mPageIndex));
                params.put("pageSize", NetRequest.PAGE_SIZE_S);
                params.put("token", mSpUtil.getToken());
                return params;
            }

        }, tag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_add_product_type:
            showAddProductTypeDialog();
            break;
        case R.id.btn_add_product:
            toAddProduct();
            break;
        case R.id.btn_action:
            toSortProduct();
            break;
        default:
            break;
        }
    }

    /**
     * The button label is taken from the adapter's sort state after the toggle, so it reads "完成"
     * while sorting and "排序" otherwise.
     */
    private void toSortProduct() {
        mProductAdapter.setAlternate();
        mProductAdapter.notifyDataSetChanged();
        btnSort.setText(mProductAdapter.isInSort() ? "完成" : "排序");
    }

    /**
     * A null obj means a new product rather than an edit.
     */
    protected void toAddProduct() {
        toAddProduct(null);
    }

    /**
     * The target class given to the constructor is always replaced by setClass, chosen by
     * isLeisureIndustry.
     */
    protected void toAddProduct(Object obj) {
        Intent intent = new Intent(this, AddProductActivity.class);

        if (!mSpUtil.isLeisureIndustry()) {
            intent.setClass(this, AddProductActivity.class);
        } else {
            intent.setClass(this, AddLeisureProductActivity.class);
        }
        intent.putExtra("type", type);
        // The casts select the putExtra overload for the bean types; mProductType and obj may be
        // null here.
        intent.putExtra("parent", (ProductType) mProductType);
        intent.putExtra("obj", (Product) obj);

        startActivityForResult(intent, REQUEST_ADD_PRODUCT);
    }

    protected void showAddProductTypeDialog() {
        InputTextDialog dialog = new InputTextDialog(this,
                getAddProductTypeConfirmMsg(), "取消", "确定",
                getAddProductTypeInputHint(), getAddProductTypeInputType(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entered name is read from the clicked view's tag; an empty name
                        // shows the hint again as a toast and sends nothing.
                        String productType = v.getTag().toString();
                        if (TextUtils.isEmpty(productType)) {
                            showToast(getAddProductTypeInputHint());
                        } else {
                            requestAddProductType(productType);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Overridable; with typeStr "酒水" this gives "添加酒水类型".
     */
    protected String getAddProductTypeConfirmMsg() {
        return "添加" + typeStr + "类型";
    }

    protected int getAddProductTypeInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Overridable; shown in the input and again as a toast when the name is empty.
     */
    protected String getAddProductTypeInputHint() {
        return "请输入" + typeStr + "类型名称";
    }

    /**
     * On success the type list is reloaded with fromAdd true, so the last type is selected and its
     * products are loaded.
     */
    protected void requestAddProductType(final String productType) {
        String tag = "tag_request_add_product_type";
        NetRequest.getInstance(this).post(new Callback() {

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
            public void onSuccess(BaseResponse response) {
                showToast("添加" + typeStr + "类型成功");
                onLoadProductType(true);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // This call names its server handler under the "mtd" key, while the list and pin
                // calls use "method".
                params.put("mtd", "com.guocui.tty.api.web.ProductController.addProductType");
                params.put("name", productType);
                params.put("merchantId", mSpUtil.getBelongObjIdStr());
                params.put("parentId", getIndustryProductTypeId(type) + "");
                params.put("token", mSpUtil.getToken());
                return params;
            }

        }, tag);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The item comes from the tab strip's own adapter, and position also becomes the
        // highlighted index.
        Object obj = parent.getAdapter().getItem(position);
        if (obj != null) {
            mProductTypeAdapter.setSelectedItem(position);
            mProductTypeAdapter.notifyDataSetChanged();

            mProductType = obj;
            // A tab change always starts again from page 0.
            mPageIndex = 0;
            onLoadProductListByType(obj);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_ADD_PRODUCT:
            if (resultCode == RESULT_OK) {
                // Scrolls to the top before the current type's list is fetched again.
                mListView.setSelection(0);
                onLoadProductListByType(mProductType);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Takes Object so an override can handle a different row class; here the row must be a
     * Product.
     */
    protected String getProductName(Object obj) {
        Product product = (Product) obj;
        return product.name;
    }

    protected boolean isUp(Object obj) {
        Product product = (Product) obj;
        return product.isUp();
    }

    protected void requestUpdateProductStatus(Object obj) {
        if (obj != null) {
            final Product product = (Product) obj;
            // Status is captured before the request, so a product that is up gets downProduct and
            // the "下架成功" toast, and one that is down gets upProduct.
            final boolean isUp = product.isUp();

            String tag = "tag_request_update_product_status";
            NetRequest.getInstance(this).post(new Callback() {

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
                public void onSuccess(BaseResponse response) {
                    if (isUp) {
                        showToast("下架成功");
                    } else {
                        showToast("上架成功");
                    }
                    onLoadProductListByType(mProductType);
                }

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    if (isUp) {
                        params.put("mtd", "com.guocui.tty.api.web.ProductController.downProduct");
                    } else {
                        params.put("mtd", "com.guocui.tty.api.web.ProductController.upProduct");
                    }
                    params.put("merchantId", mSpUtil.getBelongObjIdStr());
                    params.put("productId", Long.toString(product.productId));
                    params.put("token", mSpUtil.getToken());
                    return params;
                }

            }, tag);
        }
    }

    protected void requestTopProduct(Object obj) {
        if (obj != null) {
            final Product product = (Product) obj;

            String tag = "tag_request_top_product_@newapi";
            NetRequest.getInstance(this).post(new Callback() {

                @Override
                public void onPreExecute() {
                    toShowProgressMsg("正在置顶...");
                }

                @Override
                public void onFinished() {
                    toCloseProgressMsg();
                }

                @Override
                public void onFailed(String msg) {
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    showToast("置顶成功");
                    onLoadProductListByType(mProductType);
                }

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("method", "tty.product.orderby.first");
                    // The "pro" value is fixed for every product pinned from this screen.
                    params.put("productType", "pro");
                    params.put("productId", Long.toString(product.productId));
                    params.put("token", mSpUtil.getToken());
                    return params;
                }

            }, tag);
        }
    }

    /**
     * Handles row actions posted through mHandler, each carrying the row object in msg.obj.
     */
    private class ProductHandler extends Handler {

        public ProductHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Object obj = msg.obj;
            switch (msg.what) {
            case 10001:// 编辑
                toAddProduct(obj);
                break;
            case 10002:// 上架/下架
                // Only taking a product down asks for confirmation; putting it up is sent at once.
                if (isUp(obj)) {
                    ConfirmDialog dialog = new ConfirmDialog(getActivity(),
                            "确定将“" + getProductName(obj) + "”下架？", "取消", "确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestUpdateProductStatus(obj);
                                }
                            });
                    dialog.show();
                } else {
                    requestUpdateProductStatus(obj);
                }
                break;
            case 10003:// 置顶
                requestTopProduct(obj);
                break;
            default:
                break;
            }
        }

    }

}
