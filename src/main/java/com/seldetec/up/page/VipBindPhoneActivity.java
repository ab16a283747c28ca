/*
 * Screen where a VIP user binds a phone number by SMS code. On creation it fills in the title, the
 * description and the VIP expiry text, then moves focus to the digit input. When the phone layout
 * reports a number and code, they go to the server. A reply that is not a refusal updates the
 * stored session and closes the screen.
 */
package com.seldetec.up.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.seldetec.common.api.ApiClient;
import com.seldetec.common.analytics.UserSession;
import com.seldetec.common.page.BaseActivity;
import com.seldetec.common.http.callback.JsonCallback;
import com.seldetec.common.widget.PhoneNumLayout;
import com.seldetec.up.R;

import org.json.JSONObject;

@Route(path = "/app/bindphone")
public class VipBindPhoneActivity extends BaseActivity {
    @Override
    public void onResult(int code, Object result) {

    }

    @Override
    public void onProgress(int progress, int max) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        Intent intent = getIntent();
        // A missing intent or extra counts as not coming from the vip page, so the generic VIP
        // title and prompt below replace the layout's defaults.
        String fromPage = intent!=null?intent.getStringExtra("from_page"):"";
        if(!"vip".equals(fromPage)){
            TextView tv = findViewById(R.id.title);
            tv.setText(R.string.dear_vip_user);

            TextView desc = findViewById(R.id.desc);
            desc.setText(R.string.vip_user_pls_bind_phone);
        }

        TextView dateTv = findViewById(R.id.vip_date);
        dateTv.setText(UserSession.getExpiresIn(this));

        final PhoneNumLayout phoneNumView = findViewById(R.id.phone_login_layout);
        // Posting defers the focus request until after onCreate returns and the view is attached.
        phoneNumView.post(new Runnable() {
            @Override
            public void run() {
                phoneNumView.requestDigitFocus();
            }
        });
        phoneNumView.setSmsCodeCallback(new PhoneNumLayout.SmsCodeCallback() {
            @Override
            public void onSmsCodeEntered(String phoneNum, String smsCode) {
                ApiClient.bindPhone(VipBindPhoneActivity.this, phoneNum, smsCode, new JsonCallback() {
                    @Override
                    public void onError(int statusCode, Throwable throwable) {

                    }

                    @Override
                    public void onSuccess(JSONObject jObj) {
                        if(jObj!=null){
                            // status 1: binding was refused, show the server's message
                            if(jObj.optInt("status", -1)==1){
                                String msg = jObj.optString("msg");

                                // A refusal with an empty message is silent, and the screen stays
                                // open so the user can retry.
                                if(!TextUtils.isEmpty(msg)){
                                    Toast.makeText(VipBindPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                // Any status other than 1 counts as success, including a missing
                                // one read as -1. The reply's login fields refresh the stored
                                // session before the toast and finish().
                                UserSession.updateFromLoginJson(VipBindPhoneActivity.this, jObj);

                                Toast.makeText(VipBindPhoneActivity.this, R.string.bind_success, Toast.LENGTH_SHORT).show();

                                finish();
                            }
                        }
                    }
                });
            }
        });
    }
}
