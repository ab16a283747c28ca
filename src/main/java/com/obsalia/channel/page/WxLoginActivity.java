/*
 * Login screen that requests a QR code from ApiRequests.loginWx and shows it. It then polls
 * ApiRequests.getWxUser every 2 seconds, using LoginStatusHandler message 273, until the reply's
 * activate field is 1. Polling runs only while the activity is resumed: onPause removes the
 * pending check, onResume restarts it once a code has loaded, and each reply rechecks the resumed
 * flag. On activation, the session is updated and lessons are synced. Depending on the from_page
 * extra, the screen then either finishes with a result code or opens PayPackageActivity; that
 * screen's result makes onActivityResult return 101 and finish.
 */
package com.obsalia.channel.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.seldetec.res.R2;
import com.seldetec.common.analytics.UserOperationRecorder;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.db.LessonOnlineHelper;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.interceptor.RouteNavigator;
import com.seldetec.common.util.GlideLoader;
import com.seldetec.common.util.WeakHandler;
import com.obsalia.channel.api.ApiRequests;
import com.obsalia.channel.util.ChannelLog;
import com.obsalia.channel.qrcode.ImageLoader;
import com.seldetec.up.stat.AnalyticsManager;

import org.json.JSONObject;

@Route(path = "/user/login")
public class WxLoginActivity extends Activity implements View.OnClickListener {

    private ImageView qrCodeView;
    private View loginLayout;

    private LoginStatusHandler loginHandler;
    /**
     * True between onResume and onPause. Replies to in-flight status requests that arrive while
     * paused are dropped entirely: they neither reschedule nor complete login.
     */
    private boolean resumed;

    /**
     * Request code for PayPackageActivity; any result carrying it ends this screen.
     */
    private static final int LOGIN_REQUEST_CODE = 800;
    /**
     * Set only after a non-empty code URL was shown, so onResume never starts polling for the
     * fallback image.
     */
    private boolean qrCodeLoaded;

