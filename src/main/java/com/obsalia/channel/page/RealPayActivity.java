/*
 * Shows a QR code for paying for one product in either of two pay modes, switched by focus or by
 * the left and right keys. start passes the product and an update-vip flag. onCreate reads them,
 * binds the views, draws the indicators for mode 1 and asks for its QR code. qrUrls caches the
 * code URL per mode after a successful reply. Each mode switch redraws the indicators and then
 * either draws the cached URL or sends a request through ApiRequests.payWx or payAli. The
 * requesting array blocks a second request for a mode whose reply is still outstanding. Replies
 * for a mode that is no longer current are cached but not drawn.
 */
package com.obsalia.channel.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obsalia.channel.api.ApiRequests;
import com.obsalia.channel.util.ChannelLog;
import com.obsalia.channel.model.PayProduct;
import com.obsalia.channel.qrcode.ImageLoader;
import com.seldetec.app.R;
import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.page.NetworkAwareActivity;
import com.seldetec.common.util.GlideLoader;
import com.seldetec.up.stat.AnalyticsManager;

import image.glide.transform.shape.CircleTransform;

import org.json.JSONObject;

/**
 * 二维码支付页面
 */
public class RealPayActivity extends NetworkAwareActivity implements View.OnFocusChangeListener {

    /**
     * Extra keys shared by start, which writes them, and onCreate, which reads them.
     */
    private static final String OBJ_PAY_MODEL = "OBJ_PAY_MODEL";
    private static final String IS_UPDATE_VIP = "IS_UPDATE_VIP";
    /**
     * amount and productName appear in the page title. productId is sent with each QR request.
     */
    private double amount;
    /**
     * 1 is the mode drawn with the wechat logo and requested via payWx. 2 is the one drawn with
     * the alipay logo and requested via payAli. It starts at 1 in onCreate.
     */
    private int payMode;
    private String productName;
    private String productId;
    private boolean updateVip;
    private PayProduct product;

    /**
     * onCreate reads the extra back into a PayProduct field, so obj is expected to be a
     * PayProduct.
     */
    public static void start(Context context, boolean isUpdateVip, Parcelable obj) {
        Intent intent = new Intent(context, RealPayActivity.class);
        intent.putExtra(OBJ_PAY_MODEL, obj);
        intent.putExtra(IS_UPDATE_VIP, isUpdateVip);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
        // not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private View wechatIndicator;
    private View alipayIndicator;
    private ImageView bottomIcon;
    private TextView bottomText;
    private ImageView qrCodeView;

    /**
     * QR URL cache keyed by pay mode. saveQrUrl stores only non-empty URLs for modes 1 and 2.
     */
    private SparseArray<String> qrUrls = new SparseArray<>();

    /** Pay modes whose QR request has not been answered yet. */
    private SparseBooleanArray requesting = new SparseBooleanArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_pay);

        View root = findViewById(R.id.root_layout);
        GlideLoader.loadResourceIntoView(this, R.drawable.pay_list_page_bg, root);
        UserOperationRecorder.getInstance().recordOperation("08");
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            updateVip = intent.getBooleanExtra(IS_UPDATE_VIP, false);
            product = intent.getParcelableExtra(OBJ_PAY_MODEL);
            // Without a product nothing can be shown or requested, so the page finishes before any
            // view is bound.
            if (product == null) {
                finish();
                return;
            }

            // The product fields and payMode are set before initViews, which builds the title from
            // them.
            amount = product.price;
            payMode = 1;
            productName = product.name;
            productId = product.id;

            // initViews must come first, because dispatchDeferredMessage and updateNetworkState
            // draw into the views it binds and skip any view still null.
            initViews();
            dispatchDeferredMessage();
            updateNetworkState();

            AnalyticsManager.getInstance().sendEvent("page_create", "二维码支付页面");

