/*
 * Shows a WeChat public-account QR code and polls the server until the user is reported as
 * subscribed, then finishes with result code 772. onCreate requests the QR image, and only a
 * non-empty image URL marks the code as loaded and starts the first check. Each check is handler
 * message 273, sent two seconds later, and each reply that is not a subscription schedules the
 * next one, so polling is a chain of single delayed messages. The resumed flag, set in onResume
 * and cleared in onPause, gates both rescheduling and finishing, and onResume restarts the chain
 * once the code has loaded.
 */
package com.obsalia.channel.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.obsalia.channel.api.ApiRequests;
import com.obsalia.channel.util.ChannelLog;
import com.seldetec.app.R;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.util.GlideLoader;
import com.seldetec.common.util.WeakHandler;
import com.seldetec.up.stat.AnalyticsManager;

import org.json.JSONObject;

/**
 * 公众号二维码展示页。
 */
@Route(path = "/user/followpub")
public class FollowPubAccountActivity extends Activity {

    private ImageView qrcodeView;
    private ImageView qrcodeIconView;
    private View layout;

    /**
     * True between onResume and onPause; the handler's callbacks read it to decide whether to keep
     * polling or finish.
     */
    private boolean resumed;
    /**
     * Set only when a QR image URL arrives, so onResume does not start polling on a page that
     * shows the fallback image.
     */
    private boolean subscribeLoaded;
    private SubscribeHandler handler;
    private String fromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_follow_unlock);

        qrcodeView = (ImageView) findViewById(R.id.follow_unlock_qrcode);
        qrcodeIconView = (ImageView)findViewById(R.id.follow_unlock_qrcode_icon);
        layout = findViewById(R.id.follow_layout);
        GlideLoader.loadResourceIntoView(this,R.drawable.follow_unlock_bg,layout);

        // Optional caller tag; when present it is sent as an extra analytics event.
        fromPage = getIntent().getStringExtra("from_page");
        handler = new SubscribeHandler(this);
        loadQrCode();
        Log.v("FollowDebug","UID = " + UserSession.getUserId(this) + fromPage);
        AnalyticsManager.getInstance().sendEvent("page_create","微信公众号页面");
        if(!TextUtils.isEmpty(fromPage)){
            AnalyticsManager.getInstance().sendEvent("wexin_subscribe_page",fromPage);
        }
    }

    private void loadQrCode() {
        ApiRequests.getWxQrcode(this, new JsonCallback() {
            @Override
            public void onError(int responseHeader, Throwable errorThrowable) {
                // A request failure shows the bundled no_qrcode image and does not start polling.
                showDefaultQrCode();
                AnalyticsManager.getInstance().sendEvent("wechat_login_wqcode_get","interface_failure");
            }

            @Override
            public void onSuccess(JSONObject jsonData) {
                // A reply that comes after the page is gone is dropped.
                if (isDestroyed()) {
                    return;
                }
                String imgUrl = jsonData.optString("img");
                ChannelLog.info("init wechat pub account ："+ jsonData);
                // An empty or missing img value takes the fallback branch, which hides the icon
                // overlay and leaves polling unstarted.
                if (!TextUtils.isEmpty(imgUrl)) {
                    Glide.with(FollowPubAccountActivity.this).load(imgUrl).dontAnimate().into(qrcodeView);
                    qrcodeIconView.setVisibility(View.VISIBLE);
                    subscribeLoaded = true;
                    scheduleCheck();
                    AnalyticsManager.getInstance().sendEvent("wechat_login_wqcode_get","success");
                } else {
                    qrcodeIconView.setVisibility(View.GONE);
                    showDefaultQrCode();
                    AnalyticsManager.getInstance().sendEvent("wechat_login_wqcode_get","failure");
                }
            }
        });
    }

    private void showDefaultQrCode() {
        qrcodeView.setImageResource(R.drawable.no_qrcode);
    }

    private void scheduleCheck() {
        if (handler != null) {
            // Removing any pending 273 first keeps at most one check queued, so calls from the
            // load callback and from onResume do not stack up. The next check fires 2000 ms later.
            handler.removeMessages(273);
            handler.sendEmptyMessageDelayed(273, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("FollowTrace","FromePage: " + fromPage);
        AnalyticsManager.getInstance().sendEvent("page_start","关注微信公众号页");
        resumed = true;
        if (subscribeLoaded) {
            scheduleCheck();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (handler != null) {
            // Cancels the queued check so no request is sent while the page is in the background.
            handler.removeMessages(273);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the background that was loaded into the layout in onCreate, so the view stops
        // holding that image once the page is destroyed.
        ViewCompat.setBackground(layout, null);
    }

    /**
     * Reaches the activity through WeakHandler's ref and returns early when ref.get() yields null.
     */
    private static class SubscribeHandler extends WeakHandler<FollowPubAccountActivity> {
        SubscribeHandler(FollowPubAccountActivity ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final FollowPubAccountActivity activity = ref.get();
            if (activity == null)
                return;

            // A failed request reschedules the check while the page is resumed, so network errors
            // keep the polling going.
            if (273 == msg.what) {
                ApiClient.getWechatUser(activity, new JsonCallback(){
                    @Override
                    public void onError(int responseHeader, Throwable errorThrowable) {
                        if (activity.resumed) {
                            activity.scheduleCheck();
                        }
                    }

                    @Override
                    public void onSuccess(final JSONObject json) {
                        // Replies that arrive after onPause are ignored, so the page neither
                        // finishes nor keeps polling in the background; onResume restarts the
                        // chain.
                        if(activity.resumed){
                            if (json.optBoolean("subscribe")) {
                                AnalyticsManager.getInstance().onEvent("weixin_subscribe_success");
                                Log.v("FollowTrace","成功关注公众号.");
                                // Records the subscription locally and returns result 772 to the
                                // caller before closing the page.
                                UserSession.setSubscribe(activity,true);
                                activity.setResult(772);
                                activity.finish();
                            } else {
                                activity.scheduleCheck();
                            }
                        }
                    }
                });
            }
        }
    }
}
