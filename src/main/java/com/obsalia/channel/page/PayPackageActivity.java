/*
 * Lists the pay products fetched from the server and opens RealPayActivity for the one the user
 * clicks. onCreate sets the layout, reads the intent extras and binds views in initViews. It then
 * calls updateNetworkState, which requests the product list. A successful reply that arrives while
 * the activity is resumed fills products and the three tip fields from its "list" and "tips"
 * entries, then calls renderProducts. renderProducts inflates one row per product and tags each
 * row's select button with a PayItemHolder. The shared focus and click listeners read that holder
 * back to find the product: focus shows the row's pay-mode layout and bottom tip, and a click logs
 * analytics and starts the payment page.
 */
package com.obsalia.channel.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.obsalia.channel.api.ApiRequests;
import com.obsalia.channel.util.ChannelLog;
import com.obsalia.channel.model.PayProduct;
import com.seldetec.app.R;
import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.page.NetworkAwareActivity;
import com.seldetec.common.util.BaseAnalytics;
import com.seldetec.common.util.DrawableHelper;
import com.seldetec.common.util.GlideLoader;
import com.seldetec.common.widget.FocusAnimatorUtil;
import com.seldetec.up.stat.AnalyticsManager;
import com.lovesport.lc.DensityUtil;

import image.glide.transform.shape.CircleTransform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付套餐页面
 */
@Route(path = "/user/buy")
public class PayPackageActivity extends NetworkAwareActivity {

    /**
     * Filled from the extras by the ARouter injector and again by dispatchDeferredMessage during
     * onCreate.
     */
    @Autowired(name = "lesson_id")
    public String lessonId;
    @Autowired(name = "from_page")
    public String fromPage;
    /**
     * Row container. It is null until initViews runs, and renderProducts returns early while it is
     * null.
     */
    private LinearLayout listLayout;
    /**
     * Rebuilt on each successful reply that holds a "list" array. It stays null if no such reply
     * came, and rows are drawn only when it is non-empty.
     */
    private List<PayProduct> products;
    /**
     * tipText, tipDesc and tipImageUrl come from the reply's "tips" object. The banner is updated
     * only when all three are non-empty.
     */
    private String tipText;
    private String tipDesc;
    private String tipImageUrl;

    private TextView titleView;
    private TextView descView;
    private ImageView iconView;
    /**
     * True between onResume and onPause. A product-list reply that arrives while it is false is
     * ignored.
     */
    private boolean resumed;

    /**
     * Links one inflated row to its product. It is stored as the tag of the row's select button,
     * so the listeners can get from the view back to the product and the row's widgets.
     */
    private final class PayItemHolder {

        PayProduct product;
        LinearLayout modeLayout;

        ImageView tipIconView;
        TextView tipTextView;

        PayItemHolder(View view, PayProduct product) {
            this.product = product;
            modeLayout = view.findViewById(R.id.pay_mode_layout);
            // The mode layout starts hidden. The focus listener shows it only for the focused row,
            // and renderProducts shows it for the first row.
            modeLayout.setVisibility(View.INVISIBLE);
            tipIconView = view.findViewById(R.id.img_bottom_tip);
            tipTextView = view.findViewById(R.id.tv_bottom_tip);
        }

        /**
         * Reached through handleItemClick(view, false) when a row gains focus. It shows the
         * product's bottomTipImage and bottomTip text in that row.
         */
        void showBottomTip() {
            Glide.with(PayPackageActivity.this).load(product.bottomTipImage).into(tipIconView);
            tipTextView.setText(product.bottomTip);
        }
    }

    /**
     * A click takes the direct path of handleItemClick, which records analytics and opens the QR
     * payment page for the row's product.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleItemClick(view, true);
        }
    };

    /**
     * Views tagged with a PayItemHolder show their bottom tip when they gain focus, toggle their
     * mode layout with focus, and animate with argument 1. Untagged views only animate, with
     * argument 2.
     */
    private View.OnFocusChangeListener itemFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            PayItemHolder holder = (PayItemHolder) view.getTag();
            if (holder != null) {
                if (hasFocus) {
                    handleItemClick(view, false);
                }
                holder.modeLayout.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                FocusAnimatorUtil.getFocusAnimator(view, 1).animateFocus(hasFocus, false);
            } else {
                FocusAnimatorUtil.getFocusAnimator(view, 2).animateFocus(hasFocus, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mode_select);

        // The order matters: the extras are read first, then the views are bound so listLayout
        // exists before the request whose reply renders into it.
        dispatchDeferredMessage();
        initViews();
        updateNetworkState();

        AnalyticsManager.getInstance().onEvent("PAGE_PRODUCT_LIST");
    }