            // The tips row appears only when the product has a non-empty bottomTip.
            if (!TextUtils.isEmpty(product.bottomTip)) {
                findViewById(R.id.tips_root).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tips)).setText(product.bottomTip);
            }
        }
    }

    /**
     * Empty URLs are not cached, so the next visit to that mode sends a new request. Modes other
     * than 1 and 2 are never cached.
     */
    private void saveQrUrl(String url, int mode) {
        switch (mode) {
            case 1:
                if (!TextUtils.isEmpty(url)) {
                    qrUrls.put(mode, url);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(url)) {
                    qrUrls.put(mode, url);
                }
                break;
            default:
                break;
        }
    }

    private String getQrUrl(int mode) {
        return qrUrls.get(mode);
    }

    /**
     * A non-empty url is cached and drawn with the mode's logo, and a mode other than 1 or 2 shows
     * no_qrcode. An empty url starts a request for the current payMode instead.
     */
    private void renderQrCode(String url, int mode) {
        if (!TextUtils.isEmpty(url)) {
            saveQrUrl(url, mode); //先存储
            ChannelLog.info("render , save : mode -> " + mode + "  url->  " + url);
            switch (mode) {
                case 1:
                    if (null != qrCodeView) {
                        ImageLoader.showQrCode(this, qrCodeView, url, R.drawable.wechat_logo_icn);
                    }
                    break;
                case 2:
                    if (null != qrCodeView) {
                        ImageLoader.showQrCode(this, qrCodeView, url, R.drawable.alipay_logo_icn);
                    }
                    break;
                default:
                    if (null != qrCodeView) {
                        qrCodeView.setImageResource(R.drawable.no_qrcode);
                    }
                    break;
            }
        } else {
            //request
            ChannelLog.info("render request : mode -> " + mode + "  url->  " + url);
            // Uses the field payMode rather than the mode argument; a mode already waiting for its
            // reply is not requested again.
            if (requesting.get(payMode)) {
                return;
            }
            // Marked before the call and cleared only by the reply callback. Repeated focus or key
            // events for the same mode therefore send one request.
            requesting.put(payMode, true);
            if (payMode == 1) {
                ChannelLog.info("requestPayQR wechat pay");
                ApiRequests.payWx(this, productId, updateVip, qrCallback(1));
            } else if (payMode == 2) {
                ChannelLog.info("requestPayQR alipay pay");
                ApiRequests.payAli(this, productId, updateVip, qrCallback(2));
            }
        }
    }

    /**
     * The reply to one pay mode's request: cached under that mode, and drawn only while that mode
     * is still the current one.
     */
    private JsonCallback qrCallback(final int mode) {
        return new JsonCallback() {
            @Override
            public void onError(int statusCode, Throwable error) {
                // Cleared first, so after a failure, switching back to this mode can send a new
                // request.
                requesting.delete(mode);
                // The toast and the no_qrcode image appear only if this mode is still current. A
                // failure for a mode the user has left shows nothing.
                if (mode == payMode) {
                    Toast.makeText(RealPayActivity.this, R.string.request_pay_qrcode_error, Toast.LENGTH_SHORT).show();
                    qrCodeView.setImageResource(R.drawable.no_qrcode);
                }

                AnalyticsManager.getInstance().sendEvent("pat_qrcode_request_failure",
                        mode == 1 ? "WeChatPay" : "AliPay");
                if (product.isUpgrade) {
                    AnalyticsManager.getInstance().onEvent("UPGRADE_PAY_ERCODE_SHOW_FAILED");
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                requesting.delete(mode);
                // optString returns an empty string when code_url is missing. The current mode
                // then shows no_qrcode and nothing is cached.
                String url = object.optString("code_url");
                String orderid = object.optString("orderid");
                // Stored for every reply, current or not. For example, if mode 1 is requested, the
                // user switches to mode 2, and mode 2 answers before mode 1, the saved order id is
                // mode 1's.
                UserSession.setOrderId(RealPayActivity.this, orderid);
                ChannelLog.info("getAlipayRealPayUri ：" + object.toString());
                // If the user switched away before this reply, the URL is only cached. It is drawn
                // from qrUrls when the user returns to this mode.
                if (mode != payMode) {
                    saveQrUrl(url, mode);
                } else if (!TextUtils.isEmpty(url)) {
                    renderQrCode(url, mode);
                } else {
                    qrCodeView.setImageResource(R.drawable.no_qrcode);
                }

                if (product.isUpgrade) {
                    //升级包二维码显示
                    AnalyticsManager.getInstance().onEvent("UPGRADE_PAY_ERCODE_SHOW");
                }
            }
        };
    }

    /**
     * Shows the indicator, bottom icon and bottom text for the current payMode. Any other value
     * changes nothing.
     */
    private void dispatchDeferredMessage() {
        switch (payMode) {
            case 1:
                if (null != alipayIndicator) {
                    alipayIndicator.setVisibility(View.INVISIBLE);
                }
                if (null != wechatIndicator) {
                    wechatIndicator.setVisibility(View.VISIBLE);
                }
                if (null != bottomIcon) {
                    bottomIcon.setImageResource(R.drawable.wechat_logo_icn);
                }
                if (null != bottomText) {
                    bottomText.setText(R.string.bottom_wechat_txt);
                }
                break;
            case 2:
                if (null != alipayIndicator) {
                    alipayIndicator.setVisibility(View.VISIBLE);
                }
                if (null != wechatIndicator) {
                    wechatIndicator.setVisibility(View.INVISIBLE);
                }
                if (null != bottomIcon) {
                    bottomIcon.setImageResource(R.drawable.alipay_logo_icn);
                }
                if (null != bottomText) {
                    bottomText.setText(R.string.bottom_alipay_txt);
                }
                break;
        }
    }

    @Override
    public void onNetworkStateChanged(int stateCode, int version) {

    }

    @Override
    public void onMessage(int what, Object argument) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().onPageStart(this, "支付扫码页");
        AnalyticsManager.getInstance().sendEvent("page_start", "二维码支付页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().onPageEnd(this, "支付扫码页");
    }

    /**
     * A cached URL for the current mode is drawn at once. Otherwise renderQrCode sends the request
     * for it.
     */
    private void updateNetworkState() {
        String url = getQrUrl(payMode);
        renderQrCode(url, payMode);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus on ll_wechat or ll_alipay selects mode 1 or 2. Losing focus leaves payMode
        // unchanged.
        int id = v.getId();
        if (id == R.id.ll_wechat) {
            if (hasFocus) {
                payMode = 1;
            }
        } else if (id == R.id.ll_alipay) {
            if (hasFocus) {
                payMode = 2;
            }
        }
        // Runs on every focus change, including loss, so the current mode is redrawn and may be
        // requested again if it has no cached URL.
        dispatchDeferredMessage();
        updateNetworkState();
    }

    private void initViews() {
        wechatIndicator = findViewById(R.id.view_curr_wechat);
        alipayIndicator = findViewById(R.id.view_curr_alipay);

        bottomIcon = findViewById(R.id.real_pay_bottom_icon);
        bottomText = findViewById(R.id.real_pay_botton_text);

        qrCodeView = findViewById(R.id.real_pay_qrcode);

        ImageView iconView = findViewById(R.id.real_pay_user_icon);
        TextView nameView = findViewById(R.id.real_pay_user_name);

        Glide.with(this).load(UserSession.getIcon(this)).placeholder(R.drawable.avatar_02)
                .bitmapTransform(new CircleTransform(this)).into(iconView);
        String name = UserSession.getFirstName(this);
        if (name.length() > 8) {
            name = name.substring(0, 8) + "...";
        }
        nameView.setText(name);

        TextView titleView = findViewById(R.id.real_pay_mode_title);
        // The amount is formatted with String.valueOf. For example, 9.9 shows as "9.9" and 10.0 as
        // "10.0".
        titleView.setText(Html.fromHtml(getString(R.string.real_pay_title, productName, String.valueOf(amount))));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back case has no break, so after onBackPressed it reaches default and returns false.
        // Only the two arrow keys return true.
        switch (keyCode) {
            // Either arrow toggles the mode. For example, from payMode 1 a right press gives 2,
            // the indicators move, and the mode 2 code is drawn from the cache or requested.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (payMode == 1) {
                    payMode = 2;
                } else if (payMode == 2) {
                    payMode = 1;
                }
                dispatchDeferredMessage();
                updateNetworkState();
                break;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v("PAYTRACE", "onBackPressed...");
        // The interrupt events are recorded only when UserSession does not report a completed
        // payment.
        if (!UserSession.isPayed(this)) {
            AnalyticsManager.getInstance().onEvent("interrupt_pay_action");
            UserOperationRecorder.getInstance().recordOperation("09");
        }
    }
}