    /**
     * May be null when the extra is absent, which selects the default branch after login.
     */
    private String fromPage; // for login result

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.layout.activity_wxlogin);

        qrCodeView = (ImageView) findViewById(R2.id.weixin_login_rq_code);
        // 加载登录背景图
        loginLayout = findViewById(R2.id.weixin_login_layout);
        GlideLoader.loadResourceIntoView(this, R2.drawable.weixin_login_bg, loginLayout);

        // 服务条款
        findViewById(R2.id.txt_privacy).setOnClickListener(this);
        View deal = findViewById(R2.id.txt_services);
        deal.setOnClickListener(this);
        deal.requestFocus();

        fromPage = getIntent().getStringExtra("from_page");

        loginHandler = new LoginStatusHandler(this);
        // The handler is created first so a successful reply can schedule the first status check
        // on it.
        loadQrCode();

        if (!TextUtils.isEmpty(fromPage)) {
            // The source page is reported only when the extra is non-empty; PAGE_LOGIN is sent on
            // every create.
            AnalyticsManager.getInstance().sendEvent("LOGIN_PAGE_WITH_SOURCE", fromPage);
        }

        AnalyticsManager.getInstance().onEvent("PAGE_LOGIN");
    }

    private void loadQrCode() {
        ApiRequests.loginWx(this, new JsonCallback() {
            @Override
            public void onError(int code, Throwable throwable) {
                // Both the error path and the empty-URL path show no_qrcode and leave qrCodeLoaded
                // false, so no polling starts and the code is not requested again.
                showDefaultQrCode();
                AnalyticsManager.getInstance().sendEvent("wechat_login_wqcode_get", "interface_failure");
            }

            @Override
            public void onSuccess(JSONObject json) {
                String qrCodeUrl = json.optString("code_url");
                ChannelLog.info("initWechatLogin ：" + json);
                if (!TextUtils.isEmpty(qrCodeUrl)) {
                    ImageLoader.showQrCode(WxLoginActivity.this, qrCodeView, qrCodeUrl, R2.drawable.wechat_logo_icn);
                    qrCodeLoaded = true;
                    // First status check; later ones are chained from each status reply.
                    scheduleLoginCheck();
                    AnalyticsManager.getInstance().sendEvent("wechat_login_wqcode_get", "success");
                } else {
                    showDefaultQrCode();
                    AnalyticsManager.getInstance().sendEvent("wechat_login_wqcode_get", "failure");
                }
            }
        });
    }

    private void showDefaultQrCode() {
        qrCodeView.setImageResource(R2.drawable.no_qrcode);
    }

    // 2 秒后再次查询扫码登录状态
    private void scheduleLoginCheck() {
        if (null != loginHandler) {
            ChannelLog.info("checkWechatLogin");
            // Removing before posting keeps at most one pending check, so calls from onResume and
            // from a reply do not speed up the polling.
            loginHandler.removeMessages(273);
            loginHandler.sendEmptyMessageDelayed(273, 2000L);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R2.id.txt_privacy) {
            RouteNavigator.navigateToServicesPrivacy(this, "kye_type_pricacy");
        } else if (id == R2.id.txt_services) {
            RouteNavigator.navigateToServicesPrivacy(this, "key_type_pricacy");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from PayPackageActivity, cancel included, is reported to the caller as
        // 101.
        if (requestCode == LOGIN_REQUEST_CODE) {
            setResult(101);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.getInstance().onPageStart(this, "PAGE_LOGIN");
        UserOperationRecorder.getInstance().recordOperation("00");

        resumed = true;
        // Restarts polling, because onPause removed the pending check.
        if (qrCodeLoaded) {
            scheduleLoginCheck();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().onPageEnd(this, "PAGE_LOGIN");
        resumed = false;
        if (null != loginHandler) {
            loginHandler.removeMessages(273);
        }
    }


    @Override
    public void onBackPressed() {
        // Operation "02" is recorded only when leaving without a logged-in session.
        if (!UserSession.isLoggedIn(this)) {
            UserOperationRecorder.getInstance().recordOperation("02");
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the background image set in onCreate.
        ViewCompat.setBackground(loginLayout, null);
    }

    /**
     * Handles only message 273, by asking the server for the login status; other what values are
     * ignored.
     */
    public static class LoginStatusHandler extends WeakHandler<WxLoginActivity> {

        public LoginStatusHandler(WxLoginActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final WxLoginActivity activity = ref.get();
            if (null != activity && 273 == msg.what) {
                ApiRequests.getWxUser(activity, new JsonCallback() {
                    @Override
                    public void onError(int code, Throwable throwable) {
                        // A failed status request is retried after the usual 2 seconds while the
                        // screen is resumed, with no limit on attempts; onResume restarts it.
                        if (activity.resumed) {
                            activity.scheduleLoginCheck();
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        if(activity.resumed) {
                            // optInt yields 0 for a missing or non-numeric field, which counts as
                            // not activated and keeps polling.
                            int active = json.optInt("activate");
                            ChannelLog.info("checkWechatLogin :" + json.toString());
                            if (active == 1) {
                                UserOperationRecorder.getInstance().recordOperation("01");

                                // The session is updated and lessons synced before a destination
                                // is chosen, so the isPayed check in the default branch runs after
                                // this update.
                                UserSession.updateFromLoginJson(activity, json);
                                LessonOnlineHelper.syncOnLogin(activity);

                                // 按来源页面决定登录后的去向
                                if (String.valueOf(772).equals(activity.fromPage)) {
                                    // fromPage is compared as text, so an extra of "772" matches
                                    // here. "517" finishes without a result, "516" opens payment
                                    // with tips_page, and "518" and "519" return 770 and 771. Any
                                    // other value, null included, falls through to the paid check.
                                    activity.setResult(769);
                                    activity.finish();
                                } else if (String.valueOf(517).equals(activity.fromPage)) {
                                    activity.finish();
                                } else if (String.valueOf(516).equals(activity.fromPage)) {
                                    Intent intent = new Intent(activity, PayPackageActivity.class);
                                    intent.putExtra("from_login_page", "tips_page");
                                    // No further check is scheduled on this path; the outcome
                                    // arrives in onActivityResult.
                                    activity.startActivityForResult(intent, activity.LOGIN_REQUEST_CODE);
                                    AnalyticsManager.getInstance().sendEvent("wechat_login_succeed", "tips");
                                } else if (String.valueOf(518).equals(activity.fromPage)) {
                                    activity.setResult(770);
                                    activity.finish();
                                } else if (String.valueOf(519).equals(activity.fromPage)) {
                                    activity.setResult(771);
                                    activity.finish();
                                } else {
                                    if (UserSession.isPayed(activity)) {
                                        Toast.makeText(activity, R2.string.migu_login_success, Toast.LENGTH_SHORT).show();
                                        activity.setResult(769);
                                        activity.finish();
                                        AnalyticsManager.getInstance().sendEvent("wechat_login_succeed", "pay");
                                    } else {
                                        Intent intent = new Intent(activity, PayPackageActivity.class);
                                        intent.putExtra("from_login_page", "login_page");
                                        activity.startActivityForResult(intent, activity.LOGIN_REQUEST_CODE);
                                        AnalyticsManager.getInstance().sendEvent("wechat_login_succeed", "no_pay");
                                    }
                                }
                            } else {
                                // Not yet activated, so check again in 2 seconds; this repeats
                                // with no limit while resumed.
                                activity.scheduleLoginCheck();
                            }
                        }
                    }
                });
            }
        }

    }
}