    /**
     * Reads the same two extras the injector reads, straight from the intent, and overwrites the
     * fields. With no intent, the fields keep their injected values.
     */
    private void dispatchDeferredMessage() {
        Intent intent = getIntent();
        if (null != intent) {
            fromPage = intent.getStringExtra("from_page");
            lessonId = intent.getStringExtra("lesson_id");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass has handled back, so the operation is recorded as the page
        // closes.
        UserOperationRecorder.getInstance().recordOperation("07");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the page-start events. The list callback checks this flag before touching any
        // views.
        resumed = true;
        AnalyticsManager.getInstance().onPageStart(this, "PAGE_PRODUCT_LIST");
        UserOperationRecorder.getInstance().recordOperation("03");
        AnalyticsManager.getInstance().onPageStart(this, "价格套餐选择页");
        AnalyticsManager.getInstance().sendEvent("page_start", "套餐选择页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().onPageEnd(this, "PAGE_PRODUCT_LIST");
        // Cleared so that list replies arriving after the page is left are dropped.
        resumed = false;
        AnalyticsManager.getInstance().onPageEnd(this, "价格套餐选择页");
    }

    @Override
    public void onNetworkStateChanged(int stateCode, int version) {

    }

    @Override
    public void onMessage(int what, Object argument) {

    }

    /**
     * Sends the product-list request. Only its callback changes products, the tip fields and the
     * rows.
     */
    private void updateNetworkState() {
        ApiRequests.getProductList(this, new JsonCallback() {
            @Override
            public void onError(int statusCode, Throwable error) {
                // A failure is only logged. Any existing rows stay, and no retry happens here.
                ChannelLog.info("getPayProductlist :onFailure " + statusCode);
            }

            @Override
            public void onSuccess(JSONObject object) {
                // A reply is dropped if the page is not resumed. For example, a reply that lands
                // after onPause leaves the current rows unchanged.
                if (!resumed || null == object) {
                    return;
                }

                ChannelLog.info("getPayProductlist :" + object.toString());

                // Array entries that are not JSON objects are skipped. For example, [obj, null,
                // obj] gives two products. An empty array gives an empty list, which is not
                // rendered, so the earlier rows remain.
                JSONArray array = object.optJSONArray("list");
                if (null != array) {
                    products = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (null != item) {
                            PayProduct product = new PayProduct(item);
                            products.add(product);
                        }
                    }
                }

                // The tip fields are overwritten only when "tips" is present. optString yields an
                // empty string for a missing key, which then blocks the banner update.
                JSONObject tips = object.optJSONObject("tips");
                if (null != tips) {
                    tipImageUrl = tips.optString("img");
                    tipText = tips.optString("txt");
                    tipDesc = tips.optString("desc");
                }

                // Rows are drawn only for a non-empty list, which meets the precondition of
                // renderProducts.
                if (null != products && !products.isEmpty()) {
                    renderProducts();
                }
            }
        });
    }

    /**
     * Expects products to be non-null and non-empty, which the caller checks. It rebuilds every
     * row from scratch.
     */
    private void renderProducts() {
        if (null == listLayout) {
            return;
        }
        // The banner changes only when all three tip values are non-empty. Otherwise the title,
        // description and icon keep whatever they showed before.
        if (!TextUtils.isEmpty(tipText) && !TextUtils.isEmpty(tipDesc) && !TextUtils.isEmpty(tipImageUrl)) {
            titleView.setText(tipText);
            descView.setText(tipDesc);
            Glide.with(this).load(tipImageUrl).placeholder(R.drawable.icon_red_bag).into(iconView);
        }
        // Old rows are cleared so a second successful reply replaces the list instead of appending
        // to it.
        listLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        PayProduct product;
        View payItem;
        ImageView button;
        PayItemHolder payHolder;
        LinearLayout.LayoutParams lp;
        for (int i = 0; i < products.size(); i++) {
            product = products.get(i);
            payItem = inflater.inflate(R.layout.pay_mode_item, null);
            button = payItem.findViewById(R.id.pay_package_select_image);
            // The button background switches between the product's normal and focused images, with
            // focus_rectangle2 as the focus drawable.
            DrawableHelper.setStateBackground(button, product.normalImage, product.focusedImage, getResources().getDrawable(R.drawable.focus_rectangle2));
            // The row is added before its layout params are read below. addView gives it
            // LinearLayout params, which the cast at the margin step relies on.
            listLayout.addView(payItem);
            payHolder = new PayItemHolder(payItem, product);
            // Listeners and tag are set before requestFocus on the first row. Focusing that row
            // therefore runs the focus listener, which shows its bottom tip.
            button.setOnClickListener(itemClickListener);
            button.setOnFocusChangeListener(itemFocusListener);
            button.setTag(payHolder);
            // Odd-index rows get left and right margins of scale(40). For example, with three
            // rows, only index 1 gets margins, spacing it from rows 0 and 2.
            if (i % 2 != 0) {
                lp = (LinearLayout.LayoutParams) payItem.getLayoutParams();
                lp.setMargins(DensityUtil.scale(40), 0, DensityUtil.scale(40), 0);
            }
            // The first row gets initial focus and shows its mode layout.
            if (i == 0) {
                button.requestFocus();
                payHolder.modeLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    private View pageLayout;

    private void initViews() {
        pageLayout = findViewById(R.id.pay_model_page_layout);
        GlideLoader.loadResourceIntoView(this, R.drawable.pay_list_page_bg, pageLayout);
        TextView textView = findViewById(R.id.tv_list_desc);
        // The list description is set from an HTML-formatted string resource.
        textView.setText(Html.fromHtml(getString(R.string.pay_page_list_title)));
        listLayout = findViewById(R.id.pay_model_select_layout);

        ImageView iconView = findViewById(R.id.pay_package_user_icon);
        TextView nameView = findViewById(R.id.pay_package_user_name);
        Glide.with(this).load(UserSession.getIcon(this)).placeholder(R.drawable.avatar_02)
                .bitmapTransform(new CircleTransform(this)).into(iconView);
        String name = UserSession.getFirstName(this);
        // Names longer than 8 characters are cut to their first 8 characters plus "...". A
        // 10-character name shows 8 characters and the ellipsis.
        if (name.length() > 8) {
            name = name.substring(0, 8) + "...";
        }
        nameView.setText(name);

        titleView = findViewById(R.id.tv_activity_title);
        descView = findViewById(R.id.tv_activity_desc);
        // "this." is needed because the local iconView above shadows the banner icon field.
        this.iconView = findViewById(R.id.img_activity_img);
    }

    /**
     * direct is true for a click and false for focus. A tag-less view or a holder without a
     * product does nothing.
     */
    private void handleItemClick(View button, boolean direct) {
        PayItemHolder holder = (PayItemHolder) button.getTag();
        if (holder != null) {
            PayProduct product = holder.product;
            if (null == product) {
                return;
            }
            if (direct) {
                AnalyticsManager.getInstance().onEvent("PRODUCT_LIST_ITEM_CLICK");
                AnalyticsManager.getInstance().sendEvent("PRODUCT_LIST_ITEM_CLICK_WITH_PARAM", product.id);
                // The PayMode entry is always sent empty. Only the price varies.
                AnalyticsManager.getInstance().onEventWithParams("pay_package_type_selected",
                        BaseAnalytics.makeEntry("PayMode", ""),
                        BaseAnalytics.makeEntry("PayPrice", String.valueOf(product.price)));

                // Product types 1, 2 and 4 each record their own operation code. Any other type
                // records none but still opens the payment page.
                switch (product.type) {
                    case 1:
                        UserOperationRecorder.getInstance().recordOperation("06");
                        break;
                    case 2:
                        UserOperationRecorder.getInstance().recordOperation("05");
                        break;
                    case 4:
                        UserOperationRecorder.getInstance().recordOperation("04");
                        break;
                }
                // Opens the QR payment page with isUpdateVip false, passing the product as the
                // Parcelable extra.
                RealPayActivity.start(this, false, product);
            } else {
                // The focus path only fills the row's bottom tip and leaves analytics and
                // navigation to clicks.
                holder.showBottomTip();
            }
        }
    }
}
